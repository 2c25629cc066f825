/*
 * Drives the game's non-gameplay screens as a state machine keyed on the static
 * GenghisKhan_N60.screen value: the loading bar, intro, main menu, level select, instructions,
 * story, score prompts, pause menu and the trial-expiry screen. paint draws whatever that value
 * names. For some transient values (7778, 15 to 19, 26) paint rewrites the value and makes another
 * displayable current. keyPressed and handleSelect change the value in response to keys. Menu
 * cursors, the text page index and the story scroll are fields shared by painting and key
 * handling, and loadScores fills the six-slot name/score table read by the top-score screen and
 * the submit prompt.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Class MainCanvas.
 */
public final class MainCanvas extends FullCanvas
{
	/** The midlet. */
	GenghisKhan_N60 midlet;
	
	/** The choice limit. */
	int choiceLimit;
	
	/** The page count. */
	int pageCount;
	
	/** The selected level. */
	int selectedLevel;
	
	/** The scroll offset. */
	int scrollOffset;
	
	/** The loading image. */
	Image loadingImage;
	
	/** The intro image. */
	Image introImage;
	
	/** The buttons image. */
	Image buttonsImage;
	
	/** The arrow image. */
	Image arrowImage;
	
	/** The footer image. */
	Image footerImage;
	
	/** The game fail image. */
	Image gameFailImage;
	
	/** The game win image. */
	Image gameWinImage;
	
	/** The menu image. */
	Image menuImage;
	
	/** The tick. */
	public int tick;
	
	/** The page index. */
	public int pageIndex;
	
	/** The load progress. */
	byte loadProgress;	
	
	/** The input locked. */
	boolean inputLocked, submitScore, gameInProgress;
	
	/** The player names. */
	String playerNames[] = {
	"A", "B", "C", "D", "E", "F"};
	
	/** The scores. */
	int scores[] = {
	0,0,0,0,0,0};
	
	/** The main menu items. */
	String mainMenuItems[] = {
			"Start Game", "Instructions", "Sound On", "Top Score", 
			"Global Scorecard", "About Fugumobile", "Exit" }, 
			
			/** The level names. */
			levelNames[] = {
					"Battle on the Steppes", "The Siege", "Final Conquest"}, 
					
					/** The pause menu items. */
					pauseMenuItems[] = {
					"Continue", "New Game", "Main Menu", "Exit"};
	
	/** The text lines. */
	String textLines[];
	
	/** The main menu selection. */
	int mainMenuSelection, 
	
	/** The pause menu selection. */
	pauseMenuSelection, 
	
	/** The game mode. */
	gameMode, 
	
	/** The level selection. */
	levelSelection;

