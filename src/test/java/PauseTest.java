/*
 * Checks that # pauses and resumes a stage and that each item of the pause menu, opened by *, does
 * its job.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void hashPausesAndResumesAndEachPauseMenuItemWorks() throws Exception {
        Phone phone = Phone.atMainMenu().playing(1);
        BattleCanvas game = phone.midlet.gameCanvas;
        MainCanvas menu = phone.midlet.menuCanvas;
        phone.key(Phone.HASH);
        assertTrue(game.paused);
        assertEquals(0xffffff, Phone.at(phone.paint(), 2, 105));
        // While the stage is paused, the frame count stays put for 200 ms.
        int frames = game.frameCount;
        Phone.sleep(200);
        assertEquals(frames, game.frameCount);
        phone.key(Phone.HASH);
        Phone.waitFor(() -> game.frameCount > frames);

        phone.key(Phone.STAR);
        phone.waitForScreen(100);
        assertEquals("Continue", menu.mainMenuItems[0]);
        // Up from Continue wraps to the last pause menu item, index 3.
        phone.key(Phone.UP);
        assertEquals(3, menu.pauseMenuSelection);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == game);

        phone.run(() -> game.killCount = 5);
        // Item 2 goes to the main menu, whose first item resumes the same stage with its kills
        // kept.
        phone.pauseMenu(2);
        phone.waitForScreen(2);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == game);
        assertEquals(5, game.killCount);

        phone.run(() -> {
            game.killTotal = 5;
            game.totalScore = 5;
        });
        // Item 1 starts anew: it goes back to the story with the total kills and score cleared,
        // and the next stage starts with no kills.
        phone.pauseMenu(1);
        phone.waitForScreen(20);
        assertEquals(0, game.killTotal);
        assertEquals(0, game.totalScore);
        phone.key(Phone.FIRE);
        phone.waitForScreen(3);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == game);
        assertEquals(0, game.killCount);

        // Item 3 ends the MIDlet.
        phone.pauseMenu(3);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
