import static org.junit.Assert.*;

import org.junit.Test;

public class StagesTest {
    @Test
    public void stageOneSightMovesWhileHeldFireKillsAndHealthAndTimeRunDown() throws Exception {
        Phone phone = Phone.atMainMenu().intoStage(1);
        BattleCanvas game = phone.midlet.gameCanvas;
        // The intro shows until fire.
        assertEquals(0x846a42, Phone.at(phone.paint(), 2, 110));
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> game.frameCount > 0);
        // The HUD text starts at its x, in the colour set before it: "killed:" at 12, in blue.
        assertEquals(12, Phone.extent(phone.paint(), 9, 20, 0x0000ff)[0], 2);

        int x = game.posX;
        phone.press(Phone.LEFT);
        Phone.waitFor(() -> game.posX <= x - 16);
        phone.release(Phone.LEFT);
        phone.run(() -> { });
        int stopped = game.posX;
        Phone.sleep(200);
        assertEquals(stopped, game.posX);
        phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.posY >= 192);
        Phone.sleep(100);
        phone.release(Phone.DOWN);
        assertTrue(game.posY < 200);

        phone.press(Phone.UP);
        Phone.waitFor(() -> game.posY <= 110);
        phone.release(Phone.UP);
        fireUntilAKill(phone);
        assertEquals(game.killCount, game.killTotal);
        Phone.waitFor(() -> game.timeLeft < 99 && game.damage > 0);
    }

    @Test
    public void stageTwoScrollsTheViewFireKillsAnArcherAndFiftyKillsUnlockStageThree() throws Exception {
        Phone phone = Phone.atMainMenu().playing(2);
        BattleCanvas game = phone.midlet.gameCanvas;
        // At the view's left end the sight holds x 88 while the view scrolls right, 8 px a frame,
        // until the archer at 116 is under it.
        phone.run(() -> {
            game.keyPressed(Phone.RIGHT);
            for (int frame = 1; frame <= 3; frame++) {
                phone.frame();
                assertEquals(8 * frame, game.scrollX);
            }
            game.keyReleased(Phone.RIGHT);
            phone.frame();
        });
        assertEquals(24, game.scrollX);
        assertEquals(88, game.posX);
        fireUntilAKill(phone);

        phone.timeOut(50);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> game.stage == 3);
        assertEquals(2, phone.midlet.menuCanvas.choiceLimit);
        assertEquals(50, game.level2Score);
    }

    /** Fires whenever the bow is ready until an enemy under the sight falls. */
    private static void fireUntilAKill(Phone phone) {
        BattleCanvas game = phone.midlet.gameCanvas;
        long end = System.currentTimeMillis() + 30000;
        while (game.killCount == 0) {
            assertTrue("no kill", System.currentTimeMillis() < end);
            if (game.shootState == 0) {
                phone.key(Phone.FIRE);
            }
            Phone.sleep(20);
        }
    }

    @Test
    public void timeOutShowsTheScorePopupAndFiftyKillsLeadOnAndStayUnlockedAfterARestart() throws Exception {
        Phone phone = Phone.atMainMenu().playing(1);
        BattleCanvas game = phone.midlet.gameCanvas;
        phone.timeOut(50);
        assertEquals(50, game.totalScore);
        assertEquals(0xe6d7aa, Phone.at(phone.paint(), 88, 30));
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> game.stage == 2 && game.state == 0);
        assertEquals(1, phone.midlet.menuCanvas.choiceLimit);
        assertEquals(0x846a42, Phone.at(phone.paint(), 2, 110));
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> game.frameCount > 0);

        phone = Phone.start();
        MainCanvas menu = phone.midlet.menuCanvas;
        assertEquals(1, menu.choiceLimit);
        assertEquals(3, phone.toMainMenu().pastTheStory());
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        assertEquals(0, menu.levelSelection);
        phone.key(Phone.UP);
        assertEquals(1, menu.levelSelection);
    }

    @Test
    public void healthGoneAndTooFewKillsReachTheirScreensThenTotalsAndTheSubmitPrompt() throws Exception {
        Phone phone = Phone.atMainMenu().playing(1);
        BattleCanvas game = phone.midlet.gameCanvas;
        MainCanvas menu = phone.midlet.menuCanvas;
        phone.run(() -> {
            game.killCount = 7;
            game.damage = 150;
        });
        phone.waitForScreen(9);
        assertEquals(0x961e1e, Phone.at(phone.paint(), 88, 50));
        assertEquals("Play Again", menu.mainMenuItems[0]);
        phone.key(Phone.FIRE);
        phone.waitForScreen(555);
        phone.key(Phone.FIRE);
        phone.waitForScreen(13);
        // No, with a score under all of the top five: back to the main menu.
        phone.run(() -> menu.scores = new int[] {90, 80, 70, 60, 50, 0});
        phone.key(Phone.HASH);
        phone.waitForScreen(2);
        assertEquals(7, menu.scores[5]);

        // Play Again resets the game; a time out with too few kills ends it.
        phone.key(Phone.FIRE);
        assertEquals(0, game.totalScore);
        assertEquals(0, game.killTotal);
        phone.waitForScreen(20);
        phone.key(Phone.FIRE);
        phone.waitForScreen(3);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.shown() == game);
        phone.key(Phone.FIRE);
        phone.timeOut(0);
        phone.key(Phone.FIRE);
        phone.waitForScreen(444);
        assertEquals(0x961e1e, Phone.at(phone.paint(), 88, 50));
        phone.key(Phone.FIRE);
        phone.waitForScreen(13);
    }

    /** Angle and power that bring the flag down, for each wind from -3 to 3. */
    private static final int[][] FLAG_SHOTS = {{33, 27}, {33, 26}, {42, 24}, {45, 23}, {48, 21}, {51, 20}, {57, 19}};

    @Test
    public void stageThreeGaugesSetTheShotTheEnemyAnswersAndTheFlagWinsTheGame() throws Exception {
        Phone phone = Phone.atMainMenu().playing(3);
        BattleCanvas game = phone.midlet.gameCanvas;
        assertTrue(Math.abs(game.windSign) <= 3);
        // A short shot: it flies, lands, and the enemy's turn follows.
        aim(phone, 12, 10);
        Phone.waitFor(() -> game.enemyTurn);
        Phone.waitFor(() -> !game.enemyTurn && game.stepIndex == 0);

        for (int attempt = 0; game.state == 0; attempt++) {
            assertTrue("the flag stands", attempt < 3);
            int[] shot = FLAG_SHOTS[game.windSign + 3];
            aim(phone, shot[0], shot[1]);
            if (attempt == 0) {
                // Paused in flight, the shot holds still and the turn stays.
                phone.key(Phone.HASH);
                Phone.sleep(50);
                int[] held = {game.posX, game.posY, game.scrollX};
                Phone.sleep(200);
                assertArrayEquals(held, new int[] {game.posX, game.posY, game.scrollX});
                phone.key(Phone.HASH);
            }
            Phone.waitFor(() -> game.state == 1 || game.enemyTurn);
            Phone.waitFor(() -> game.state == 1 || !game.enemyTurn && game.stepIndex == 0);
        }
        assertTrue(game.level3Score >= 50);
        assertEquals(game.level3Score, game.totalScore);
        phone.key(Phone.FIRE);
        phone.waitForScreen(10);
        assertEquals(0xc8a028, Phone.at(phone.paint(), 88, 50));
        phone.key(Phone.FIRE);
        phone.waitForScreen(13);
    }

    /**
     * Watches the gauges frame by frame and presses fire as the angle, then the power, comes to
     * the wanted value; then checks that the shot leaves with them.
     */
    private static void aim(Phone phone, int angle, int power) {
        BattleCanvas game = phone.midlet.gameCanvas;
        phone.run(() -> {
            sweepTo(phone, 6, 1, angle);
            game.keyPressed(Phone.FIRE);
            int[] frame = phone.frame();
            assertEquals(angle, gauge(frame, 6, 1));
            assertEquals(angle, gauge(phone.frame(), 6, 1));
            sweepTo(phone, 14, 5, power - 10);
            game.keyPressed(Phone.FIRE);
        });
        Phone.waitFor(() -> game.scrollX > 0 || game.posX != 15);
        assertEquals(power - 10, gauge(phone.paint(), 14, 5));
    }

    /** Paints until the gauge in row y, in steps of scale px, will show value on the next frame. */
    private static void sweepTo(Phone phone, int y, int scale, int value) {
        int before = gauge(phone.frame(), y, scale);
        for (int frames = 0; frames < 200; frames++) {
            int now = gauge(phone.frame(), y, scale);
            if (2 * now - before == value) {
                return;
            }
            before = now;
        }
        fail("the gauge never came to " + value);
    }

    /** The blue marker's place on a gauge bar, which starts at x 35. */
    private static int gauge(int[] frame, int y, int scale) {
        for (int x = 35; x < 130; x++) {
            if (Phone.at(frame, x, y) == 0x0000ff) {
                return (x - 35) / scale;
            }
        }
        return -1;
    }
}
