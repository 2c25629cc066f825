import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Asks the game's score server, whose address is the Score-Server setting of the .jad, on a thread
 * of its own once OK is chosen: requestType 0 sends a name and score, 1 asks for the scorecard.
 * Either way the server answers with its scorecard, which is read into the top-five table and shown
 * on the Top Score screen; a failure is told, then the main menu returns.
 */
final class ScoreForm extends Form implements CommandListener, Runnable
{
	/** 0 sends a score, 1 fetches the scorecard. */
	int requestType;

	/** The OK command. */
	final Command ok = new Command("OK", Command.OK, 1);

	private final StringItem status = new StringItem(null, "Connect to the score server?");

	/** The name and score to send. */
	private String message = "";

	private final GenghisKhan_N60 midlet;

	ScoreForm(GenghisKhan_N60 midlet) {
		super("Global Scorecard");
		this.midlet = midlet;
		append(status);
		addCommand(ok);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Sets the name and score to send.
	 */
	void prepare(String name, int score) {
		message = name + "\n" + score;
		status.setText("Send " + score + " for " + name + "?");
	}

	public void commandAction(Command c, Displayable d) {
		if (c == ok) {
			new Thread(this).start();
		} else {
			GenghisKhan_N60.screen = 2;
			midlet.display.setCurrent(midlet.menuCanvas);
		}
	}

	public void run() {
		try {
			midlet.menuCanvas.loadScores(midlet.ask("Score-Server", requestType == 0 ? message : ""));
			GenghisKhan_N60.screen = 23;
			midlet.display.setCurrent(midlet.menuCanvas);
		} catch (Exception e) {
			GenghisKhan_N60.screen = 2;
			midlet.display.setCurrent(new Alert("Global Scorecard", "The score server did not answer.", null, AlertType.ERROR), midlet.menuCanvas);
		}
	}
}
