/*
 * Drives an expired game through its two activation choices against the licence server that
 * Phone.Servers starts afresh for each test, and checks what the server received, what the player
 * is told and what the licence keeps.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;

public class ActivationTest {
    @Rule
    public final Phone.Servers servers = new Phone.Servers();

    @Test
    public void theFirstBoxSendsTheSavedRequestCodeAndShowsTheRefusal() throws Exception {
        Phone phone = StartGameTest.expired();
        // Fire on the expired screen's first choice sends the request code through
        // ActivationClient.send.
        phone.key(Phone.FIRE);
        assertEquals("Activation refused", phone.dismissAlert());
        String code = phone.midlet.licence.requestCode;
        assertTrue(code, code.matches("CHECKGAME1 0004[A-Z0-9]{2}[0-9][A-Z0-9][0-9][A-Z0-9]{5}[0-9]"));
        // A new Licence reads the record store, so this shows that the request code was saved and
        // not only held in memory.
        assertEquals(code, new Licence().requestCode);
        assertEquals("request\n" + code, servers.server.licenceRequests.get(0));
        Phone.waitFor(() -> phone.shown() == phone.midlet.menuCanvas);
        // Only an accepted activation sets screen 3, so a refusal leaves the screen at 7777.
        assertEquals(7777, GenghisKhan_N60.screen);
    }

    @Test
    public void aTypedCodeIsRefusedTheGameStaysLockedAndTheFieldIsEmptiedOnReset() throws Exception {
        Phone phone = StartGameTest.expired();
        ActivationForm form = phone.midlet.activationForm;
        TextField field = (TextField) form.get(0);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == form);
        assertEquals("", field.getString());
        field.setString("QWERTY123");
        phone.command(form, form.ok);
        assertEquals("Activation refused", phone.dismissAlert());
        // The part after the last newline is the saved request code, which is empty here because
        // no request was sent first.
        assertEquals("activate\nQWERTY123\n", servers.server.licenceRequests.get(0));
        assertEquals(0, phone.midlet.licence.activated);
        assertEquals(0, new Licence().activated);
        Phone.waitFor(() -> phone.shown() == phone.midlet.menuCanvas);
        assertEquals(7777, GenghisKhan_N60.screen);

        // Reopening the form from the expired screen shows the field emptied again.
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == form);
        assertEquals("", field.getString());
    }

    @Test
    public void withNoServerListeningThePlayerIsToldAndTheGameGoesOn() throws Exception {
        servers.stop();
        Phone phone = StartGameTest.expired();
        phone.key(Phone.FIRE);
        assertEquals("The licence server did not answer.", phone.dismissAlert());
        Phone.waitFor(() -> phone.shown() == phone.midlet.menuCanvas);
        // The key still moves the choice, so the failed call did not hold up the key handler.
        phone.key(Phone.DOWN);
        assertEquals(1, phone.midlet.menuCanvas.expiredChoice);
    }
}
