/*
 * Tests drive the game through the Phone helper from the main menu and past the story: the level
 * screen follows, each start raises the licence's trial count, and only unlocked levels can be
 * chosen. After three trial starts, the fourth start reaches the expired screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartGameTest {
    @Test
    public void storyScrollsTheTrialGateCountsTheStartAndOnlyUnlockedLevelsCanBePicked() throws Exception {
        Phone phone = Phone.atMainMenu();
        MainCanvas menu = phone.midlet.menuCanvas;
        phone.key(Phone.FIRE);
        phone.waitForScreen(20);
        Phone.waitFor(() -> menu.scrollOffset > 8);
        phone.key(Phone.FIRE);
        phone.waitForScreen(3);
        assertEquals(1, phone.midlet.licence.trialCount);
        // A fresh Licence reads the same count, so the count outlives the instance that raised it.
        assertEquals(1, new Licence().trialCount);
        // With only stage one unlocked, DOWN and UP both leave the selection at 0.
        phone.key(Phone.DOWN);
        assertEquals(0, menu.levelSelection);
        phone.key(Phone.UP);
        assertEquals(0, menu.levelSelection);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == phone.midlet.gameCanvas);
        assertEquals(1, phone.midlet.gameCanvas.stage);
    }

    @Test
    public void afterThreeStartsTheExpiredScreenShowsWhoseBoxesWrapAndTheLastExits() throws Exception {
        Phone phone = expired();
        MainCanvas menu = phone.midlet.menuCanvas;
        assertEquals(3, phone.midlet.licence.trialCount);
        assertEquals(0, phone.midlet.licence.activated);
        // UP lands on box 2 and DOWN from there wraps to 0, so the boxes wrap both ways.
        phone.key(Phone.UP);
        assertEquals(2, menu.expiredChoice);
        phone.key(Phone.DOWN);
        assertEquals(0, menu.expiredChoice);
        phone.key(Phone.UP);
        // The chosen box is the red one.
        assertEquals(0xff0000, Phone.at(phone.paint(), 10, 172));
        // Fire on the last box ends the MIDlet, so the bridge's current MIDlet changes.
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    /** Three trial starts, each on a new start of the MIDlet, then a fourth that meets the gate. */
    static Phone expired() throws Exception {
        Phone phone = Phone.install();
        // Each start after the first restarts the MIDlet, so only stored state carries over.
        for (int start = 1; start <= 4; start++) {
            if (start > 1) {
                phone = Phone.start();
            }
            assertEquals(start <= 3 ? 3 : 7777, phone.toMainMenu().pastTheStory());
        }
        return phone;
    }
}
