/*
 * Plays a stage-1 game to a total of 7 and checks how the name entry ranks it in the top-five
 * table, how a submitted score and the global scorecard are read from the score server, and what
 * happens with no server and with a scorecard's tail after '$'.
 */
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

public class ScoresTest {
    @Rule
    public final Phone.Servers servers = new Phone.Servers();

    /** A stage-1 game that ends with a total of 7, on the submit prompt. */
    private static Phone atSubmitPrompt() throws Exception {
        Phone phone = Phone.atMainMenu().playing(1);
        // Seven kills with timeLeft set to 1 end the stage; two fires then pass screen 444 to the
        // submit prompt, screen 13.
        phone.timeOut(7);
        phone.key(Phone.FIRE);
        phone.waitForScreen(444);
        phone.key(Phone.FIRE);
        phone.waitForScreen(13);
        return phone;
    }

    @Test
    public void aScoreEnteredUnderANameTakesItsRankAndTopScoreShowsTheTable() throws Exception {
        Phone phone = atSubmitPrompt();
        MainCanvas menu = phone.midlet.menuCanvas;
        // A score equal to one in the table reaches it, ahead of the equal ones.
        phone.run(() -> menu.scores = new int[] {20, 10, 7, 7, 7, 0});
        // # declines to submit, so NameEntry shows the Top Score screen instead of the upload
        // form.
        phone.key(Phone.HASH);
        NameEntry entry = phone.midlet.scoreEntry;
        Phone.waitFor(() -> phone.shown() == entry);
        entry.setString("ANN");
        phone.command(entry, entry.ok);
        phone.waitForScreen(23);
        Phone.waitFor(() -> phone.shown() == menu);
        // Traced through NameEntry: 7 is below 20 and 10 but reaches the 7 at place 2, so places 2
        // and 3 move down to 3 and 4, the old fifth 7 drops out, and the sixth place holds the
        // latest game's 7.
        assertArrayEquals(new int[] {20, 10, 7, 7, 7, 7}, menu.scores);
        assertEquals("ANN", menu.playerNames[2]);
        // The name that stood fourth moves to fifth.
        assertEquals("D", menu.playerNames[4]);
        phone.paint();
    }

    @Test
    public void yesSendsTheNameAndScoreAndTheServersScorecardIsShown() throws Exception {
        servers.server.scores.add(new String[] {"ANNA", "99"});
        Phone phone = atSubmitPrompt();
        MainCanvas menu = phone.midlet.menuCanvas;
        // * chooses to submit, so OK on the name goes on to the upload form.
        phone.key(Phone.STAR);
        NameEntry entry = phone.midlet.scoreEntry;
        Phone.waitFor(() -> phone.shown() == entry);
        entry.setString("BOB");
        phone.command(entry, entry.ok);
        ScoreForm upload = phone.midlet.scoreUploadForm;
        phone.command(upload, upload.ok);
        phone.waitForScreen(23);
        assertEquals("BOB", servers.server.scores.get(1)[0]);
        // The server's scorecard replaces the table; unfilled places read '-' and 0.
        assertArrayEquals(new String[] {"ANNA", "BOB", "-", "-", "-", "-"}, menu.playerNames);
        assertArrayEquals(new int[] {99, 7, 0, 0, 0, 0}, menu.scores);
    }

    @Test
    public void globalScorecardReadsTheServersEntriesAndWithoutAServerSaysSo() throws Exception {
        for (int i = 1; i <= 7; i++) {
            servers.server.scores.add(new String[] {"P" + i, String.valueOf(100 - i)});
        }
        Phone phone = Phone.atMainMenu();
        MainCanvas menu = phone.midlet.menuCanvas;
        openGlobalScorecard(phone);
        phone.waitForScreen(23);
        // Of the server's seven entries, only the first six fill the table.
        assertArrayEquals(new String[] {"P1", "P2", "P3", "P4", "P5", "P6"}, menu.playerNames);
        assertArrayEquals(new int[] {99, 98, 97, 96, 95, 94}, menu.scores);

        // With the server stopped, fire leaves the Top Score screen; the fetch then fails, so
        // ScoreForm returns to screen 2 behind an alert.
        servers.stop();
        phone.key(Phone.FIRE);
        phone.waitForScreen(2);
        openGlobalScorecard(phone);
        assertEquals("The score server did not answer.", phone.dismissAlert());
        Phone.waitFor(() -> phone.shown() == menu);
        assertEquals(2, GenghisKhan_N60.screen);
    }

    @Test
    public void whatAScorecardHoldsAfterItsDollarIsKeptInTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu();
        // loadScores is called directly, without a server, to check the parsing alone.
        phone.midlet.menuCanvas.loadScores("a@6/b*5~c^4(d)3!e#2%f&1$news");
        assertEquals("news", phone.midlet.extraData);
        assertEquals(1, phone.midlet.menuCanvas.scores[5]);
    }

    private static void openGlobalScorecard(Phone phone) {
        phone.run(() -> phone.midlet.menuCanvas.mainMenuSelection = 4);
        phone.key(Phone.FIRE);
        phone.waitForScreen(24);
        phone.key(Phone.STAR);
        ScoreForm global = phone.midlet.globalScoreForm;
        // Item 4 opens screen 24, where * gives the form that fetches the scorecard instead of
        // sending a score.
        assertEquals(1, global.requestType);
        phone.command(global, global.ok);
    }
}
