import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The activation code entry of the expired screen. OK sends the code to the licence server; Back
 * returns to the expired screen.
 */
final class ActivationForm extends Form implements CommandListener
{
	/** The OK command. */
	final Command ok = new Command("OK", Command.OK, 1);

	/** The code field. */
	private final TextField code = new TextField("Activation code", "", 32, TextField.ANY);

	private final GenghisKhan_N60 midlet;

	ActivationForm(GenghisKhan_N60 midlet) {
		super("Activation");
		this.midlet = midlet;
		append(code);
		addCommand(ok);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Empties the code field.
	 */
	void reset() {
		code.setString("");
	}

	public void commandAction(Command c, Displayable d) {
		if (c == ok) {
			ActivationClient.activate(code.getString());
		} else {
			midlet.display.setCurrent(midlet.menuCanvas);
		}
	}
}
