import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. Builds both canvases and runs the loop that drives whichever of them is shown.
 */
public class GenghisKhan_N60 extends MIDlet implements Runnable
{
	/** The screen MainCanvas shows next. */
	static int screen;

	/** The display. */
	Display display;

	/** The menu canvas. */
	MainCanvas menuCanvas;

	/** The game canvas. */
	BattleCanvas gameCanvas;

	/** The canvas size. */
	int width, height;

	/** The font of the menu screens. */
	Font font;

	/** 0 plays the in-game sounds, 1 keeps them silent. */
	int soundSetting;

	/** The title music, the stage 1 and 2 shot sound, and the stage 3 launch and hit sounds. */
	Player music, shotSound, fireSound, hitSound;

	/** The licence. */
	Licence licence;

	/** The name entry after a game. */
	NameEntry scoreEntry;

	/** The score server forms: the first sends a score, the second fetches the scorecard. */
	ScoreForm scoreUploadForm, globalScoreForm;

	/** The activation code entry. */
	ActivationForm activationForm;

	/** What the scorecard holds after its '$'. */
	String extraData;

	/** The loop runs while this is true. */
	private volatile boolean running;

	/**
	 * Builds everything on the first start; a start after pauseApp only resumes.
	 */
	protected void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		screen = 0;
		menuCanvas = new MainCanvas(this);
		width = menuCanvas.getWidth();
		height = menuCanvas.getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		gameCanvas = new BattleCanvas(this);
		gameCanvas.resetGame();
		licence = new Licence();
		byte[] level = readRecord("level");
		if (level != null) {
			menuCanvas.choiceLimit = level[0];
		}
		music = loadSound("/music.wav");
		shotSound = loadSound("/shot.wav");
		fireSound = loadSound("/fire.wav");
		hitSound = loadSound("/hit.wav");
		ActivationClient.midlet = this;
		scoreEntry = new NameEntry(this);
		scoreUploadForm = new ScoreForm(this);
		globalScoreForm = new ScoreForm(this);
		activationForm = new ActivationForm(this);
		display.setCurrent(menuCanvas);
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp() {
		stopSounds();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		stopSounds();
	}

	/**
	 * Keeps choiceLimit, the highest level unlocked, in the record store.
	 */
	void saveUnlockedLevel() {
		writeRecord("level", new byte[] { (byte) menuCanvas.choiceLimit });
	}

	/**
	 * The loop: about 33 times a second it advances the menu canvas or the game canvas, whichever
	 * is shown.
	 */
	public void run() {
		while (running) {
			Displayable shown = display.getCurrent();
			if (shown == menuCanvas) {
				menuCanvas.advanceTick();
			} else if (shown == gameCanvas) {
				gameCanvas.tick();
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * A player for a sound resource, or null where the phone cannot play it.
	 */
	private Player loadSound(String name) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/x-wav");
			player.realize();
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	private void stopSounds() {
		Player[] players = { music, shotSound, fireSound, hitSound };
		for (int i = 0; i < players.length; i++) {
			try {
				players[i].stop();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Posts a message to the server that a setting of the .jad names, and returns its answer.
	 */
	String ask(String setting, String message) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(getAppProperty(setting));
		try {
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write(message.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				answer.write(b);
			}
			in.close();
			return new String(answer.toByteArray(), "UTF-8");
		} finally {
			connection.close();
		}
	}

	/**
	 * The first record of a record store, or null when there is none.
	 */
	static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes data as the first record of a record store.
	 */
	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
