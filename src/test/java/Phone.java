import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's Headless host and works its keys like a player. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = Canvas.KEY_STAR, HASH = Canvas.KEY_POUND;
    private static boolean hosted;
    final GenghisKhan_N60 midlet;

    private Phone() {
        midlet = (GenghisKhan_N60) MIDletBridge.getCurrentMIDlet();
    }

    /** A freshly installed game: an empty record store, then the MIDlet's start. */
    static Phone install() throws Exception {
        if (hosted) {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        return start();
    }

    /** Starts the MIDlet again on the same phone, the record store kept. */
    static Phone start() {
        if (hosted) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            Headless.main(new String[] {"--appclassloader", "system", "GenghisKhan_N60",
                "--propertiesjad", "target/game.jad"});
            hosted = true;
        }
        return new Phone();
    }

    /** Installs the game and waits for the main menu. */
    static Phone atMainMenu() throws Exception {
        return install().toMainMenu();
    }

    /** From the start, past the loading bar and the intro. */
    Phone toMainMenu() {
        waitForScreen(1);
        key(FIRE);
        waitForScreen(2);
        return this;
    }

    /** From the main menu, Start Game, the story and the trial gate: the screen that follows. */
    int pastTheStory() {
        key(FIRE);
        waitForScreen(20);
        key(FIRE);
        waitFor(() -> GenghisKhan_N60.screen == 3 || GenghisKhan_N60.screen == 7777);
        return GenghisKhan_N60.screen;
    }

    /** Plays through the story, the trial gate and the level choice into a stage's intro. */
    Phone intoStage(int level) {
        assertEquals(3, pastTheStory());
        run(() -> midlet.menuCanvas.choiceLimit = Math.max(midlet.menuCanvas.choiceLimit, level - 1));
        for (int i = 1; i < level; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitFor(() -> shown() == midlet.gameCanvas && midlet.gameCanvas.stage == level);
        return this;
    }

    /** As intoStage, then fire ends the intro. */
    Phone playing(int level) {
        intoStage(level);
        key(FIRE);
        waitFor(() -> midlet.gameCanvas.frameCount > 0);
        return this;
    }

    /** From a stage, opens the pause menu and chooses an item. */
    void pauseMenu(int item) {
        key(STAR);
        waitForScreen(100);
        for (int i = 0; i < item; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Lets the stage's time run out with this many kills, and waits for the score popup. */
    void timeOut(int kills) {
        run(() -> {
            midlet.gameCanvas.killCount = kills;
            midlet.gameCanvas.timeLeft = 1;
        });
        waitFor(() -> midlet.gameCanvas.state == 1);
    }

    Displayable shown() {
        return midlet.display.getCurrent();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void press(int code) {
        display().keyPressed(code);
    }

    void release(int code) {
        display().keyReleased(code);
    }

    void key(int code) {
        press(code);
        release(code);
        run(() -> { });
    }

    void command(Displayable on, Command command) {
        waitFor(() -> shown() == on);
        display().commandAction(command, on);
    }

    /** Waits for an alert, dismisses it and returns what it said. */
    String dismissAlert() {
        waitFor(() -> shown() instanceof Alert);
        Alert alert = (Alert) shown();
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /** Runs code on the event thread, between key presses and paints, and waits for it. */
    void run(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stuck", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Paints the shown canvas into an image, on the event thread, and returns its pixels. */
    int[] paint() {
        int[][] pixels = new int[1][];
        run(() -> pixels[0] = frame());
        return pixels[0];
    }

    /** Paints the shown canvas into an image and returns its pixels, 0xRRGGBB; on the event thread only. */
    int[] frame() {
        int[] pixels = new int[176 * 220];
        Image image = Image.createImage(176, 220);
        if (shown() == midlet.menuCanvas) {
            midlet.menuCanvas.paint(image.getGraphics());
        } else {
            midlet.gameCanvas.paint(image.getGraphics());
        }
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    static int at(int[] pixels, int x, int y) {
        return pixels[y * 176 + x];
    }

    /** The leftmost and rightmost x of a colour in rows top to bottom; {176, -1} where it is absent. */
    static int[] extent(int[] pixels, int top, int bottom, int colour) {
        int[] extent = {176, -1};
        for (int y = top; y <= bottom; y++) {
            for (int x = 0; x < 176; x++) {
                if (at(pixels, x, y) == colour) {
                    extent[0] = Math.min(extent[0], x);
                    extent[1] = Math.max(extent[1], x);
                }
            }
        }
        return extent;
    }

    void waitForScreen(int screen) {
        waitFor(() -> GenghisKhan_N60.screen == screen);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in servers on the .jad's port, for one test. */
    static final class Servers extends org.junit.rules.ExternalResource {
        StandInServers server;

        @Override
        protected void before() throws Exception {
            server = new StandInServers(8765);
        }

        @Override
        protected void after() {
            if (server != null) {
                stop();
            }
        }

        void stop() {
            server.stop();
            server = null;
        }
    }
}
