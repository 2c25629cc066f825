import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Talks to the licence server, whose address is the Licence-Server setting of the .jad, on a thread
 * of its own so that the key handler goes on. The player is told the answer and then sees the
 * expired screen again; only the server's acceptance of an activation code activates the game.
 */
final class ActivationClient implements Runnable
{
	/** The MIDlet, set when it starts. */
	static GenghisKhan_N60 midlet;

	/** "request" and the request code, or "activate", the activation code and the request code. */
	private final String message;

	private ActivationClient(String message) {
		this.message = message;
	}

	/**
	 * Sends the request code built on the expired screen.
	 */
	static void send(String code) {
		new Thread(new ActivationClient("request\n" + code)).start();
	}

	/**
	 * Sends an activation code with the saved request code.
	 */
	static void activate(String code) {
		new Thread(new ActivationClient("activate\n" + code + "\n" + midlet.licence.requestCode)).start();
	}

	public void run() {
		String answer;
		try {
			answer = midlet.ask("Licence-Server", message);
		} catch (Exception e) {
			answer = "The licence server did not answer.";
		}
		if (message.startsWith("activate") && answer.equals("ACCEPTED")) {
			midlet.licence.activated = 1;
			midlet.licence.save();
			GenghisKhan_N60.screen = 3;
		}
		midlet.display.setCurrent(new Alert("Activation", answer, null, AlertType.INFO), midlet.menuCanvas);
	}
}
