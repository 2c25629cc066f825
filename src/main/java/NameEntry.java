import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The name entry after a game. OK puts the name and the game's total score into the top-five table
 * when the score reaches it; then the score goes on to the score server when the player chose to
 * submit it, else the Top Score screen shows the table.
 */
final class NameEntry extends TextBox implements CommandListener
{
	/** The OK command. */
	final Command ok = new Command("OK", Command.OK, 1);

	private final GenghisKhan_N60 midlet;

	NameEntry(GenghisKhan_N60 midlet) {
		super("Your name", "", 10, TextField.ANY);
		this.midlet = midlet;
		addCommand(ok);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		MainCanvas menu = midlet.menuCanvas;
		int score = midlet.gameCanvas.totalScore;
		// The first five places are ranked, best first; the sixth holds the latest game.
		for (int i = 0; i < 5; i++) {
			if (score >= menu.scores[i]) {
				for (int j = 4; j > i; j--) {
					menu.scores[j] = menu.scores[j - 1];
					menu.playerNames[j] = menu.playerNames[j - 1];
				}
				menu.scores[i] = score;
				menu.playerNames[i] = getString();
				break;
			}
		}
		if (menu.submitScore) {
			midlet.scoreUploadForm.prepare(getString(), score);
			midlet.display.setCurrent(midlet.scoreUploadForm);
		} else {
			GenghisKhan_N60.screen = 23;
			midlet.display.setCurrent(menu);
		}
	}
}