	/**
	 * Instantiates a new main canvas.
	 */
	public MainCanvas(GenghisKhan_N60 gk)
	{
		// Keeps the midlet so the canvas can reach its font, size, music, canvases and forms. All
		// images load in one try block, so the first resource that fails stops the loading of
		// those listed after it, which stay null; the error is only printed.
		midlet = gk;
		try
		{
			menuImage = Image.createImage("/menu.png");
			introImage = Image.createImage("/intro.png");
			loadingImage = Image.createImage("/loading.gif");
			buttonsImage = Image.createImage("/btns2.png");
			arrowImage = Image.createImage("/arrowd.png");
			footerImage = Image.createImage("/p.png");
			gameFailImage = Image.createImage("/gf.png");
			gameWinImage = Image.createImage("/gs.png");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Run garbage collection.
	 */
	public static void runGarbageCollection() {
		// Only requests a collection; the VM is free to ignore it.
		System.gc();
	}

	/**
	 * Clears a 250x250 area to black, then draws according to the screen value. Anchors are the
	 * MIDP Graphics constants: 20 is TOP|LEFT, 17 TOP|HCENTER, 3 VCENTER|HCENTER and 33
	 * BOTTOM|HCENTER.
	 */
	public final void paint(Graphics g) {
		g.setFont(midlet.font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 250, 250);
		switch (GenghisKhan_N60.screen) {
		case 0:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, midlet.width, midlet.height);
			g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, 3);
			g.setColor(255, 255, 255);
			g.fillRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
			g.setColor(255, 0, 0);
			// The byte grows by 5 per paint, so the 120-pixel bar fills after 24 paints. The reset
			// at 120 happens before the byte could pass its 127 limit, and the intro screen (1)
			// follows.
			loadProgress += 5;
			g.fillRect(midlet.width / 2 - 60, midlet.height - 20, loadProgress, 10);
			g.setColor(0, 0, 0);
			g.drawRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
			if (loadProgress >= 120) {
				loadProgress = 0;
				GenghisKhan_N60.screen = 1;
			}
			break;

		case 1:
			// Runs on every intro paint. Any failure from the player is ignored, as is the stop on
			// the main-menu screen.
			try {
				midlet.music.start();
			} catch (Exception ignored) {
			}
			g.drawImage(introImage, 0, 0, 20);
			break;

		case 2:
			try {
				midlet.music.stop();
			} catch (Exception ignored) {
			}
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			// Rows are 25 px apart, starting near a sixth of the height, and the button image sits
			// 7 px above the selected row's text. For a 208-pixel-tall screen, row 0 text is at
			// 208/6-1 = 33 and row 6 text is at 183.
			for (int j = 0; j < mainMenuItems.length; j++) {
				if (j == mainMenuSelection) {
					g.drawImage(buttonsImage, midlet.width / 2, midlet.height / 6 - 8 + j * 25, 17);
					BitmapFont.drawText(g, mainMenuItems[j], midlet.width / 2, midlet.height / 6 - 1 + j * 25, 20, 0, BitmapFont.selectedFont);
				} else {
					BitmapFont.drawText(g, mainMenuItems[j], midlet.width / 2, midlet.height / 6 - 1 + j * 25, 20, 0, BitmapFont.normalFont);
				}
			}
			break;

		case 3:
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			// Level rows are 30 px apart around the middle: with height 208, level 0 text is at
			// 104-1-20 = 83.
			for (int j = 0; j < levelNames.length; j++) {
				if (j == levelSelection) {
					g.drawImage(buttonsImage, midlet.width / 2, midlet.height / 2 - 8 + j * 30 - 20, 17);
					BitmapFont.drawText(g, levelNames[j], midlet.width / 2, midlet.height / 2 - 1 + j * 30 - 20, 20, 0, BitmapFont.selectedFont);
				} else {
					BitmapFont.drawText(g, levelNames[j], midlet.width / 2, midlet.height / 2 - 1 + j * 30 - 20, 20, 0, BitmapFont.normalFont);
				}
			}
			break;

		case 9:
			g.drawImage(menuImage, 0, 0, 20);
			g.drawImage(gameFailImage, midlet.width / 2, 0, 17);
			break;

		case 10:
			g.drawImage(menuImage, 0, 0, 20);
			g.drawImage(gameWinImage, midlet.width / 2, 0, 17);
			break;

		case 23:
			if (gameMode == 0) {
				g.drawImage(menuImage, midlet.width / 2, 0, 17);
				BitmapFont.drawText(g, "Top score", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
				int rowY = 85;
				int outR = 214;
				int outG = 200;
				int outB = 153;
				int inR = 132;
				int inG = 106;
				int inB = 65;
				drawOutlinedText(g, "TOP 5", 30, 63, outR, outG, outB, inR, inG, inB);
				drawOutlinedText(g, "Name", 75, 63, outR, outG, outB, inR, inG, inB);
				drawOutlinedText(g, "Score", 145, 63, outR, outG, outB, inR, inG, inB);
				// Shows slots 0 to 4 only; slot 5 holds the latest game score and is left out.
				// Rows step 22 px from y 85, so the fifth row sits at 173.
				for (int row = 0; row < scores.length - 1; row++) {
					g.setColor(0, 0, 0);
					g.drawLine(10, rowY - 3, midlet.width - 10, rowY - 3);
					drawOutlinedText(g, "" + (row + 1), 30, rowY + 2, outR, outG, outB, inR, inG, inB);
					drawOutlinedText(g, playerNames[row], 75, rowY + 2, outR, outG, outB, inR, inG, inB);
					drawOutlinedText(g, "" + scores[row], 145, rowY + 2, outR, outG, outB, inR, inG, inB);
					rowY += 22;
				}
			}
			break;

		case 25:
			textLines = new String[] { "Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.fugumobile.com.", "What are you waiting for?", "Get Hooked!" };
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "About Fugumobile", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			drawPagedText(g, textLines, 65, 9);
			break;

		case 24:
			textLines = new String[] { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "Global Scorecard", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			drawPagedText(g, textLines, 75, 6);
			// These labels match keyPressed: the -7 key or # returns to the main menu, and the -6
			// key or * opens the global score form.
			BitmapFont.drawLabel(g, "Back", midlet.width - 25, midlet.height - 15, 20);
			BitmapFont.drawLabel(g, "Continue", 35, midlet.height - 15, 20);
			break;

		case 7777:
			g.setColor(255, 255, 255);
			// Paints a fixed 240x320 white area, then fills red behind whichever of the three
			// boxes expiredChoice selects. The outlines are drawn last so they stay visible over
			// the fill.
			g.fillRect(0, 0, 240, 320);
			g.setColor(255, 0, 0);
			switch (expiredChoice) {
			case 0:
				g.fillRect(5, 10, midlet.width - 10, 60);
				break;
			case 1:
				g.fillRect(5, 90, midlet.width - 10, 60);
				break;
			case 2:
				g.fillRect(5, 170, midlet.width - 10, 20);
				break;
			}
			BitmapFont.drawLabel(g, "Thoi gian su dung da het,", midlet.width / 2, 25, 20);
			BitmapFont.drawLabel(g, "de choi tiep hay bam vao", midlet.width / 2, 35, 20);
			BitmapFont.drawLabel(g, "day de gui tin nhan kich,", midlet.width / 2, 45, 20);
			BitmapFont.drawLabel(g, "hoat.", midlet.width / 2, 55, 20);
			BitmapFont.drawLabel(g, "Nhap ma so vao day de tiep", midlet.width / 2, 115, 20);
			BitmapFont.drawLabel(g, "tuc choi", midlet.width / 2, 125, 20);
			BitmapFont.drawLabel(g, "Thoat", midlet.width / 2, 175, 20);
			g.setColor(0, 0, 0);
			g.drawRect(5, 10, midlet.width - 10, 60);
			g.drawRect(5, 90, midlet.width - 10, 60);
			g.drawRect(5, 170, midlet.width - 10, 20);
			break;

		case 210:
			textLines = new String[] { "Use", "Joystick / keypad", "to move sight", "and press", "Joystick / 5", "to fire arrow.", "Remember to", "account for the", "time it takes for", "an arrow to fly", "to the target." };
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "Battle on the Steppes", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			drawPagedText(g, textLines, 40, 11);
			g.drawImage(footerImage, midlet.width / 2, midlet.height - 9, 17);
			break;

		case 211:
			textLines = new String[] { "Use", "Joystick / keypad", "to move sight", "and press", "Joystick / 5", "to fire arrow.", "Enemies with the", "green pointers", "are shooting", "back at you." };

			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "The Siege", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			drawPagedText(g, textLines, 45, 10);
			g.drawImage(footerImage, midlet.width / 2, midlet.height - 9, 17);
			break;

		case 212:
			textLines = new String[] { "Select the angle", "by pressing the", "Joystick / 5", "and then select", "power by again", "pressing the", "Joystick / 5", "to catapault", "the rock", "on the fortress.", "Account for the", "wind speed too.", "Destroy the flag", "to capture", "the fortress." };

			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "Final Conquest", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			// Fifteen lines at 8 per page give two pages, so the paging keys and the page markers
			// come into play here.
			drawPagedText(g, textLines, 60, 8);
			g.drawImage(footerImage, midlet.width / 2, midlet.height - 9, 17);
			break;

		case 7778:
			// Transient state reached from the story screen: it turns straight into level
			// selection (3) and makes menuCanvas current.
			GenghisKhan_N60.screen = 3;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 21:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, midlet.width, midlet.height);
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			BitmapFont.drawText(g, "Instructions", midlet.width / 2, 20, 20, 0, BitmapFont.normalFont);
			for (int j = 0; j < levelNames.length; j++) {
				if (j == selectedLevel) {
					g.drawImage(buttonsImage, midlet.width / 2, midlet.height / 2 - 8 + j * 30 - 20, 17);
					BitmapFont.drawText(g, levelNames[j], midlet.width / 2, midlet.height / 2 - 1 + j * 30 - 20, 20, 0, BitmapFont.selectedFont);
				} else {
					BitmapFont.drawText(g, levelNames[j], midlet.width / 2, midlet.height / 2 - 1 + j * 30 - 20, 20, 0, BitmapFont.normalFont);
				}
			}
			break;

		case 13:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, midlet.width, midlet.height);
			g.setColor(0, 0, 0);
			textLines = new String[] { "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)" };

			drawPagedText(g, textLines, 65, 7);
			BitmapFont.drawLabel(g, "No(#)", midlet.width - 25, midlet.height - 15, 20);
			BitmapFont.drawLabel(g, "Yes(*)", 35, midlet.height - 15, 20);
			break;

		case 15:
			drawLoading(g);
			// Marks a game as running. The first main-menu item becomes Continue, and the pause
			// menu (100) opens with its cursor on the top item.
			mainMenuItems[0] = "Continue";
			gameInProgress = true;
			pauseMenuSelection = 0;
			GenghisKhan_N60.screen = 100;
			gameMode = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 555:
			g.setColor(132, 106, 66);
			g.fillRect(0, 0, 320, 320);
			// Summary reached by pressing fire on the fail image (9); it shows the game canvas's
			// kill count and total score.
			BitmapFont.drawLabel(g, "Total Killed:" + midlet.gameCanvas.killTotal, midlet.width / 2, midlet.height / 2 - 15, 20);
			BitmapFont.drawLabel(g, "Total Score:" + midlet.gameCanvas.totalScore, midlet.width / 2, midlet.height / 2, 20);
			g.drawImage(footerImage, midlet.width / 2, midlet.height - 4, 33);
			break;

		case 16:
			drawLoading(g);
			// Each end-of-game state relabels the first main-menu item to Play Again and
			// redirects: 16 to the submit prompt 13, 17 to fail image 9, 18 to win image 10, and
			// 19 to fail image 444.
			mainMenuItems[0] = "Play Again";
			GenghisKhan_N60.screen = 13;
			gameMode = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 17:
			drawLoading(g);
			mainMenuItems[0] = "Play Again";
			gameMode = 0;
			GenghisKhan_N60.screen = 9;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 18:
			drawLoading(g);
			mainMenuItems[0] = "Play Again";
			gameMode = 0;
			GenghisKhan_N60.screen = 10;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 19:
			drawLoading(g);
			mainMenuItems[0] = "Play Again";
			gameMode = 0;
			GenghisKhan_N60.screen = 444;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;

		case 100:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, midlet.width, midlet.height);
			g.drawImage(menuImage, midlet.width / 2, 0, 17);
			for (int j = 0; j < pauseMenuItems.length; j++) {
				if (j == pauseMenuSelection) {
					// Pause rows are 31 px apart, starting a quarter of the height down plus 20.
					g.drawImage(buttonsImage, midlet.width / 2, midlet.height / 4 - 6 + j * 31 + 20, 17);
					BitmapFont.drawText(g, pauseMenuItems[j], midlet.width / 2, midlet.height / 4 + 1 + j * 31 + 20, 20, 0, BitmapFont.selectedFont);
				} else {
					BitmapFont.drawText(g, pauseMenuItems[j], midlet.width / 2, midlet.height / 4 + 1 + j * 31 + 20, 20, 0, BitmapFont.normalFont);
				}
			}

			break;

		case 20:
			if (!gameInProgress) {
				textLines = new String[] { "The year is 1227", "and the Mongol hordes", "under the leadership", "of Temujin better", "known as Genghis Khan", "are ploughing and", "butchering their way", "through most of", "Asia and Europe", "in their quest to", "conquer the world.", "However, the conquest", "of the Southern lands", "is not an easy one and", "the Xia dynasty are", "putting up a strong", "and determined", "resistance to prevent", "the Mongol armies from", "pillaging their lands.", "As a horseman", "in this epic battle,", "you serve your blood", "thirsty leader to help", "vanquish the enemy,", "destroy his fortress", "and lead the civilized", "world into an", "Era of Darkness." };

				g.drawImage(menuImage, midlet.width / 2, 0, 17);
				// The story scrolls up 4 px per paint and wraps to 0 after reaching 624, so one
				// full cycle takes 157 paints.
				if (scrollOffset < 624) {
					scrollOffset += 4;
				} else {
					scrollOffset = 0;
				}
				// All 29 lines fit on one page, so they are drawn 13 px apart starting at 208 -
				// scrollOffset, making a block 377 px tall. The strip painted next at y 200 covers
				// the text there.
				drawPagedText(g, textLines, 208 - scrollOffset, 29);
				g.setColor(212, 198, 150);
				g.fillRect(0, 200, 176, 8);
				g.drawImage(footerImage, midlet.width / 2, midlet.height, 33);
			} else {
				// Once a game is running, the story screen resumes play on the game canvas instead
				// of scrolling.
				gameMode = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
			}
			break;

		case 444:
			g.drawImage(menuImage, 0, 0, 20);
			g.drawImage(gameFailImage, midlet.width / 2, 0, 17);
			break;

		case 26:
			// Exit state: tears down the midlet and then reports it destroyed.
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			break;
		case 999:
			drawLoading(g);
			break;
		}

	}
	
	/**
	 * Advance tick.
	 */
	public final void advanceTick() {
		// tick counts from 0 to 100 and then wraps to 0, giving 101 values; a repaint is then
		// queued.
		tick = tick < 100 ? tick + 1 : 0;
		repaint();
	}

	public final void keyPressed(int keyCode) {
		
		// -7/-6 are the soft keys and -1/-2 the up/down keys.
		switch (keyCode) {
		// Back or No: leaves the global scorecard (24) for the main menu, or answers No on the
		// submit prompt (13).
		case -7: 
		case KEY_POUND:
			if (GenghisKhan_N60.screen == 24) {
				GenghisKhan_N60.screen = 2;
				break;
			}
			if (GenghisKhan_N60.screen == 13) {
				submitScore = false;
				// Slot 5 receives the finished game's score. If that score is strictly below all
				// five top scores, it cannot enter the table and control returns to the main menu.
				// A tie with any one of them still opens score entry: with scores 50,40,30,20,10,
				// a total of 10 goes to entry but 9 does not.
				scores[5] = midlet.gameCanvas.totalScore;
				if (midlet.gameCanvas.totalScore < scores[0] && 
						midlet.gameCanvas.totalScore < scores[1] && 
						midlet.gameCanvas.totalScore < scores[2] &&
						midlet.gameCanvas.totalScore < scores[3] && 
						midlet.gameCanvas.totalScore < scores[4]) {
					GenghisKhan_N60.screen = 2;
					midlet.display.setCurrent(midlet.menuCanvas);
					break;
				} else {
					midlet.display.setCurrent(midlet.scoreEntry);
				}
			}
			break;

		// Select or Yes. From 24 the screen becomes 12 and the global score form opens with
		// request type 1. Because 12 is not in the list below, handleSelect still runs, but it
		// matches no branch and only resets paging.
		case -6: 
		case KEY_STAR:
			if (GenghisKhan_N60.screen == 24) {
				GenghisKhan_N60.screen = 12;
				midlet.globalScoreForm.requestType = 1;
				midlet.display.setCurrent(midlet.globalScoreForm);
			}
			if (GenghisKhan_N60.screen == 11) {
				submitScore = true;
				midlet.display.setCurrent(midlet.scoreUploadForm);
			}
			if (GenghisKhan_N60.screen == 13) {
				submitScore = true;
				midlet.display.setCurrent(midlet.scoreEntry);
			}
			// These screens consume the key without a selection; 13 and 11 have already opened
			// their forms above.
			if (GenghisKhan_N60.screen == 10 || GenghisKhan_N60.screen == 7 || 
					GenghisKhan_N60.screen == 13 || GenghisKhan_N60.screen == 11)
				break;
			handleSelect();
			break;

		case -2: 
		case KEY_NUM8:
			// only the joystick pages text; key 8 just moves the selection
			if (keyCode == -2) {
				switch (GenghisKhan_N60.screen) {
				case 20:
				case 25:
				case 210:
				case 211:
				case 212:
					// pageIndex may overshoot here; drawPagedText clamps it into 1..pageCount on
					// the next paint.
					pageIndex++;
					break;
				case 21:
					selectedLevel = selectedLevel < 2 ? selectedLevel + 1 : 0;
					break;
				}
			}

			// inputLocked blocks menu movement only; the paging above has already run.
			if (inputLocked) {
				break;
			}
			if (GenghisKhan_N60.screen == 2) {
				mainMenuSelection = mainMenuSelection >= mainMenuItems.length - 1 ? 0 : mainMenuSelection + 1;
				break;
			}

			if (GenghisKhan_N60.screen == 3) {
				// choiceLimit is the highest selectable level index, so the cursor runs from 0 to
				// choiceLimit and then wraps to 0.
				levelSelection = levelSelection >= choiceLimit ? 0 : levelSelection + 1;
				break;
			}

			if (GenghisKhan_N60.screen == 100) {
				pauseMenuSelection = pauseMenuSelection >= pauseMenuItems.length - 1 ? 0 : pauseMenuSelection + 1;
				break;
			}

			if (GenghisKhan_N60.screen == 7777) {
				expiredChoice = expiredChoice < 2 ? expiredChoice + 1 : 0;
			}
			break;

		case KEY_NUM2:
		case -1: 
			// only the joystick pages text; key 2 just moves the selection
			if (keyCode == -1) {
				if (GenghisKhan_N60.screen == 20 || GenghisKhan_N60.screen == 25 || 
					GenghisKhan_N60.screen == 211 || GenghisKhan_N60.screen == 210 || 
					GenghisKhan_N60.screen == 212) {
					pageIndex--;
				} else if (GenghisKhan_N60.screen == 21) {
					selectedLevel = selectedLevel > 0 ? selectedLevel - 1 : 2;
				}
			}

			if (inputLocked) {
				break;
			}
			if (GenghisKhan_N60.screen == 2) {
				// Wraps from 0 to the last item, which is index 6 for the seven items.
				mainMenuSelection = mainMenuSelection <= 0 ? mainMenuSelection + (mainMenuItems.length - 1)
						: mainMenuSelection - 1;
			} else {
				if (GenghisKhan_N60.screen == 3) {
					// Wraps from 0 to choiceLimit, matching the upper bound used when moving down.
					levelSelection = levelSelection <= 0 ? levelSelection + choiceLimit
							: levelSelection - 1;
					break;
				}

				if (GenghisKhan_N60.screen == 100) {
					pauseMenuSelection = pauseMenuSelection <= 0 ? pauseMenuSelection + (pauseMenuItems.length - 1)
							: pauseMenuSelection - 1;
					break;
				}

				if (GenghisKhan_N60.screen == 7777) {
					expiredChoice = expiredChoice > 0 ? expiredChoice - 1 : 2;
				}
				break;
			}
			break;

		case -5: 
		case KEY_NUM5:
		
			if (inputLocked) {
				break;
			}
			// Fire on the win image (10) goes to the submit prompt, and on the fail image (9) to
			// the kills/score summary (555). Screens 7, 11 and 13 ignore it.
			if (GenghisKhan_N60.screen == 10 || GenghisKhan_N60.screen == 7 || 
					GenghisKhan_N60.screen == 13 || GenghisKhan_N60.screen == 11 || 
					GenghisKhan_N60.screen == 9) {
				if (GenghisKhan_N60.screen == 10) {
					GenghisKhan_N60.screen = 13;
					midlet.display.setCurrent(midlet.menuCanvas);
					break;
				}
				if (GenghisKhan_N60.screen == 9) {
					GenghisKhan_N60.screen = 555;
					midlet.display.setCurrent(midlet.menuCanvas);
					break;
				} else {
					break;
				}
			}
			handleSelect();
			break;
		}
	}

	/**
	 * Handle select.
	 */
	private void handleSelect() {
		// Acts on the current screen, mostly by setting a new screen value. Every path ends by
		// zeroing pageIndex and scrollOffset, so the next paged or scrolling screen starts at its
		// top.
		if (GenghisKhan_N60.screen == 1 || GenghisKhan_N60.screen == 23 || 
				GenghisKhan_N60.screen == 25 || GenghisKhan_N60.screen == 210 || 
				GenghisKhan_N60.screen == 211 || GenghisKhan_N60.screen == 212) {
			GenghisKhan_N60.screen = 2;
		} else if (GenghisKhan_N60.screen == 2 && mainMenuSelection == 2) {
			// The label string itself holds the toggle state: Sound On flips to Sound Off with
			// soundSetting 1, and Sound Off flips back with 0.
			if (mainMenuItems[2].equals("Sound On")) {
				mainMenuItems[2] = "Sound Off";
				midlet.soundSetting = 1;
			} else if (mainMenuItems[2].equals("Sound Off")) {
				mainMenuItems[2] = "Sound On";
				midlet.soundSetting = 0;
			}
		} else if (GenghisKhan_N60.screen == 2) {
			// Maps the selection to a screen: 0 to 20 (story), 1 to 21 (instructions), 3 to 23
			// (top score), 4 to 24 (global scorecard), 5 to 25 (about) and 6 to 26 (exit). Item 2
			// is handled above, and the label of item 0 refines the choice below.
			GenghisKhan_N60.screen = mainMenuSelection + 20;
			// Play Again clears the running flag and resets both the game and the level before the
			// story is shown.
			if (mainMenuItems[0].equals("Play Again") && mainMenuSelection == 0) {
				gameInProgress = false;
				midlet.gameCanvas.resetGame();
				midlet.gameCanvas.resetLevel();
			}
			if (mainMenuItems[0].equals("Start Game") && mainMenuSelection == 0) {
				midlet.gameCanvas.totalScore = 0;
			}
			if (mainMenuItems[0].equals("Continue") && mainMenuSelection == 0) {
				// Continue replaces the story screen with 999, which only paints the loading
				// strip, and resumes on the game canvas.
				GenghisKhan_N60.screen = 999;
				midlet.gameCanvas.startGame();
				gameMode = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
			}
		} else if (GenghisKhan_N60.screen == 100) {
			// Pause choices: 0 resumes the game, 1 resets it and replays the story, 2 returns to
			// the main menu, and 3 exits through state 26.
			switch (pauseMenuSelection) {
			default:
				break;

			case 0: 
				GenghisKhan_N60.screen = 999;
				gameMode = 2;
				midlet.display.setCurrent(midlet.gameCanvas);
				break;

			case 1: 
				gameInProgress = false;
				midlet.gameCanvas.resetGame();
				midlet.gameCanvas.resetLevel();
				GenghisKhan_N60.screen = 20;
				midlet.display.setCurrent(midlet.menuCanvas);
				break;

			case 2: 
				GenghisKhan_N60.screen = 2;
				midlet.display.setCurrent(midlet.menuCanvas);
				break;

			case 3: 
				GenghisKhan_N60.screen = 26;
				break;
			}
		} else if (GenghisKhan_N60.screen == 20) {
			// Leaving the story checks the licence. If activated, it goes to 7778 (level select).
			// Otherwise three trial starts are counted and saved (0 to 1 to 2 to 3), and the next
			// attempt lands on the expiry screen 7777.
			if (midlet.licence.activated != 0) {
				GenghisKhan_N60.screen = 7778;
				midlet.display.setCurrent(midlet.menuCanvas);
			} else if (midlet.licence.trialCount >= 3) {
				GenghisKhan_N60.screen = 7777;
				midlet.display.setCurrent(midlet.menuCanvas);
			} else {
				midlet.licence.trialCount++;
				midlet.licence.save();
				// This branch makes no displayable current; state 7778 turns into level select
				// when this canvas next paints.
				GenghisKhan_N60.screen = 7778;
			}
		} else if (GenghisKhan_N60.screen == 21) {
			switch (selectedLevel) {
			default:
				break;

			case 0: 
				GenghisKhan_N60.screen = 210;
				break;

			case 1: 
				GenghisKhan_N60.screen = 211;
				break;

			case 2: 
				GenghisKhan_N60.screen = 212;
				break;
			}
		} else if (GenghisKhan_N60.screen == 555 || GenghisKhan_N60.screen == 444) {
			GenghisKhan_N60.screen = 13;
			midlet.display.setCurrent(midlet.menuCanvas);
		} else if (GenghisKhan_N60.screen == 3) {
			// Each level prepares the game canvas, records its stage number (1 to 3) and sets its
			// state to 2, and then the game canvas becomes current.
			if (levelSelection == 0) {
				midlet.gameCanvas.resetLevel();
				midlet.gameCanvas.stage = 1;
				midlet.gameCanvas.state = 2;
			}
			if (levelSelection == 1) {
				midlet.gameCanvas.loadLevel2();
				midlet.gameCanvas.stage = 2;
				midlet.gameCanvas.state = 2;
			}
			if (levelSelection == 2) {
				midlet.gameCanvas.loadLevel3();
				midlet.gameCanvas.stage = 3;
				midlet.gameCanvas.state = 2;
			}
			gameMode = 2;
			midlet.display.setCurrent(midlet.gameCanvas);
		} else if (GenghisKhan_N60.screen == 7777) {
			switch (expiredChoice) {
			case 0: 
				// Builds a 26-character request code from the 15-character prefix and 8 random
				// characters from codeCharacters. One random digit is inserted at 17, another at
				// 19, and a final digit is appended, so digits sit at positions 17, 19 and 25.
				// Masking with 0x7fffff keeps nextInt non-negative before the modulo. The code is
				// saved in the licence before it is sent.
				StringBuffer s = new StringBuffer("CHECKGAME1 0004");
				Random r = new Random();
				for (int buffSize = 0; buffSize < 8; buffSize++) {
					s.append(codeCharacters[(r.nextInt() & 0x7fffff) % codeCharacters.length]);
				}
				s.insert(17, (r.nextInt() & 0x7fffff) % 10);
				s.insert(19, (r.nextInt() & 0x7fffff) % 10);
				s.append((r.nextInt() & 0x7fffff) % 10);
				midlet.licence.requestCode = s.toString();
				midlet.licence.save();
				ActivationClient.send(s.toString());
				break;
			case 1: 
				midlet.activationForm.reset();
				midlet.display.setCurrent(midlet.activationForm);
				break;
			case 2: 
				GenghisKhan_N60.screen = 26;
				break;
			}
		}
		// Zero is enough here because drawPagedText raises any pageIndex below 1 to 1.
		pageIndex = scrollOffset = 0;
	}

	/**
	 * Draw loading.
	 */
	private void drawLoading(Graphics g) {
		// Paints a 15-px white strip along the bottom and centres LOADING... on it in the current
		// font; transient states call it before switching displayable.
		g.setColor(255, 255, 255);
		g.fillRect(0, midlet.height - 15, midlet.width, 15);
		g.setColor(0, 0, 0);
		g.drawString("LOADING...", midlet.width / 2, midlet.height - 15, 17);
	}

	/**
	 * Draw paged text.
	 *
	 * @param text the text
	 * @param yPos the y pos
	 * @param linesPerPage the lines per page
	 */
	private void drawPagedText(Graphics g, String text[], int yPos, int linesPerPage) {
		// The page count is the ceiling of lines divided by linesPerPage, so 15 lines at 8 per
		// page give 2. pageIndex is then clamped into 1..pageCount, which also undoes any
		// overshoot from the paging keys.
		pageCount = text.length % linesPerPage == 0 ? text.length / linesPerPage : text.length / linesPerPage + 1;
		if (pageIndex < 1) {
			pageIndex = 1;
		}
		if (pageIndex > pageCount) {
			pageIndex = pageCount;
		}
		for (int i = pageIndex * linesPerPage - linesPerPage; i < pageIndex * linesPerPage; i++) {
			BitmapFont.drawLabel(g, text[i], midlet.width / 2, yPos + (i - pageIndex * linesPerPage + linesPerPage) * 13, 20);
			if (i == text.length - 1) {
				i = 100;
			}
		}

		// Page markers are drawn with the bitmap font. A single page gets none, the first of
		// several gets only '}' at height-20, middle pages get '{' at height-25 plus '}', and the
		// last page gets only '{'.
		if (pageIndex != 1 || pageCount == 1) {
			if (pageIndex == pageCount && pageCount != 1) {
				BitmapFont.drawLabel(g, "{", midlet.width - 18, midlet.height - 25, 20);
				return;
			} else {
				if (pageCount <= 1) {
					return;
				}
				BitmapFont.drawLabel(g, "{", midlet.width - 18, midlet.height - 25, 20);
			}
		}
		
		BitmapFont.drawLabel(g, "}", midlet.width - 18, midlet.height - 20, 20);
	}

	/**
	 * Thirty-six symbols for the random part of the request code: 26 letters, then 10 digits.
	 */
	public static final char codeCharacters[] = { 
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 
		'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
		'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', 
		'4', '5', '6', '7', '8', '9' };
	
	/** The expired choice. */
	int expiredChoice;

	/**
	 * Draw outlined text.
	 *
	 * @param outR the outline red
	 * @param outG the outline green
	 * @param outB the outline blue
	 * @param inR the inner red
	 * @param inG the inner green
	 * @param inB the inner blue
	 */
	private static void drawOutlinedText(Graphics g, String sText, int xPos, int yPos, 
			int outR, int outG, int outB, int inR, int inG, int inB) {
		
		// Draws the string four times at one-pixel offsets in the outline colour, then once in
		// place in the inner colour, giving a 1-px outline. The text is centred on xPos by anchor
		// 17.
		g.setColor(outR, outG, outB);
		g.drawString(sText, xPos - 1, yPos, 17);
		g.drawString(sText, xPos + 1, yPos, 17);
		g.drawString(sText, xPos, yPos + 1, 17);
		g.drawString(sText, xPos, yPos - 1, 17);
		g.setColor(inR, inG, inB);
		g.drawString(sText, xPos, yPos, 17);
	}

	/**
	 * Load scores.
	 */
	final void loadScores(String s) {
		// Expects name@score/name*score~name^score(name)score!name#score%name&score, optionally
		// followed by $ and extra data. Each field is cut between the first occurrences of its
		// delimiters, so 'A@10/B*5~...' gives name A, score 10, name B, score 5. Any exception,
		// such as a missing delimiter or a non-numeric score, is printed, and slots already
		// assigned keep their new values.
		try {
			playerNames[0] = s.substring(0, s.indexOf('@'));
			scores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
			playerNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
			scores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
			playerNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
			scores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
			playerNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
			scores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
			playerNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
			scores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
			playerNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
			// When a '$' is present, slot 5's score ends there and the rest is stored as the
			// midlet's extraData; otherwise the score runs to the end of the string.
			if (s.indexOf("$") != -1) {
				scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
				midlet.extraData = s.substring(s.indexOf('$') + 1, s.length());
			} else {
				scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
