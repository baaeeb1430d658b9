/*
 * Starts the game once in a headless MicroEmulator and drives it through its own event queue.
 * JUnit's name order runs t01 to t13 in sequence, and each test after t01 begins at the main menu
 * where the one before left it. waitFor polls fields that the game's threads change. The record
 * store carries the top five across tests and across the restart in t13.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Drives the MIDlet as the emulator runs it, one test a job, in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LavalavaTest {
    /**
     * UP and DOWN are the raw codes the menus take as up and down. FIVE selects; STAR and POUND
     * answer Yes and No on the submit prompt, and in play they open the pause menu and hold.
     */
    static final int UP = -1, DOWN = -2, FIVE = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;
    static LAVALAVA_N60 m;
    static DisplayAccess da;
    static int port;
    static long started;

    @BeforeClass
    public static void start() throws Exception {
        // Binds port 0 to get a free port, then frees it for the score server in t12; Score-URL
        // goes into the JAD because b and d read it from the application properties.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        File jad = File.createTempFile("lavalava", ".jad");
        jad.deleteOnExit();
        try (Writer w = new FileWriter(jad)) {
            w.write("Score-URL: http://localhost:" + port + "/scores\n");
        }
        started = System.currentTimeMillis();
        Headless.main(new String[]{"--propertiesjad", jad.getPath(), "--appclassloader", "system", "unnamed.LAVALAVA_N60"});
        // The MIDlet must already sit in a.g.a_3 when main returns.
        m = a.g.a_3;
        da = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
    }

    /** Presses the keys as the phone does, then waits until its event queue has handled them. */
    static void key(int... codes) throws InterruptedException {
        for (int code : codes) {
            da.keyPressed(code);
        }
        // callSerially runs after the events already queued, so the latch opens once the presses
        // are handled; 15 seconds without that fails the test.
        CountDownLatch handled = new CountDownLatch(1);
        m.display.callSerially(handled::countDown);
        assertTrue(handled.await(15, TimeUnit.SECONDS));
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Displayable current() {
        return m.display.getCurrent();
    }

    /** Paints the current canvas as the phone would; a throw in paint fails the test. */
    static void paint() {
        Graphics g = Image.createImage(176, 208).getGraphics();
        if (current() == m.menuCanvas) {
            m.menuCanvas.paint(g);
        } else {
            m.gameCanvas.paint(g);
        }
    }

    /** From the main menu, moves the highlight down to item and chooses it. */
    static void choose(int item) throws InterruptedException {
        // At most 7 presses of 8, one per menu item; if the index is never reached, 5 picks
        // whatever is highlighted.
        assertEquals("main menu", 1, LAVALAVA_N60.state);
        for (int i = 0; m.menuIndex != item && i < 7; i++) {
            key(Canvas.KEY_NUM8);
        }
        key(FIVE);
    }

    /** Start Game from the main menu, through the storyline page, into play. */
    static void play() throws InterruptedException {
        choose(0);
        // Phase -1 is the storyline page; 5 leaves it, and phase 0 with bombs set means play runs.
        waitFor("storyline", () -> current() == m.gameCanvas && m.phase == -1);
        key(FIVE);
        waitFor("play", () -> m.phase == 0 && m.bombs != null);
    }

    /** Holds play, sets the level score and puts the clock on its last unit, goes on. */
    static void endLevel(int levelScore) throws InterruptedException {
        // While held, the clock is set to 1 so the level ends at the next tick with this score:
        // 100 reaches GREAT EFFORT in t09, and 99 gives GAME OVER in t10.
        key(POUND);
        Thread.sleep(150);
        m.levelScore = levelScore;
        m.timeLeft = 1;
        key(POUND);
    }

    /** From a GAME OVER or Game Complete screen: 5, Yes or No, the name, OK. */
    static void submit(boolean yes, String name) throws InterruptedException {
        // 5 brings the yes/no prompt of phase 2; only Yes leads to the score being posted.
        key(FIVE);
        assertEquals(2, m.phase);
        key(yes ? STAR : POUND);
        waitFor("name entry", () -> current() instanceof b);
        b entry = (b) current();
        // commandAction is called directly in place of pressing OK.
        entry.setString(name);
        entry.commandAction(null, entry);
        assertEquals(1, LAVALAVA_N60.state);
        waitFor("main menu", () -> current() == m.menuCanvas);
    }

    /** Plays a game to GAME OVER with these scores and submits it. */
    static void lose(int levelScore, int totalScore, boolean yes, String name) throws InterruptedException {
        play();
        // This becomes the submitted score, so lose(0, 120, ...) ranks 120, as t11 checks.
        m.totalScore = totalScore;
        endLevel(levelScore);
        waitFor("GAME OVER", () -> m.phase == 1);
        paint();
        submit(yes, name);
    }

    @Test
    public void t01_loadingIntroAndMenu() throws Exception {
        // State 0 is the intro, reached only after the loading bar.
        waitFor("intro", () -> LAVALAVA_N60.state == 0);
        assertTrue("loading bar took about 3 s", System.currentTimeMillis() - started > 2500);
        waitFor("falling bombs and ash", () -> m.bombs[0] != null && m.bombs[0].y > 10 && m.smokes[0] != null);
        paint();
        key(FIVE);
        assertEquals(1, LAVALAVA_N60.state);
        paint();
    }

    @Test
    public void t02_menuWrapsAndBack() throws Exception {
        // Seven items, 0 to 6: UP wraps from 0 to 6 and DOWN back, and 8 and 2 move like DOWN and
        // UP, so 8, 8, 2 ends on 1.
        assertEquals(0, m.menuIndex);
        key(UP);
        assertEquals(6, m.menuIndex);
        key(DOWN);
        assertEquals(0, m.menuIndex);
        key(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2);
        assertEquals(1, m.menuIndex);
        key(FIVE, POUND);
        assertEquals(1, LAVALAVA_N60.state);
    }

    @Test
    public void t03_instructions() throws Exception {
        choose(1);
        assertEquals(11, LAVALAVA_N60.state);
        paint();
        key(POUND);
    }

    @Test
    public void t04_soundLabelSwaps() throws Exception {
        choose(2);
        assertEquals("Sound Off", m.menuCanvas.items[2]);
        key(FIVE);
        assertEquals("Sound On", m.menuCanvas.items[2]);
    }

    @Test
    public void t05_about() throws Exception {
        choose(5);
        assertEquals(15, LAVALAVA_N60.state);
        paint();
        key(FIVE);
        assertEquals(1, LAVALAVA_N60.state);
    }

    @Test
    public void t06_topScoreOnFreshInstall() throws Exception {
        choose(3);
        // State 13 lists the top five; with no saved table, the fifth name is empty.
        assertEquals(13, LAVALAVA_N60.state);
        paint();
        assertEquals("", m.topNames[4]);
        key(POUND);
    }

    @Test
    public void t07_playDigitsBurnsAndClock() throws Exception {
        play();
        assertEquals(1, m.level);
        // A bomb landing in column 1 burns its top piece, and the count drops from a new game's 3
        // to 2.
        m.bombs[14] = m.new Bomb(0, 100, 0, 9);
        waitFor("bomb landing", () -> m.bombs[14] == null);
        assertTrue("top piece of column 1 burns", m.slots[0].burning);
        assertEquals(2, m.columnCount[0]);

        // Pressing 7 destroys only the lower bomb, slot 13, and adds 50 / 10 + 5 = 10, where 50 is
        // that bomb's second constructor argument.
        m.bombs[12] = m.new Bomb(5, 30, 0, 7);
        m.bombs[13] = m.new Bomb(6, 50, 0, 7);
        int before = m.levelScore;
        key(Canvas.KEY_NUM7);
        assertNull("the lowest 7 is destroyed", m.bombs[13]);
        assertTrue(m.bombs[12] != null);
        assertEquals(before + 50 / 10 + 5, m.levelScore);
        // Cleared so it cannot land in a later test.
        m.bombs[12] = null;
        waitFor("the clock", () -> m.timeLeft < 58);
    }

    @Test
    public void t08_pauseAndPauseMenu() throws Exception {
        key(POUND);
        int frame = m.frame;
        Thread.sleep(300);
        assertEquals("held", frame, m.frame);
        paint();
        key(POUND);
        waitFor("play goes on", () -> m.frame > frame);

        // The pause menu is state 99 on the menu canvas. Its first item resumes the same held
        // level with t07's burn, the second starts level 1 with all 3 pieces, and the third
        // returns to the main menu.
        key(STAR);
        waitFor("pause menu", () -> LAVALAVA_N60.state == 99 && current() == m.menuCanvas);
        key(FIVE);
        waitFor("continue", () -> current() == m.gameCanvas && m.phase == 0 && !m.interrupted);
        assertTrue("the same level, held", m.started && m.held && m.columnCount[0] < 3);
        key(POUND);

        key(STAR);
        waitFor("pause menu", () -> LAVALAVA_N60.state == 99);
        key(DOWN, FIVE);
        waitFor("new game", () -> current() == m.gameCanvas && m.phase == -1 && m.level == 1);
        key(FIVE);
        waitFor("play", () -> m.phase == 0);
        assertEquals(3, m.columnCount[0]);

        key(STAR);
        waitFor("pause menu", () -> LAVALAVA_N60.state == 99);
        key(DOWN, DOWN, FIVE);
        assertEquals(1, LAVALAVA_N60.state);
    }

    @Test
    public void t09_levelsToGameComplete() throws Exception {
        play();
        // Each of the sixteen sub-levels ends in GREAT EFFORT, and every fourth also shows the
        // next level's storyline. The last one ends in Game Complete, which leads to the same
        // prompt.
        for (int level = 1; level <= 4; level++) {
            for (int sub = 1; sub <= 4; sub++) {
                assertEquals(level, m.level);
                assertEquals(sub, m.subLevel);
                endLevel(100);
                if (level == 4 && sub == 4) {
                    waitFor("Game Complete", () -> m.phase == -30);
                    paint();
                    break;
                }
                waitFor("GREAT EFFORT", () -> m.phase == -20);
                paint();
                key(FIVE);
                if (sub == 4) {
                    assertEquals("next level's storyline", -1, m.phase);
                    paint();
                    key(FIVE);
                }
                waitFor("next sub-level", () -> m.phase == 0);
            }
        }
        submit(false, "none");
    }

    @Test
    public void t10_gameOverByScoreAndByBurns() throws Exception {
        lose(99, 0, false, "low");

        play();
        assertEquals("Start Game after a game that reached level 4", 1, m.level);
        key(POUND);
        // Set while held, 30 hits end the game by burns.
        m.hits = 30;
        key(POUND);
        waitFor("GAME OVER", () -> m.phase == 1);
        submit(false, "burnt");
    }

    @Test
    public void t11_topFiveStoredAndRanked() throws Exception {
        // Posted with Yes, but nothing listens on the port yet, so the post fails only on its own
        // thread.
        lose(0, 120, true, "Ann Lee");
        assertEquals("Ann Lee", m.topNames[0]);
        assertEquals(120, m.topScores[0]);
        choose(3);
        paint();
        key(POUND);

        m.topNames = new String[]{"A", "B", "C", "D", "E"};
        m.topScores = new int[]{500, 400, 300, 200, 100};
        // These instances carry empty names. 250 ranks fourth and pushes D to fifth, while 100
        // beats no entry and stays out.
        new b(false, 250, m).commandAction(null, null);
        new b(false, 100, m).commandAction(null, null);
        assertEquals("C", m.topNames[2]);
        assertEquals("new", "", m.topNames[3]);
        assertEquals(250, m.topScores[3]);
        assertEquals("D", m.topNames[4]);

        // The arrays and a_8 are emptied, so only the saved record can restore them.
        m.topNames = new String[5];
        m.topScores = new int[5];
        b.a_8 = null;
        b.a_4();
        Method load = LAVALAVA_N60.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        load.invoke(m);
        assertEquals("D", m.topNames[4]);
        assertEquals(250, m.topScores[3]);
        assertEquals(500, m.topScores[0]);
        assertEquals("", m.record1);
    }

    /**
     * Form.append of a String adds a StringItem, so these texts joined give the form's content.
     */
    static String listed(d scorecard) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < scorecard.size(); i++) {
            text.append(((StringItem) scorecard.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void t12_globalScorecard() throws Exception {
        // State 14 leads to the form; with no server yet, the fetch fails and the error line
        // shows.
        choose(4);
        assertEquals(14, LAVALAVA_N60.state);
        paint();
        key(FIVE);
        waitFor("scorecard", () -> current() == m.scorecard);
        waitFor("no server", () -> listed(m.scorecard).indexOf("can't be reached") >= 0);
        m.scorecard.commandAction(null, null);
        waitFor("back", () -> current() == m.menuCanvas);
        key(POUND);

        // Runs the single-file ScoreServer on the JAD's port; its first printed line comes after
        // start, so readLine waits until it listens.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/scoreserver/ScoreServer.java", "" + port).redirectErrorStream(true).start();
        try {
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            lose(0, 30, true, "Bo Smith");
            lose(0, 70, false, "Cy");
            choose(4);
            key(FIVE);
            waitFor("the table", () -> listed(m.scorecard).indexOf("Bo Smith 30") >= 0);
            assertEquals(-1, listed(m.scorecard).indexOf("Cy"));
            m.scorecard.commandAction(null, null);
            waitFor("back", () -> current() == m.menuCanvas);
            key(POUND);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void t13_exitFromPauseMenuAndStartAgain() throws Exception {
        // The parentheses are table delimiters, so the name is saved as "Jo Kim".
        lose(0, 900, false, "Jo (Kim)");
        String[] names = m.topNames.clone();
        int[] scores = m.topScores.clone();
        play();
        key(STAR);
        waitFor("pause menu", () -> LAVALAVA_N60.state == 99);
        // UP from the first pause item wraps to the last, which ends the MIDlet. The press skips
        // key(), whose wait goes through the ending MIDlet's display.
        key(UP);
        da.keyPressed(FIVE);
        waitFor("the phone's launcher", () -> {
            MIDlet shown = MIDletBridge.getCurrentMIDlet();
            return shown instanceof Launcher && MIDletBridge.getMIDletContext(shown) != null
                    && MIDletBridge.getMIDletAccess(shown).getDisplayAccess() != null
                    && MIDletBridge.getMIDletAccess(shown).getDisplayAccess().getCurrent() != null;
        });
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(m));

        // what the launcher's Start does
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("started again", () -> a.g.a_3 != null && a.g.a_3 != m && a.g.a_3.display != null);
        m = a.g.a_3;
        da = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        waitFor("intro", () -> LAVALAVA_N60.state == 0);
        key(FIVE);
        choose(3);
        paint();
        // Compared with the top five saved before the exit, read by the new instance.
        assertArrayEquals("the top five read back from the store", names, m.topNames);
        assertArrayEquals(scores, m.topScores);
    }
}
