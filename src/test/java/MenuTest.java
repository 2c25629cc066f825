/*
 * Works the menu canvas from a fresh install: the loading bar and intro, the main menu's wrapping
 * and drawing, each item's screen and its way back, the instructions' level choice and paging, the
 * sound toggle as heard through the stage's shot sound, and exit.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void startFillsTheLoadingBarShowsTheIntroAndFireGivesTheMainMenu() throws Exception {
        Phone phone = Phone.install();
        Phone.waitFor(() -> phone.shown() == phone.midlet.menuCanvas);
        int[] loading = phone.paint();
        // The loading bar may already be finished by the first paint, so its red pixel is checked
        // only while screen 0 is still shown.
        if (GenghisKhan_N60.screen == 0) {
            assertEquals(0xff0000, Phone.at(loading, 29, 205));
        }
        phone.waitForScreen(1);
        assertEquals(0x781414, Phone.at(phone.paint(), 88, 110));
        phone.key(Phone.FIRE);
        phone.waitForScreen(2);
    }

    @Test
    public void mainMenuWrapsBothWaysAndEachItemOpensItsScreen() throws Exception {
        Phone phone = Phone.atMainMenu();
        MainCanvas menu = phone.midlet.menuCanvas;
        phone.key(Phone.UP);
        // Up from the first item wraps to the last one, index 6.
        assertEquals(6, menu.mainMenuSelection);
        phone.key(Phone.DOWN);
        assertEquals(0, menu.mainMenuSelection);
        // The selected row is drawn in the selected font, the others in the normal one, centred.
        int[] pixels = phone.paint();
        // Rows 35 to 49 hold the first, selected row; the extent of its colour must centre within
        // 3 pixels on x 88, half of the 176-pixel frame.
        int[] selected = Phone.extent(pixels, 35, 49, BitmapFont.selectedFont);
        assertEquals(88, (selected[0] + selected[1]) / 2, 3);
        // A right edge of -1 means that the selected colour is absent from the second row.
        assertEquals(-1, Phone.extent(pixels, 60, 74, BitmapFont.selectedFont)[1]);
        int[] normal = Phone.extent(pixels, 60, 74, BitmapFont.normalFont);
        assertEquals(88, (normal[0] + normal[1]) / 2, 3);

        // Each entry is a menu item, the screen it opens and the key that leads back to screen 2.
        int[][] itemScreenAndWayBack = {{1, 21, Phone.RIGHT_SOFT}, {3, 23, Phone.FIRE}, {4, 24, Phone.HASH}, {5, 25, Phone.FIRE}};
        for (int[] item : itemScreenAndWayBack) {
            // The selection is set on the event thread so that it cannot race the key handling.
            phone.run(() -> menu.mainMenuSelection = item[0]);
            phone.key(Phone.FIRE);
            phone.waitForScreen(item[1]);
            phone.paint();
            // Screen 21 goes back by way of screen 210, with one fire on each.
            if (item[1] == 21) {
                phone.key(Phone.FIRE);
                phone.waitForScreen(210);
                phone.key(Phone.FIRE);
            } else {
                phone.key(item[2]);
            }
            phone.waitForScreen(2);
        }
        phone.run(() -> menu.mainMenuSelection = 0);
        phone.key(Phone.FIRE);
        phone.waitForScreen(20);
    }

    @Test
    public void instructionsPickALevelAndOnlyTheJoystickPagesItsText() throws Exception {
        Phone phone = Phone.atMainMenu();
        MainCanvas menu = phone.midlet.menuCanvas;
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitForScreen(21);
        phone.key(Phone.UP);
        assertEquals(2, menu.selectedLevel);
        // Key 8 leaves the level as it was; only the joystick moves it.
        phone.key(Canvas.KEY_NUM8);
        assertEquals(2, menu.selectedLevel);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitForScreen(212);
        phone.paint();
        assertEquals(1, menu.pageIndex);
        phone.key(Canvas.KEY_NUM8);
        phone.paint();
        assertEquals(1, menu.pageIndex);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.paint();
        assertEquals(2, menu.pageIndex);
        phone.key(Phone.UP);
        phone.paint();
        assertEquals(1, menu.pageIndex);
        phone.key(Phone.FIRE);
        phone.waitForScreen(2);
    }

    @Test
    public void soundOffSilencesTheStageSoundsAndSoundOnPlaysThem() throws Exception {
        Phone phone = Phone.atMainMenu();
        MainCanvas menu = phone.midlet.menuCanvas;
        AtomicInteger starts = new AtomicInteger();
        // A Player proxy that counts start calls and answers null to every call.
        Player recorder = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
            (proxy, method, args) -> {
                if (method.getName().equals("start")) {
                    starts.incrementAndGet();
                }
                return null;
            });
        toggleSound(phone);
        assertEquals("Sound Off", menu.mainMenuItems[2]);
        assertEquals(1, phone.midlet.soundSetting);
        phone.playing(1);
        // The recorder goes in after the stage has started, so it is the shot sound that the stage
        // plays.
        phone.midlet.shotSound = recorder;
        phone.key(Phone.FIRE);
        // Fire shoots; once the shot is over, with sound off, no start has been recorded.
        Phone.waitFor(() -> phone.midlet.gameCanvas.shootState == 0);
        assertEquals(0, starts.get());

        // Pause item 2 returns to the main menu, where the sound can be turned back on.
        phone.pauseMenu(2);
        phone.waitForScreen(2);
        toggleSound(phone);
        assertEquals("Sound On", menu.mainMenuItems[2]);
        assertEquals(0, phone.midlet.soundSetting);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == phone.midlet.gameCanvas);
        // The first fire resumes the stage; the second shoots and plays the sound once.
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> starts.get() == 1);
    }

    /** From the first main menu item, chooses the sound item and comes back to the first. */
    private static void toggleSound(Phone phone) {
        // Two downs reach the sound item at index 2, fire toggles it, and two ups return to the
        // first item.
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.key(Phone.UP);
        phone.key(Phone.UP);
    }

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu();
        // Up wraps to the last item, which ends the MIDlet; after that the bridge no longer holds
        // it.
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
