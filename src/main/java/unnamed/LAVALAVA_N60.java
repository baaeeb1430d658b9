/*
 * Runs a falling-bomb arcade game on a fixed 176 by 208 screen. A background thread ticks about
 * every 100 ms, moving bombs and ash in updateState and repainting one of two full-screen
 * canvases, while key presses on those canvases change the shared fields state, phase, mode, held
 * and started. The menu canvas draws according to state: loading bar, intro, main and pause menus,
 * info pages and the top five. The game canvas draws according to phase: storyline, level loading,
 * play, results and score submission. A run enters play through STATE_LOAD_GAME, which picks the
 * phase and passes the game canvas to a.g.a; pausing goes back through STATE_PAUSE_LOADING with
 * interrupted set, so the level resumes where it stopped.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all game state as public fields shared by the two inner canvases and the tick thread. The
 * canvases reach these fields through their outer reference, and updateState locks this object
 * while it moves bombs.
 */
public class LAVALAVA_N60 extends MIDlet implements Runnable {

    /**
     * Fetched once in showDisplay. initGame sets it to null, so the first showDisplay call always
     * fetches it and passes the menu canvas to a.g.a.
     */
    public Display display;
    public MenuCanvas menuCanvas;
    public GameCanvas gameCanvas;
    /**
     * Built in initGame with this instance. Selecting on the STATE_SCORECARD page passes it to
     * a.g.a and then calls its a().
     */
    public d scorecard;
    /**
     * STATE_ values serve state (menu screens), PHASE_ values serve phase (the game screen), and
     * STATE_INTRO, STATE_MENU and MODE_GAME serve mode (the run loop: -1 loading, 0 intro, 1 menu
     * with no ticks, 2 game). Values repeat across the three fields.
     */
    private static final int STATE_INTRO = 0,
            MODE_GAME = 2,
            STATE_PAUSE_LOADING = 999,
            STATE_MENU = 1,
            PHASE_LOADING = -10,
            PHASE_CLEARED = -20,
            PHASE_COMPLETE = -30,
            PHASE_GAME_OVER = 1,
            PHASE_SUBMIT = 2,
            STATE_LOAD_GAME = 888,
            STATE_PAUSE = 99,
            STATE_TOP_SCORE = 13,
            STATE_INSTRUCTION = 11,
            STATE_ABOUT = 15,
            STATE_SCORECARD = 14;
    /**
     * Menu screen selector read by MenuCanvas.paint and keyPressed. It is static and is also
     * written from GameCanvas when the pause key is pressed.
     */
    public static int state;

    /**
     * Builds fonts, the intro column tables, the entity arrays and both canvases, loads the intro
     * and menu images, and then starts the tick thread. Everything the thread reads on a tick
     * (bombs, smokes, columnCount and the images) is set before thread.start. This order matters
     * because, when showDisplay calls this method, mode still holds its default 0, so the first
     * ticks can run the intro update and repaint the menu canvas before showDisplay sets mode to
     * -1.
     */
    public void initGame() {
        display = null;
        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Intro columns: eight x positions, and columnCount has length 8, so spawnBomb picks
        // columns 0 to 7. The setupLevel methods later replace all three arrays with longer
        // per-level tables.
        columnX = new int[]{2, 24, 45, 81, 96, 113, 135, 151};
        columnCount = new int[]{3, 3, 3, 3, 3, 3, 4, 4};
        columnY = new int[]{117, 116, 117, 156, 157, 157, 136, 136};
        frame = 0;
        // Fifteen entries each. A null entry is free, and the spawn methods fill the first free
        // one.
        bombs = new Bomb[15];
        smokes = new Smoke[15];
        random = new Random();
        interrupted = false;
        level = 1;
        subLevel = 1;
        // The screen size is fixed here and used for all layout instead of being read from the
        // canvas.
        screenWidth = 176;
        screenHeight = 208;
        // The five empty names and zero scores stay on the top five page when loadRecords finds no
        // stored text.
        topNames = new String[]{"", "", "", "", ""};
        topScores = new int[5];

        menuCanvas = new MenuCanvas();

        gameCanvas = new GameCanvas();

        scorecard = new d(this);

        // Call for image loading
        menuCanvas.loadMenuImages();
        // Both loaders run before the thread starts, because the intro paint draws bombImages and
        // smokeImages from its first frame.
        menuCanvas.loadIntroImages();

        // start the game loop and read the stored records
        thread = new Thread(this);
        thread.start();
        // The thread is already running while the records are read, so the first loading frames
        // can be drawn before the top five table is filled.
        loadRecords();

    }

    /**
     * Draws every screen outside play and handles its keys. Its behavior is chosen by the static
     * state, and it shares outer.menuIndex between the main menu and the pause menu.
     */
    public class MenuCanvas extends FullCanvas {
        private final LAVALAVA_N60 outer;
        /**
         * The order must match the menuIndex cases in handleSelect. Index 2 is the sound label,
         * which handleSelect switches between its two texts.
         */
        public String[] items = {"Start Game", "Instructions", "Sound On",
            "Top Score", "Global Scorecard", "About Examplesoft", "Exit"};
        /**
         * The order must match the STATE_PAUSE cases in handleSelect: 0 continue, 1 new game, 2
         * main menu, 3 exit.
         */
        public String[] subItems = {"Continue", "New Game", "Main Menu", "Exit"};

        {
            outer = LAVALAVA_N60.this;
        }

        /**
         * Each case redraws the whole screen. Some cases also move the flow forward, so a repaint
         * is what advances the loading bar and carries out the game load and the pause load.
         */
        public final void paint(Graphics g) {
            switch (state) {

                // The bar grows 4 px per paint, and in mode -1 the run loop repaints about every
                // 100 ms. After 31 paints frame reaches 124, passes 120, and the intro starts. The
                // last width drawn is 120, so the red fill stays inside the 122 px outline.
                case -1: // loading
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.loadingImage, outer.screenWidth / 2, outer.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

                    g.setColor(0, 0, 0);
                    g.drawRect(28, 189, 122, 9);
                    g.setColor(255, 0, 0);
                    g.fillRect(29, 190, outer.frame, 8);
                    outer.frame = outer.frame + 4;
                    if (outer.frame > 120) {
                        // Both mode and state become 0 here, so the tick thread starts the intro
                        // animation and this canvas draws the intro.
                        outer.mode = STATE_INTRO;
                        state = STATE_INTRO;
                        outer.frame = 0;
                    }
                    break;

                // Bombs and ash moved by updateState in mode 0 are drawn between the backdrop and
                // the title image, so the title covers them.
                case STATE_INTRO: // intro screen
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    outer.drawBombs(g);
                    outer.drawSmoke(g);
                    g.drawImage(outer.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The color is still black from the start of this case, so this draws a black
                    // strip 10 px high at y 190 behind the prompt icon.
                    g.fillRect(0, outer.screenHeight - 18, outer.screenWidth, 10);
                    g.drawImage(outer.pauseIcon, outer.screenWidth / 2, outer.screenHeight - 18, Graphics.TOP | Graphics.HCENTER);
                    break;

                case STATE_MENU: // main menu
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Button tops sit at screenHeight/6 + 15 + 21*i. With a 208 px screen the
                    // seven buttons run from y 49 to 175, and the labels sit 5 px lower. The
                    // selected row gets the highlighted button, its left edge image and white
                    // text.
                    for (int i = 0; i < items.length; i++) {
                        if (i == outer.menuIndex) {
                            g.drawImage(outer.selectedButton, outer.screenWidth / 2, outer.screenHeight / 6 + 15 + i * 21, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(outer.selectedButtonEdge, 10, outer.screenHeight / 6 + 15 + i * 21, Graphics.TOP | Graphics.LEFT);
                            g.setFont(outer.fontSmallBold);
                            g.setColor(255, 255, 255);
                        } else {
                            g.drawImage(outer.buttonImage, outer.screenWidth / 2, outer.screenHeight / 6 + 15 + i * 21, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(outer.fontSmallBold);
                            g.setColor(0, 0, 0);
                        }
                        g.drawString(items[i], outer.screenWidth / 2, outer.screenHeight / 6 + 20 + i * 21, Graphics.TOP | Graphics.HCENTER);

                    }
                    break;

                case STATE_PAUSE: // game paused menu
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Same layout as the main menu, with 25 px spacing, so the four pause entries
                    // sit at y 49, 74, 99 and 124.
                    for (int i = 0; i < subItems.length; i++) {
                        if (i == outer.menuIndex) {
                            g.drawImage(outer.selectedButton, outer.screenWidth / 2, outer.screenHeight / 6 + 15 + i * 25, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(outer.selectedButtonEdge, 10, outer.screenHeight / 6 + 15 + i * 25, Graphics.TOP | Graphics.LEFT);
                            g.setFont(outer.fontSmallBold);
                            g.setColor(255, 255, 255);
                        } else {
                            g.drawImage(outer.buttonImage, outer.screenWidth / 2, outer.screenHeight / 6 + 15 + i * 25, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(outer.fontSmallBold);
                            g.setColor(0, 0, 0);
                        }
                        g.drawString(subItems[i], outer.screenWidth / 2, outer.screenHeight / 6 + 20 + i * 25, Graphics.TOP | Graphics.HCENTER);
                    }

                    break;
                // All shared game images load inside this paint before the game canvas takes over.
                // loadImages overwrites the ten bombImages entries with the digit images.
                case STATE_LOAD_GAME:   // game loading
                    outer.drawLoading(g);
                    outer.gameCanvas.loadImages();

                    outer.mode = MODE_GAME;
                    outer.menuIndex = 0;
                    System.out.println("menu to game" + outer.interrupted);
                    // A fresh start clears score and sub-level and opens the storyline page (phase
                    // -1). Coming back from the pause menu with interrupted set goes through
                    // PHASE_LOADING, which reloads the level images and keeps the progress.
                    if (outer.interrupted == false) {
                        outer.resetLevel();
                        outer.phase = -1;
                    } else {
                        outer.phase = PHASE_LOADING;
                    }
                    // The phase is already chosen when the game canvas is passed to a.g.a.
                    a.g.a(outer.gameCanvas);
                    break;

                // Reached from the game canvas when its pause key is pressed. One paint draws the
                // loading strip, switches state to the pause menu and repaints to show it.
                case STATE_PAUSE_LOADING:
                    outer.drawLoading(g);
                    state = STATE_PAUSE;
                    this.repaint();
                    break;


                case STATE_INSTRUCTION:  // instructions screen
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontMediumBold);
                    g.drawString("Instruction", outer.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.setFont(outer.fontMedium);
                    outer.messages = new String[]{"Destroy the Lava Bombs", "by pressing the", "corresponding number on",
                        "your key pad. Save the", "buildings from damage", "within the time limit to", "move to the next level"};
                    // The seven instruction lines fit one page of seven, so drawMessages draws
                    // them all, starting at y 69 (208/2 - 35) with 13 px spacing.
                    outer.drawMessages(g, outer.messages, outer.screenWidth / 2, outer.screenHeight / 2 - 35, 7);
                    break;

                // Draws a bordered table: a red title band at y 45, a dark header band at 60, a
                // white body from 75 to 165 and a red footer, with a 2 px divider at x 93. Rows
                // sit at 82 + 17*i, so the five entries land at 82, 99, 116, 133 and 150. Names
                // are left-aligned at x 50 and scores right-aligned at x 132.
                case STATE_TOP_SCORE:  // TOP SCORE
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 0, 0);
                    g.fillRect(33, 45, 114, 15);
                    g.setColor(75, 68, 55);
                    g.fillRect(33, 60, 114, 15);
                    g.setColor(255, 255, 255);
                    g.fillRect(33, 75, 114, 90);
                    g.setColor(255, 0, 0);
                    g.fillRect(33, 165, 114, 15);
                    g.setColor(0, 0, 0);
                    g.drawRect(33, 45, 114, 135);
                    g.drawRect(32, 44, 116, 137);

                    g.fillRect(33, 60, 114, 2);
                    g.fillRect(33, 75, 114, 2);
                    g.fillRect(33, 165, 114, 2);
                    g.fillRect(93, 60, 2, 120);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontSmall);
                    for (int i = 0; i < 5; i++) {
                        g.drawString(outer.topScores[i] + "", 132, 82 + i * 17, Graphics.TOP | Graphics.RIGHT);
                    }
                    for (int i = 0; i < 5; i++) {
                        g.drawString(outer.topNames[i], 50, 82 + i * 17, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(255, 255, 255);
                    g.setFont(outer.fontSmallBold);
                    g.drawString("Name", 45, 64, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Score", 136, 64, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("TOP 5", outer.screenWidth / 2, 47, Graphics.TOP | Graphics.HCENTER);
                    break;

                case STATE_SCORECARD:  // GLOBAL SCORE
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontMediumBold);
                    g.drawString("Global Scorecard", outer.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.setFont(outer.fontMedium);
                    g.drawString("Retrieval of Global", outer.screenWidth / 2, outer.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Scorecard will depend on", outer.screenWidth / 2, outer.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("carrier networks", outer.screenWidth / 2, outer.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("and handset compatibility", outer.screenWidth / 2, outer.screenHeight / 2 + 15, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontMediumBold);
                    // The labels match keyPressed: -7 and # (Back, on the right) return to the
                    // main menu, and -6 and * (Continue, on the left) are select keys handled in
                    // handleSelect.
                    g.drawString("Back", outer.screenWidth - 4, outer.screenHeight - 20, Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Continue", 4, outer.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                    break;

                case STATE_ABOUT:  // ABOUT
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontMediumBold);
                    g.drawString("About Examplesoft", outer.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.setFont(outer.fontMedium);
                    g.drawString("Did you know that Fugu", outer.screenWidth / 2, outer.screenHeight / 2 - 50, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("is a fatal delicacy?", outer.screenWidth / 2, outer.screenHeight / 2 - 35, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Now experience the same", outer.screenWidth / 2, outer.screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("heart pounding but yet", outer.screenWidth / 2, outer.screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("deliciously prepared", outer.screenWidth / 2, outer.screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("menu of games @", outer.screenWidth / 2, outer.screenHeight / 2 + 25, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0, 102, 255);
                    g.drawString("www.examplesoft.example.", outer.screenWidth / 2, outer.screenHeight / 2 + 40, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.drawString("What r u waiting for?", outer.screenWidth / 2, outer.screenHeight / 2 + 55, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Get Hooked!", outer.screenWidth / 2, outer.screenHeight / 2 + 70, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
        }

        /**
         * -1, -2 and keypad 2 and 8 move the selection, but only in the two menus. Every key press
         * ends with a repaint, so the new state or selection is drawn at once.
         */
        public final void keyPressed(int keyCode) {
            switch (keyCode) {
                case -1:
                case Canvas.KEY_NUM2:
                    switch (state) {
                        case STATE_MENU:
                            // Moving up from 0 wraps to the last entry: 0 + 7 - 1 = 6 in the main
                            // menu, and 0 + 4 - 1 = 3 in the pause menu.
                            outer.menuIndex = (outer.menuIndex <= 0) ? outer.menuIndex + items.length - 1 : outer.menuIndex - 1;
                            break;
                        case STATE_PAUSE:
                            outer.menuIndex = (outer.menuIndex <= 0) ? outer.menuIndex + subItems.length - 1 : outer.menuIndex - 1;
                            break;
                    }
                    break;

                case -2:
                case Canvas.KEY_NUM8:
                    switch (state) {
                        case STATE_MENU:
                            // Moving down from the last entry wraps back to 0.
                            outer.menuIndex = (outer.menuIndex >= items.length - 1) ? 0 : outer.menuIndex + 1;
                            break;
                        case STATE_PAUSE:
                            outer.menuIndex = (outer.menuIndex >= subItems.length - 1) ? 0 : outer.menuIndex + 1;
                            break;
                    }
                    break;

                // -7 and # go to the main menu from any menu screen, including the intro and the
                // pause menu, and leave menuIndex as it is.
                case -7:
                case Canvas.KEY_POUND:
                    state = STATE_MENU;
                    break;

                // Four key codes count as select: -5, keypad 5, -6 and *.
                case -5:
                case Canvas.KEY_NUM5:
                case -6:
                case Canvas.KEY_STAR:
                    handleSelect();
                    break;
            }
            this.repaint();
        }

        /**
         * Acts on the current state, and in the two menus also on menuIndex. States with no case
         * here, such as loading or STATE_LOAD_GAME, ignore select.
         */
        private void handleSelect() {
            switch (state) {
                case STATE_INTRO:
                    state = STATE_MENU;
                    break;
                case STATE_MENU:
                    switch (outer.menuIndex) {
                        case 0: //new game
                            // A new game from the main menu clears interrupted, so STATE_LOAD_GAME
                            // calls resetLevel and opens the storyline page.
                            outer.interrupted = false;
                            state = STATE_LOAD_GAME;
                            break;
                        case 1: //instructions
                            state = STATE_INSTRUCTION;
                            break;
                        case 2: //sound
                            // Only the label text changes here. The two equals checks leave any
                            // other text as it is.
                            if (items[2].equals("Sound On")) {
                                items[2] = "Sound Off";
                            } else if (items[2].equals("Sound Off")) {
                                items[2] = "Sound On";
                            }
                            break;
                        case 3: //top 5
                            state = STATE_TOP_SCORE;
                            break;
                        case 4: // global scorecard
                            state = STATE_SCORECARD;
                            break;
                        case 5:
                            state = STATE_ABOUT;
                            break;
                        case 6:
                            outer.exit();
                            break;
                    }
                    break;
                // Instructions, About and Top Score fall through to the same return to the main
                // menu.
                case STATE_INSTRUCTION:

                case STATE_ABOUT:

                case STATE_TOP_SCORE:
                    state = STATE_MENU;
                    break;
                case STATE_SCORECARD:
                    System.out.println("asdasdasd");
                    // Selecting leaves state as it is, hands the display to scorecard and then
                    // calls it.
                    a.g.a(outer.scorecard);
                    outer.scorecard.a();
                    break;
                case STATE_PAUSE:
                    switch (outer.menuIndex) {
                        case 0:
                            // Continue keeps interrupted set, so STATE_LOAD_GAME resumes the
                            // current level instead of resetting it.
                            outer.menuIndex = 0;
                            state = STATE_LOAD_GAME;
                            break;
                        case 1:
                            // New game resets level and sub-level here; resetLevel in
                            // STATE_LOAD_GAME clears the rest.
                            outer.level = 1;
                            outer.subLevel = 1;
                            outer.interrupted = false;
                            outer.menuIndex = 0;
                            state = STATE_LOAD_GAME;
                            break;
                        case 2:
                            // Main Menu leaves interrupted set. Start Game clears it again, so
                            // choosing Start Game later does not resume the old level.
                            outer.menuIndex = 0;
                            state = STATE_MENU;
                            break;
                        case 3:
                            outer.exit();
                            break;
                    }
                    break;
            }
        }

        /**
         * All files load inside one try, so if one file fails the images after it stay unset;
         * entries of the newly created arrays stay null.
         */
        public final void loadIntroImages() {
            try {
                outer.loadingImage = Image.createImage("/loading.gif");
                outer.pauseIcon = Image.createImage("/p.png");
                outer.introImage = Image.createImage("/intro.png");
                outer.titleImage = Image.createImage("/intro_title.png");
                outer.bombImages = new Image[10];
                // Ten images, indexed by a bomb's digit 0 to 9 in drawBombs; the file number is
                // the index.
                for (int i = 0; i < 10; i++) {
                    outer.bombImages[i] = Image.createImage("/intro_i" + i + ".png");
                }
                // Two ash images, indexed by Smoke.image, which is always 0 or 1 from its rn1 % 2
                // source.
                outer.smokeImages = new Image[2];
                outer.smokeImages[0] = Image.createImage("/ash1.png");
                outer.smokeImages[1] = Image.createImage("/ash2.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        public final void loadMenuImages() {
            try {
                outer.titleImage = Image.createImage("/intro_title.png");
                outer.menuBackground = Image.createImage("/menubg.png");
                outer.buttonImage = Image.createImage("/btn0.png");
                outer.selectedButton = Image.createImage("/btn1.png");
                outer.selectedButtonEdge = Image.createImage("/btn1a.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Draws play and its surrounding pages according to outer.phase, and handles their keys. It
     * holds the per-level tables (setupLevel1 and setupLevel2) and the level art loaders
     * (loadLevel1 to loadLevel4), which PHASE_LOADING chooses by level.
     */
    public class GameCanvas extends FullCanvas {
        private final LAVALAVA_N60 outer;

        {
            outer = LAVALAVA_N60.this;
            // Construction happens once, in initGame, and starts phase and frame at 0.
            outer.phase = 0;
            outer.frame = 0;
        }

        public final void paint(Graphics g) {
            switch (outer.phase) {
                // The storyline page picks a title and text by level 1 to 4 and draws up to eight
                // lines per page from y 70. backgroundImage comes from loadImages in
                // STATE_LOAD_GAME.
                case -1: // Intro storyline page

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.backgroundImage, outer.screenWidth / 2, 22, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.setFont(outer.fontMediumBold);
                    switch (outer.level) {
                        case 1:
                            g.drawString("Mount Fuji,", outer.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("Japan", outer.screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            outer.messages = new String[]{"Fuji san, the most", "revered mountain in", "Japan has roared to",
                                "life. Destroy the lava", "bombs before they lay", "waste to the entire", "city"};
                            break;
                        case 2:
                            g.drawString("Mount Merapi,", outer.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("Indonesia", outer.screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            outer.messages = new String[]{"According to Javanese", "mythology, the volcano", "is the kingdom of",
                                "spirits who if angered", "rain hell on the villages.", "Placate the spirits",
                                "and save the village"};
                            break;
                        case 3:
                            g.drawString("Mount Kilamanjaro,", outer.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("Tanzania", outer.screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            outer.messages = new String[]{"The icecap atop the", "volcano has melted and",
                                "the animals are running", "to escape the heat.", "Destroy the lava bombs",
                                "before they cause more", "damage"};
                            break;
                        case 4:
                            g.drawString("Mount McKinley,", outer.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("USA", outer.screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            outer.messages = new String[]{"Global warming or", "global warning? The",
                                "spate of volcanic", "eruptions is a cause of", "concern, but first, ",
                                "save the city"};
                            break;
                    }

                    g.setFont(outer.fontSmall);
                    g.setColor(255, 255, 255);
                    outer.drawMessages(g, outer.messages, outer.screenWidth / 2, 70, 8);
                    g.drawImage(outer.pauseIcon, outer.screenWidth / 2, 190, Graphics.TOP | Graphics.HCENTER);
                    break;

                // Does the level work inside paint, then sets phase 0 and repaints, so the next
                // paint draws play.
                case PHASE_LOADING:  // level loading
                    System.out.println("interrupt:" + outer.interrupted);
                    outer.drawLoading(g);
                    if (outer.interrupted == false) {
                        // On sub-level 1 of a fresh level, started true and held false start play
                        // at once.
                        outer.started = true;
                        outer.held = false;
                        // Sub-level 1 builds fresh tables and loads the level art. Levels 1 and 4
                        // share the ten-column table and the 26-sprite set; levels 2 and 3 share
                        // the fifteen-column table and the 41-sprite set.
                        if (outer.subLevel == 1) {
                            switch (outer.level) {
                                case 1:
                                    this.setupLevel1();
                                    this.loadLevel1();
                                    break;
                                case 2:
                                    this.setupLevel2();
                                    this.loadLevel2();
                                    break;
                                case 3:
                                    this.setupLevel2();
                                    this.loadLevel3();
                                    break;
                                case 4:
                                    this.setupLevel1();
                                    this.loadLevel4();
                                    break;
                            }
                        } else {
                            // Later sub-levels restart only the timer, level score, bombs and
                            // frame. slots, columnY, columnCount, lastSlot and hits carry over, so
                            // damage from earlier sub-levels of the same level stays on screen and
                            // counts toward the 30-hit limit.
                            outer.timeLeft = 60;
                            outer.levelScore = 0;
                            outer.bombs = new Bomb[15];
                            outer.frame = 0;
                        }
                    } else {
                        // Returning from the pause menu reloads only this level's images. Timer,
                        // scores, bombs and tables keep their values, so play continues where it
                        // stopped.
                        switch (outer.level) {
                            case 1:
                                this.loadLevel1();
                                break;
                            case 2:
                                this.loadLevel2();
                                break;
                            case 3:
                                this.loadLevel3();
                                break;
                            case 4:
                                this.loadLevel4();
                                break;
                        }
                        // Cleared so that the next PHASE_LOADING, after a cleared sub-level, sets
                        // up normally instead of only reloading images.
                        outer.interrupted = false;
                    }
                    outer.phase = 0;
                    this.repaint();
                    break;

                case 0: // game screen
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.drawImage(outer.mountainImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // BURSTING VOLCANO !!!!
                    if (outer.frame % 10 < 5) {
                        switch (outer.level) {
                            case 1:
                                g.drawImage(outer.smokeImage, 95 - 28, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawImage(outer.smokeImage, 35 + 19, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawImage(outer.smokeImage, 30 + 20, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawImage(outer.smokeImage, -4, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }
                    // Buildings are drawn before bombs, so falling bombs appear in front of them.
                    outer.drawSprites(g); // buildings
                    outer.drawBombs(g); // bombs

                    // score
                    g.drawImage(outer.scoreIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(outer.timeIcon, outer.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                    // Score and time are each drawn twice, first in black 2 px right and 1 px down
                    // and then in white, which gives a shadow.
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontMediumBold);
                    g.drawString("" + outer.totalScore, 52, 4, Graphics.TOP | Graphics.LEFT);
                    // timeLeft drops by one for each bomb spawned, and play spawns at most one
                    // bomb every 5 ticks (about half a second). So timeLeft/2 reads roughly as
                    // seconds: 60 shows as 30 and counts down.
                    g.drawString("" + outer.timeLeft / 2, outer.screenWidth - 2, 4, Graphics.TOP | Graphics.RIGHT);
                    g.setColor(255, 255, 255);
                    g.drawString("" + outer.totalScore, 50, 3, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + outer.timeLeft / 2, outer.screenWidth - 4, 3, Graphics.TOP | Graphics.RIGHT);

                    // With started false the screen waits on the level banner; pressing 5 calls
                    // act, which starts play.
                    if (!outer.started && outer.held) {
                        g.drawString("level  " + outer.level + "--" + outer.subLevel, outer.screenWidth / 2, outer.screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
                    }
                    // started and held both true show PAUSED; # or -7 toggles held to go on.
                    if (outer.started == true && outer.held == true) {
                        g.setFont(outer.fontMediumBold);
                        g.setColor(255, 255, 255);
                        g.fillRect(0, outer.screenHeight / 2 - 10, outer.screenWidth, 20);
                        g.setColor(0, 0, 0);
                        g.drawString("PAUSED", outer.screenWidth / 2, outer.screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
                    }
                    // Background traffic moves left by a fixed step per tick and wraps. Level 1
                    // trains start at x 500, move 20 px per tick and repeat every 140 ticks
                    // (2800/20). Level 2's car moves 10 px and also repeats every 140 ticks. Level
                    // 3 moves a giraffe 5 px per tick and cycles its three images by frame % 3.
                    // Level 4's first car repeats every 80 ticks and the other two every 140.
                    switch (outer.level) {
                        case 1:
                            if ((500 - ((15 + 5) * outer.frame) % 2800) > -1 * 80 || (500 - ((15 + 5) * outer.frame) % 2800) < 180) {
                                g.drawImage(outer.train2, 500 - ((15 + 5) * outer.frame) % 2800, outer.screenHeight - 18, Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            if (((15 + 5) * outer.frame - 65) % 2800 > -1 * 80 || ((15 + 5) * outer.frame - 65) % 2800 < 180) {
                                g.drawImage(outer.train2, 500 - ((15 + 5) * outer.frame - 65) % 2800, outer.screenHeight - 18, Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            if (((15 + 5) * outer.frame + 55) % 2800 > -1 * 80 || ((15 + 5) * outer.frame + 55) % 2800 < 180) {
                                g.drawImage(outer.train1, 500 - ((15 + 5) * outer.frame + 55) % 2800, outer.screenHeight - 17, Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 2:
                            if ((320 - ((5 + 5) * outer.frame) % 1400) > -1 * 80 || (320 - ((5 + 5) * outer.frame) % 1400) < 180) {
                                g.drawImage(outer.car, 320 - ((5 + 5) * outer.frame) % 1400, outer.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 3:
                            g.drawImage(outer.giraffeImages[outer.frame % 3], 200 - (5 * outer.frame) % 700, outer.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        case 4:
                            g.drawImage(outer.level4Car3, 320 - ((5 + 5) * outer.frame) % 800, outer.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawImage(outer.level4Car2, 320 - ((5 + 5) * outer.frame + 56) % 1400, outer.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawImage(outer.level4Car1, 320 - ((5 + 5) * outer.frame + 120) % 1400, outer.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                    }
                    // Ash is drawn last so it floats over everything else.
                    outer.drawSmoke(g); // smoke on top
                    // When the timer reaches 0, level 4 sub-level 4 always ends the game as
                    // complete. Otherwise a level score under 100 means game over and 100 or more
                    // clears the sub-level: 99 points gives GAME OVER, 100 gives GREAT EFFORT.
                    if (outer.timeLeft == 0) {
                        if (outer.level == 4 && outer.subLevel == 4) {
                            outer.phase = PHASE_COMPLETE;
                        } else {
                            if (outer.levelScore < 100) {
                                outer.phase = PHASE_GAME_OVER;
                            } else {
                                outer.phase = PHASE_CLEARED;
                            }
                        }
                    }

                    // Thirty burnt pieces end the game. holdPlay sets held, which stops the
                    // ticks.
                    if (outer.hits == 30) {
                        outer.phase = PHASE_GAME_OVER;
                        outer.holdPlay();
                        outer.started = false;
                        this.repaint();
                    }
                    break;
                case PHASE_COMPLETE:
                    drawResult(g, 4);
                    break;
                case PHASE_GAME_OVER:
                    drawResult(g, 1);
                    break;
                case PHASE_CLEARED:
                    // holdPlay runs on every paint of this screen, so the ticks stay stopped
                    // while it shows.
                    outer.holdPlay();
                    if (outer.subLevel == 4) {
                        drawResult(g, 2);
                    } else {
                        drawResult(g, 2);
                    }
                    break;

                // Yes is drawn on the left and No on the right, matching the submit and decline
                // keys in keyPressed.
                case PHASE_SUBMIT:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
                    g.setColor(0, 0, 0);
                    g.setFont(outer.fontSmall);
                    g.drawString("Submit your score to", outer.screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("compete with gamers", outer.screenWidth / 2, 58, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("all round the globe.", outer.screenWidth / 2, 71, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("(This feature will", outer.screenWidth / 2, 84, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("depend on carrier", outer.screenWidth / 2, 97, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("networks and handest", outer.screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("compatibility. )", outer.screenWidth / 2, 123, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Yes", 5, 190, Graphics.TOP | Graphics.LEFT);
                    g.drawString("No", 174, 190, Graphics.TOP | Graphics.RIGHT);
                    break;
            }

        }

        /**
         * Shared result page: background image, level and total score at y 130 and 145, and the
         * prompt icon. Mode 1 adds the game over text, 2 the cleared text and 4 the completion
         * title; any other mode draws only the shared part.
         */
        private void drawResult(Graphics g, int mode) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, outer.screenWidth, outer.screenHeight);
            g.drawImage(outer.backgroundImage, outer.screenWidth / 2, 22, Graphics.TOP | Graphics.HCENTER);
            g.setFont(outer.fontSmall);
            g.setColor(255, 255, 255);
            g.drawString("Level Score : " + outer.levelScore, 48, 130, Graphics.TOP | Graphics.LEFT);
            g.drawString("Total Score : " + outer.totalScore, 48, 145, Graphics.TOP | Graphics.LEFT);
            g.drawImage(outer.pauseIcon, outer.screenWidth / 2, 190, Graphics.TOP | Graphics.HCENTER);
            switch (mode) {
                case 1:
                    g.setFont(outer.fontMediumBold);
                    g.drawString("GAME OVER", outer.screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(outer.fontSmall);
                    g.drawString("You did well, but it", outer.screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("wasn't enough", outer.screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.setFont(outer.fontMediumBold);
                    g.drawString("GREAT EFFORT", outer.screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(outer.fontSmall);
                    g.drawString("The fight with mother", outer.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("nature is a tough one.", outer.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Keep going", outer.screenWidth / 2, 98, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 4:
                    g.setFont(outer.fontMediumBold);
                    g.drawString("Game Complete", outer.screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
        }

        /**
         * Handles keys by phase and always repaints at the end. After the storyline page, that
         * repaint is what triggers the PHASE_LOADING work.
         */
        public final void keyPressed(int keyCode) {
            System.out.println("keyCode" + keyCode);
            switch (outer.phase) {
                case -1:
                    switch (keyCode) {
                        case -5:
                        case Canvas.KEY_NUM5:
                            // The level is loaded in the paint that follows this key's repaint.
                            outer.phase = PHASE_LOADING;
                            break;
                    }
                    break;
                case PHASE_GAME_OVER:
                case PHASE_COMPLETE:
                    switch (keyCode) {
                        case -5:
                        case Canvas.KEY_NUM5:
                            act();
                            break;

                    }
                    break;

                case PHASE_CLEARED: // next sub-level or level
                    switch (keyCode) {
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Sub-level 4 finishes the level, and the next level opens on its
                            // storyline page; otherwise the next sub-level loads. level stays at
                            // most 4 because level 4 sub-level 4 ends at PHASE_COMPLETE instead.
                            if (outer.subLevel == 4) {
                                outer.level++;
                                outer.subLevel = 1;
                                outer.phase = -1;
                            } else {
                                outer.subLevel++;
                                outer.phase = PHASE_LOADING;
                            }
                            break;
                    }
                    break;

                case PHASE_SUBMIT:
                    // -5, -6 and * submit with showScore(true); -7 and # decline with
                    // showScore(false). Other keys do nothing on this page.
                    if ((keyCode == -5) || (keyCode == -6) || (keyCode == Canvas.KEY_STAR)) {
                        outer.showScore(true);
                    } else if ((keyCode == -7) || (keyCode == Canvas.KEY_POUND)) {
                        outer.showScore(false);
                    }
                    break;

                case 0:
                    // Before play starts, only 5 (or -5) and the pause keys act. The break keeps a
                    // key from also reaching the started branch below once act has set started.
                    if (outer.started == false) {
                        switch (keyCode) {
                            case -5:
                            case Canvas.KEY_NUM5:
                                act();
                                break;
                            case Canvas.KEY_STAR:
                            case -6:
                                // Setting interrupted makes the next STATE_LOAD_GAME resume this
                                // level. mode 1 stops the tick work, because run has no case for
                                // it and updateState returns at once.
                                outer.interrupted = true;
                                outer.mode = STATE_MENU;
                                System.out.println(outer.interrupted + "+interrupt");
                                state = STATE_PAUSE_LOADING;
                                a.g.a(outer.menuCanvas);
                                break;
                        }
                        break;
                    }
                    if (outer.started == true) {
                        switch (keyCode) {
                            case Canvas.KEY_POUND:
                            case -7:  // toggle pause
                                // Toggling held stops and resumes the ticks. The PAUSED banner
                                // shows while held is true.
                                outer.held = !outer.held;
                                break;
                            case Canvas.KEY_STAR:
                            case -6: // pause menu
                                outer.interrupted = true;
                                outer.mode = STATE_MENU;
                                // With held set, the level comes back from the pause menu behind
                                // the PAUSED banner.
                                outer.held = true;
                                state = STATE_PAUSE_LOADING;
                                a.g.a(outer.menuCanvas);
                                break;
                            default:
                                // Digits count only while play runs, that is while held is
                                // false.
                                if (outer.held == false) {
                                    // updateState holds the same lock while it moves the bombs.
                                    synchronized (outer) {
                                        handleDigit(keyCode);
                                    }
                                }
                                break;
                        }
                    }
                    break;
            }
            this.repaint();
        }

        /**
         * On the play screen it starts the ticks only in the waiting state (started false, held
         * true). On game over or completion it moves on to the submit page. In any other phase it
         * does nothing.
         */
        private void act() {
            if (outer.phase == 0 && outer.started == false && outer.held == true) {
                outer.startPlay();
            } else if (outer.phase == PHASE_GAME_OVER || outer.phase == PHASE_COMPLETE) {
                outer.phase = PHASE_SUBMIT;
            }
        }

        // destroys the lowest bomb showing the pressed digit
        private void handleDigit(int keyCode) {
            // maxY starts at 0, so a bomb at y 0 or above the screen cannot be destroyed. The
            // value 100 marks that no bomb matched.
            int maxY = 0;
            int maxIndex = 100;
            for (int i = 0; i < 15; i++) {
                // keyCode - KEY_NUM0 turns KEY_NUM0..KEY_NUM9 into digits 0..9, so any other
                // key matches no bomb. Among matches the largest y wins, which is the bomb closest
                // to the buildings.
                if (outer.bombs[i] != null && outer.bombs[i].digit == keyCode - Canvas.KEY_NUM0
                        && outer.bombs[i].y > maxY) {
                    maxY = outer.bombs[i].y;
                    maxIndex = i;
                }
            }
            if (maxIndex != 100) {
                // Points grow with how far the bomb has fallen: a bomb at y 75 gives 75/10 + 5 =
                // 12, and one at y 3 gives 5. The level score, which decides clearing, and the
                // total score rise by the same amount.
                outer.levelScore += maxY / 10 + 5;
                outer.totalScore += maxY / 10 + 5;
                outer.bombs[maxIndex] = null;
            }
        }

        /**
         * Builds the ten-column town used by levels 1 and 4. columnX, columnY, columnCount and
         * lastSlot are indexed by the 0-based bomb column, while Slot.column is 1-based. A
         * column's top piece has row equal to its count, and row 1 is the base.
         */
        private void setupLevel1() {
            outer.timeLeft = 60;
            outer.hits = 0;
            outer.levelScore = 0;
            outer.bombs = new Bomb[15];
            // Per column, the index of the piece currently burning there; -1 means none yet.
            outer.lastSlot = new int[10];
            for (int i = 0; i < 10; i++) {
                outer.lastSlot[i] = -1;
            }
            outer.frame = 0;
            outer.columnCount = new int[]{3, 3, 3, 3, 3, 3, 4, 4, 4, 4};
            outer.columnX = new int[]{2, 24, 45, 81, 96, 113, 135, 151, 69, 85};
            // columnY is the y of each column's top piece. A bomb hits once its y passes columnY -
            // 38, and each hit adds the burnt piece's height, so the next bomb in that column must
            // fall further.
            outer.columnY = new int[]{117, 116, 117, 156, 157, 157, 136, 136, 137, 137};

            // 34 pieces over ten columns: columns 1 to 6 have three pieces and columns 7 to 10
            // have four, matching columnCount. Sprite indices stay within the 26 images of
            // loadSpritesLevel1, and columns 9 and 10 reuse the sprites of columns 7 and 8.
            outer.slots = new Slot[34];
            outer.slots[0] = new Slot(0, 3, 1, 3, 117);
            outer.slots[1] = new Slot(3, 2, 1, 2, 131);
            outer.slots[2] = new Slot(6, 1, 1, 2, 146);
            outer.slots[3] = new Slot(1, 3, 2, 24, 116);
            outer.slots[4] = new Slot(4, 2, 2, 24, 131);
            outer.slots[5] = new Slot(7, 1, 2, 24, 146);
            outer.slots[6] = new Slot(2, 3, 3, 40, 117);
            outer.slots[7] = new Slot(5, 2, 3, 45, 131);
            outer.slots[8] = new Slot(8, 1, 3, 45, 146);
            outer.slots[9] = new Slot(9, 3, 4, 90, 157);
            outer.slots[10] = new Slot(12, 2, 4, 92, 167);
            outer.slots[11] = new Slot(15, 1, 4, 92, 176);
            outer.slots[12] = new Slot(10, 3, 5, 106, 157);
            outer.slots[13] = new Slot(13, 2, 5, 106, 167);
            outer.slots[14] = new Slot(16, 1, 5, 106, 176);
            outer.slots[15] = new Slot(11, 3, 6, 122, 157);
            outer.slots[16] = new Slot(14, 2, 6, 123, 167);
            outer.slots[17] = new Slot(17, 1, 6, 123, 176);
            outer.slots[18] = new Slot(18, 4, 7, 133, 136);
            outer.slots[19] = new Slot(20, 3, 7, 135, 150);
            outer.slots[20] = new Slot(22, 2, 7, 135, 161);
            outer.slots[21] = new Slot(24, 1, 7, 135, 172);
            outer.slots[22] = new Slot(19, 4, 8, 151, 136);
            outer.slots[23] = new Slot(21, 3, 8, 151, 150);
            outer.slots[24] = new Slot(23, 2, 8, 151, 161);
            outer.slots[25] = new Slot(25, 1, 8, 151, 172);
            outer.slots[26] = new Slot(18, 4, 9, 67, 137);
            outer.slots[27] = new Slot(20, 3, 9, 69, 151);
            outer.slots[28] = new Slot(22, 2, 9, 69, 162);
            outer.slots[29] = new Slot(24, 1, 9, 69, 173);
            outer.slots[30] = new Slot(19, 4, 10, 85, 137);
            outer.slots[31] = new Slot(21, 3, 10, 85, 151);
            outer.slots[32] = new Slot(23, 2, 10, 85, 162);
            outer.slots[33] = new Slot(25, 1, 10, 85, 173);
        }

        /**
         * Builds the fifteen-column town for levels 2 and 3 under the same rules as setupLevel1.
         * lastSlot gets 16 entries for the 15 columns.
         */
        private void setupLevel2() {
            outer.timeLeft = 60;
            outer.hits = 0;
            outer.levelScore = 0;
            outer.bombs = new Bomb[15];
            outer.lastSlot = new int[16];
            for (int i = 0; i < 16; i++) {
                outer.lastSlot[i] = -1;
            }
            outer.frame = 0;
            outer.columnCount = new int[]{3, 3, 3, 3, 3, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3};
            outer.columnX = new int[]{16, 43, 63, 75, 88, 100, 114, 33, 44, 58, 0, 11, 19, 128, 155};
            outer.columnY = new int[]{154, 155, 140, 139, 146, 155, 154, 134, 129, 136, 156, 152, 156, 152, 153};


            // 47 pieces: columns 6 and 7 have four pieces and the other thirteen have three,
            // matching columnCount. Sprite indices go up to 40, within the 41 images of
            // loadSpritesLevel2. Columns 14 and 15 reuse the sprites of columns 1 and 2.
            outer.slots = new Slot[47];
            outer.slots[0] = new Slot(0, 3, 1, 12, 154);
            outer.slots[1] = new Slot(2, 2, 1, 17, 172);
            outer.slots[2] = new Slot(4, 1, 1, 16, 186);
            outer.slots[3] = new Slot(1, 3, 2, 38, 155);
            outer.slots[4] = new Slot(3, 2, 2, 43, 173);
            outer.slots[5] = new Slot(5, 1, 2, 43, 186);
            outer.slots[6] = new Slot(6, 3, 3, 62, 140);
            outer.slots[7] = new Slot(9, 2, 3, 64, 160);
            outer.slots[8] = new Slot(12, 1, 3, 64, 171);
            outer.slots[9] = new Slot(7, 3, 4, 75, 140);
            outer.slots[10] = new Slot(10, 2, 4, 74, 160);
            outer.slots[11] = new Slot(13, 1, 4, 75, 171);
            outer.slots[12] = new Slot(8, 3, 5, 88, 146);
            outer.slots[13] = new Slot(11, 2, 5, 88, 160);
            outer.slots[14] = new Slot(14, 1, 5, 88, 171);
            outer.slots[15] = new Slot(15, 4, 6, 106, 155);
            outer.slots[16] = new Slot(17, 3, 6, 100, 162);
            outer.slots[17] = new Slot(19, 2, 6, 101, 170);
            outer.slots[18] = new Slot(21, 1, 6, 101, 178);
            outer.slots[19] = new Slot(16, 4, 7, 115, 154);
            outer.slots[20] = new Slot(18, 3, 7, 113, 162);
            outer.slots[21] = new Slot(20, 2, 7, 114, 170);
            outer.slots[22] = new Slot(22, 1, 7, 114, 178);
            outer.slots[23] = new Slot(23, 3, 8, 31, 134);
            outer.slots[24] = new Slot(26, 2, 8, 33, 146);
            outer.slots[25] = new Slot(29, 1, 8, 33, 156);
            outer.slots[26] = new Slot(24, 3, 9, 44, 129);
            outer.slots[27] = new Slot(27, 2, 9, 44, 146);
            outer.slots[28] = new Slot(30, 1, 9, 44, 159);
            outer.slots[29] = new Slot(25, 3, 10, 58, 136);
            outer.slots[30] = new Slot(28, 2, 10, 58, 145);
            outer.slots[31] = new Slot(31, 1, 10, 57, 159);
            outer.slots[32] = new Slot(32, 3, 11, -4, 156);
            outer.slots[33] = new Slot(35, 2, 11, 0, 169);
            outer.slots[34] = new Slot(38, 1, 11, 0, 181);
            outer.slots[35] = new Slot(33, 3, 12, 9, 152);
            outer.slots[36] = new Slot(36, 2, 12, 11, 169);
            outer.slots[37] = new Slot(39, 1, 12, 11, 181);
            outer.slots[38] = new Slot(34, 3, 13, 17, 156);
            outer.slots[39] = new Slot(37, 2, 13, 19, 169);
            outer.slots[40] = new Slot(40, 1, 13, 19, 181);
            outer.slots[41] = new Slot(0, 3, 14, 125, 152);
            outer.slots[42] = new Slot(2, 2, 14, 129, 170);
            outer.slots[43] = new Slot(4, 1, 14, 128, 184);
            outer.slots[44] = new Slot(1, 3, 15, 152, 153);
            outer.slots[45] = new Slot(3, 2, 15, 155, 171);
            outer.slots[46] = new Slot(5, 1, 15, 155, 184);
        }

        /**
         * Shared game images, loaded on every STATE_LOAD_GAME. It writes into the existing
         * bombImages array, so loadIntroImages must already have created that array.
         */
        public final void loadImages() {
            try {
                outer.backgroundImage = Image.createImage("/bg_pop.png");
                outer.scoreIcon = Image.createImage("/unit_score.png");
                outer.timeIcon = Image.createImage("/unit_time.png");
                outer.fire2 = Image.createImage("/fire02.png");
                outer.fire1 = Image.createImage("/fire01.png");

                // Digit images replace the intro bomb images in the same array, so index i shows
                // digit i, the number a player presses.
                for (int i = 0; i < 10; i++) {
                    outer.bombImages[i] = Image.createImage("/" + i + ".png");
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The sprite loader runs inside this try, so a failing level file skips the sprites as
         * well.
         */
        private void loadLevel1() {
            try {
                outer.mountainImage = Image.createImage("/LEVEL1/L1-mnt.png");
                outer.smokeImage = Image.createImage("/LEVEL1/L1-smoke.png");
                outer.train1 = Image.createImage("/LEVEL1/L1-train1.png");
                outer.train2 = Image.createImage("/LEVEL1/L1-train2.png");
                this.loadSpritesLevel1();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        private void loadLevel2() {
            try {
                outer.car = Image.createImage("/LEVEL2/L2-car.png");
                outer.fire1 = Image.createImage("/fire01.png");
                outer.fire2 = Image.createImage("/fire02.png");

                outer.mountainImage = Image.createImage("/LEVEL2/L2-mount.png");
                outer.smokeImage = Image.createImage("/LEVEL2/L2-smoke.png");

                this.loadSpritesLevel2();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        private void loadLevel3() {
            try {
                outer.mountainImage = Image.createImage("/LEVEL3/L3_mount.png");
                outer.smokeImage = Image.createImage("/LEVEL3/L3_smoke.png");
                // Three giraffe frames, drawn in turn by frame % 3 during play.
                outer.giraffeImages = new Image[3];
                outer.giraffeImages[0] = Image.createImage("/LEVEL3/L3_giraffe1.png");
                outer.giraffeImages[1] = Image.createImage("/LEVEL3/L3_giraffe2.png");
                outer.giraffeImages[2] = Image.createImage("/LEVEL3/L3_giraffe3.png");

                // Level 3 uses the level 2 sprite set, together with its own backdrop, smoke and
                // giraffe frames.
                this.loadSpritesLevel2();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        private void loadLevel4() {
            try {
                outer.mountainImage = Image.createImage("/LEVEL4/L4_mount.png");
                outer.smokeImage = Image.createImage("/LEVEL4/L4_smoke.png");
                outer.level4Car1 = Image.createImage("/LEVEL4/L4_car1.png");
                outer.level4Car2 = Image.createImage("/LEVEL4/L4_car2.png");
                outer.level4Car3 = Image.createImage("/LEVEL4/L4_car3.png");
                // Level 4 uses the level 1 sprite set, together with its own backdrop, smoke and
                // three cars.
                this.loadSpritesLevel1();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Fills 26 sprites: indices 0-8 from f1-f9, 9-17 from h1-h9 and 18-25 from g1-g8. Each
         * loop's offset turns the index back into the file number; for example index 9 loads h1
         * and index 18 loads g1.
         */
        private void loadSpritesLevel1() {
            try {
                outer.sprites = new Image[26];
                for (int i = 0; i < 9; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL1/L1-f" + (i + 1) + ".png");
                }
                for (int i = 9; i < 18; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL1/L1-h" + (i - 8) + ".png");
                }
                for (int i = 18; i < 26; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL1/L1-g" + (i - 17) + ".png");
                }


            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Fills 41 sprites: 0-5 from the LEVEL3 s1-s6 files, 6-14 from a1-a9, 15-22 from b1-b8,
         * 23-31 from d1-d9 and 32-40 from c1-c9.
         */
        private void loadSpritesLevel2() {
            try {
                outer.sprites = new Image[41];
                for (int i = 0; i < 6; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL3/L3-s" + (i + 1) + ".png");
                }
                for (int i = 6; i < 15; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL2/L2-a" + (i - 5) + ".png");
                }
                for (int i = 15; i < 23; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL2/L2-b" + (i - 14) + ".png");
                }
                for (int i = 23; i < 32; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL2/L2-d" + (i - 22) + ".png");
                }
                for (int i = 32; i < 41; i++) {
                    outer.sprites[i] = Image.createImage("/LEVEL2/L2-c" + (i - 31) + ".png");
                }


            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public LAVALAVA_N60() {
        // Stores this instance in a.g.a_3 as soon as it is created.
        a.g.a_3 = this;
    }

    /**
     * initGame runs only on the first call, guarded by imagesLoaded. Every call restarts the
     * loading screen by setting frame to 0 and mode and state to -1. display is null after
     * initGame, so the first call fetches it and passes menuCanvas to a.g.a; later calls skip that
     * step.
     */
    public void showDisplay() {
        if (!imagesLoaded) {
            imagesLoaded = true;
            initGame();
        }
        frame = 0;
        mode = -1;
        state = -1;
        if (display == null) {
            display = Display.getDisplay(this);
            a.g.a(menuCanvas);
        }
    }

    public void startApp() {
        // Only calls a.g.a_8.d() and sets nothing up itself.
        a.g.a_8.d();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        a.g.b(4);
    }

    public final void exit() {
        // destroyApp already calls a.g.b(4), so a.g.b(4) runs twice on this path.
        destroyApp(true);
        a.g.b(4);
    }

    /**
     * Clears progress for a new game. bombs stays null until PHASE_LOADING allocates it, so phase
     * has to move to -1 or PHASE_LOADING before the game screen is drawn, as STATE_LOAD_GAME does.
     */
    public final void resetLevel() {
        level = 1;
        subLevel = 1;
        frame = 0;
        totalScore = 0;
        started = false;
        held = true;
        phase = 0;
        bombs = null;
    }

    /**
     * Reads the stored top five names and scores and the three extra record fields.
     * Format: name@score/name*score~name^score(name)score!name#score%r1&r2$r3+
     */
    private void loadRecords() {
        // b.a_4() runs first, and b.a_8 is read afterwards as the stored text.
        b.a_4();
        // With no stored data the tables keep their defaults: empty names and zero scores.
        if ((b.a_8 == null) || (b.a_8.equals(""))) {
            return;
        }
        // Each field is cut between the first occurrences of its two delimiters; for "A@5/B*3~..."
        // topNames[0] is "A" and topScores[0] is 5. A missing delimiter or a non-numeric score
        // throws, which is caught and printed. Fields parsed before the failure keep their new
        // values, and the rest keep their defaults.
        try {
            topNames[0] = b.a_8.substring(0, b.a_8.indexOf('@'));
            topScores[0] = Integer.parseInt(b.a_8.substring(b.a_8.indexOf('@') + 1, b.a_8.indexOf('/')));
            topNames[1] = b.a_8.substring(b.a_8.indexOf('/') + 1, b.a_8.indexOf('*'));
            topScores[1] = Integer.parseInt(b.a_8.substring(b.a_8.indexOf('*') + 1, b.a_8.indexOf('~')));
            topNames[2] = b.a_8.substring(b.a_8.indexOf('~') + 1, b.a_8.indexOf('^'));
            topScores[2] = Integer.parseInt(b.a_8.substring(b.a_8.indexOf('^') + 1, b.a_8.indexOf('(')));
            topNames[3] = b.a_8.substring(b.a_8.indexOf('(') + 1, b.a_8.indexOf(')'));
            topScores[3] = Integer.parseInt(b.a_8.substring(b.a_8.indexOf(')') + 1, b.a_8.indexOf('!')));
            topNames[4] = b.a_8.substring(b.a_8.indexOf('!') + 1, b.a_8.indexOf('#'));
            topScores[4] = Integer.parseInt(b.a_8.substring(b.a_8.indexOf('#') + 1, b.a_8.indexOf('%')));
            record1 = b.a_8.substring(b.a_8.indexOf('%') + 1, b.a_8.indexOf('&'));
            record2 = b.a_8.substring(b.a_8.indexOf('&') + 1, b.a_8.indexOf('$'));
            record3 = b.a_8.substring(b.a_8.indexOf('$') + 1,b.a_8.indexOf('+'));
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }
    /**
     * Paints a white strip over the bottom 20 px (y 188 to 207) and writes the text on it, leaving
     * the rest of the screen untouched.
     */
    public final void drawLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 188, screenWidth, 20);
        g.setColor(0, 0, 0);
        g.drawString("LOADING...", screenWidth / 2, 188, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws one page of up to size lines, centered on x and 13 px apart from y. pageCount is the
     * ceiling of length/size: 7 lines with size 8 give 1 page, and 9 would give 2. page is clamped
     * into 1..pageCount before drawing.
     */
    public final void drawMessages(Graphics g, String[] messages, int x, int y, int size) {
        if (messages.length % size == 0) {
            pageCount = messages.length / size;
        } else {
            pageCount = messages.length / size + 1;
        }
        if (this.page < 1) {
            this.page = 1;
        }
        if (this.page > pageCount) {
            this.page = pageCount;
        }
        // Lines (page-1)*size to page*size-1 are drawn, and setting j to 100 ends the loop after
        // the last message, so a short last page reads no further.
        for (int j = this.page * size - size; j < this.page * size; j++) {
            g.drawString(messages[j], x, y + (j - this.page * size + size) * 13, Graphics.TOP | Graphics.HCENTER);
            // stop after the last message line
            if (j == messages.length - 1) {
                j = 100;
            }
        }
    }


    /**
     * page is the page drawMessages shows and is clamped there; pageCount is written by
     * drawMessages.
     */
    public int page, pageCount, mode;
    public Random random;
    /**
     * Null entries are free. bombs is replaced by setupLevel and on each later sub-level, and set
     * to null by resetLevel.
     */
    public Bomb bombs[];
    public Smoke smokes[];
    /**
     * Both run from 1 to 4 and choose the tables, art, bomb speed and when the game ends.
     */
    public int level, subLevel;
    /**
     * Per-column tables indexed by the 0-based bomb column. They are replaced together for each
     * level.
     */
    public int[] columnX, columnCount, lastSlot, columnY;
    /**
     * A slot becomes null when a later hit in the same column makes another piece the burning one.
     */
    public Slot slots[];
    /**
     * hits counts burnt pieces since the last setupLevel, and 30 ends the game. frame counts ticks
     * and drives spawning, animation and scrolling.
     */
    public int hits, frame;
    /**
     * started means play has begun on the game screen, and held stops the ticks while true.
     * interrupted is set when leaving for the pause menu, so the next load resumes.
     */
    public boolean started,  held,  interrupted;
    /**
     * timeLeft counts down once per bomb spawned in play. levelScore must reach 100 to clear a
     * sub-level. totalScore spans the whole run and is reset only by resetLevel.
     */
    public int phase, timeLeft, levelScore, totalScore;


    public int screenWidth, screenHeight;
    public Image pauseIcon;
    /**
     * Shared by the intro and play, indexed by bomb digit.
     */
    public Image bombImages[];
    public Image smokeImages[];
    public Image loadingImage;
    public Image introImage;
    public Image titleImage;
    public Image menuBackground;
    public Image buttonImage;
    public Image selectedButton;
    public Image selectedButtonEdge;
    public Image train1;
    public Image train2;
    public Image car;
    public Image giraffeImages[];
    public Image level4Car1;
    public Image level4Car2;
    public Image level4Car3;
    public Image mountainImage;
    public Image smokeImage;
    public Image fire1;
    public Image fire2;
    public Image sprites[];
    public Image scoreIcon;
    public Image timeIcon;
    public Image backgroundImage;
    public Font fontSmall;
    public Font fontSmallBold;
    public Font fontMedium;
    public Font fontMediumBold;
    public String messages[];
    public String record1;
    public String record2;
    public String record3;
    /**
     * Guards initGame so it runs only once across showDisplay calls.
     */
    private boolean imagesLoaded;
    public Thread thread;
    public int topScores[];
    public String topNames[];
    /**
     * Current selection in whichever menu is showing.
     */
    public int menuIndex;


    /**
     * Draws each live bomb at its column's x and its current y, using the image for its digit.
     */
    public final void drawBombs(Graphics g) {
        int i = 0;
        do {
            if (bombs[i] != null) {
                g.drawImage(bombImages[bombs[i].digit], columnX[bombs[i].column], bombs[i].y, Graphics.TOP | Graphics.LEFT);
            }
        } while (++i < 15);
    }

    public final void drawSmoke(Graphics g) {
        int i = 0;
        do {
            if (smokes[i] != null) {
                g.drawImage(smokeImages[smokes[i].image], smokes[i].x, smokes[i].y, Graphics.TOP | Graphics.LEFT);
            }
        } while (++i < 15);
    }

    // draws intact buildings, and flames where a building was hit
    public final void drawSprites(Graphics g) {
        // Walks the slots from last to first, so lower-index pieces are drawn later and overlap
        // higher-index ones.
        for (int i = slots.length - 1; i >= 0; i--) {
            if (slots[i] != null && !slots[i].burning) {
                g.drawImage(sprites[slots[i].sprite], slots[i].x, slots[i].y, Graphics.TOP | Graphics.LEFT);
            } else if (slots[i] != null && slots[i].burning) {
                // A burning piece shows a fire image that switches every 5 ticks. It sits at the
                // column's x, 19 px above the piece's bottom edge (y plus sprite height).
                Image fire = (frame % 10 < 5) ? fire1 : fire2;
                g.drawImage(fire, columnX[slots[i].column - 1],
                        slots[i].y - 19 + sprites[slots[i].sprite].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Tries to drop one bomb from y -20 into the first free entry among indices 0 to 9; only a
     * successful spawn decrements timeLeft. Column and speed both come from rn2, and the digit
     * from rn1. Speed is rn2 % (2 + subLevel) + level: level 1 sub-level 1 gives 1 to 3 px per
     * tick, and level 4 sub-level 4 gives 4 to 9.
     */
    public final void spawnLevelBombs(int length) {
        int rn1 = Math.abs(random.nextInt());
        int rn2 = Math.abs(random.nextInt());
        int i = 0;
        do {
            if (bombs[i] == null) {
                bombs[i] = new Bomb(
                        rn2 % length, -20,
                        rn2 % (2 + subLevel) + level,
                        rn1 % 10);
                // i = 20 ends the loop right after the first free entry is filled.
                i = 20;
                timeLeft--;
            }
        } while (++i < 10);
        // The ash uses the same two numbers, so its image index rn1 % 2 has the same parity as the
        // new bomb's digit rn1 % 10.
        spawnSmoke(rn1, rn2);
    }

    /**
     * Places at most one ash particle, for the intro and the game.
     */
    public final void spawnSmoke(int rn1, int rn2) {
        int i = 0;
        do {
            if (smokes[i] == null) {
                // Ash starts at y 0, at x rn1 % 128 (0 to 127), falls 1 or 2 px per tick and uses
                // image 0 or 1. At most one particle is added per call.
                smokes[i] = new Smoke(
                        rn1 % 128, rn2 % 2 + 1, rn1 % 2);
                i = 20;
            }
        } while (++i < 15);
    }

    /**
     * Intro bombs start at y 10 with speed 4 to 7 and do not change timeLeft. Each spawn draws
     * fresh random numbers.
     */
    public final void spawnBomb(int length) {
        int i = 0;
        do {
            if (bombs[i] == null) {
                int rn1 = Math.abs(random.nextInt());
                int rn2 = Math.abs(random.nextInt());
                bombs[i] = new Bomb(
                        rn2 % length,
                        10,
                        rn2 % 4 + 4, rn1 % 10);
                i = 20;
            }
        } while (++i < 15);
    }


    /**
     * Advances one tick for the current mode while holding this object's lock, which handleDigit
     * also takes, so a key cannot remove a bomb in the middle of a move. Mode 1 returns at once.
     */
    public final synchronized void updateState() {
        switch (mode) {
            case STATE_MENU:  //menu
                return;
            case STATE_INTRO: // intro
                if (frame % 5 == 0) {
                    // Intro bombs use the eight intro columns set in initGame, with at most one
                    // new bomb and one ash particle every 5 ticks.
                    spawnBomb(columnCount.length);
                    spawnSmoke(Math.abs(random.nextInt()), Math.abs(random.nextInt()));
                }
                // Intro bombs fall until y reaches 128 and are then freed. The continue inside a
                // do-while still runs the ++j test, so every one of the 15 entries is visited.
                int j = 0;
                do {
                    if (bombs[j] == null) {
                        continue;
                    }
                    if (bombs[j].y >= 128) {
                        bombs[j] = null;
                        continue;
                    }
                    bombs[j].y += bombs[j].speed;
                } while (++j < 15);

                j = 0; // SMOKE
                do {
                    if (smokes[j] == null) {
                        continue;
                    }
                    if (smokes[j].y >= 128) {
                        smokes[j] = null;
                        continue;
                    }
                    smokes[j].y += smokes[j].speed;
                    // random.nextInt() % 4 lies between -3 and 3, so ash drifts sideways by up to
                    // 3 px per tick.
                    smokes[j].x += random.nextInt() % 4;
                } while (++j < 15);
                return;
            case MODE_GAME:  // game active
                // Play spawns at most one bomb every 5 ticks, choosing among the current level's
                // columns.
                if (frame % 5 == 0) {
                    spawnLevelBombs(columnCount.length);
                }

                j = 0;
                do {
                    if (bombs[j] != null) {
                        if (bombs[j].y > columnY[bombs[j].column] - 38) {
                            // the bomb hit the top building of its column
                            columnCount[bombs[j].column]--;
                            for (int k = 0; k < slots.length; k++) {
                                if (slots[k] != null) {
                                    if ((slots[k].row == columnCount[bombs[j].column] + 1)
                                            && ((slots[k].column - 1) == bombs[j].column)) {
                                        hits++;

                                        // Only one piece per column burns at a time: the previous
                                        // burning piece is removed before the new one takes its
                                        // place. columnY then moves down by the new piece's
                                        // height.
                                        if (lastSlot[bombs[j].column] != -1) {
                                            slots[lastSlot[bombs[j].column]] = null;
                                        }
                                        lastSlot[bombs[j].column] = k;
                                        columnY[bombs[j].column] += sprites[slots[k].sprite].getHeight();

                                        slots[k].burning = true;
                                        // k = 100 stops the search after the first match.
                                        k = 100;
                                    }
                                }
                            }
                            bombs[j] = null;
                            continue;
                        }
                        bombs[j].y += bombs[j].speed;
                    }

                } while (++j < 15);

                // Ash in play falls and drifts exactly as in the intro.
                j = 0;
                do {
                    if (smokes[j] == null) {
                        continue;
                    }
                    if (smokes[j].y >= 128) {
                        smokes[j] = null;
                        continue;
                    }
                    smokes[j].y += smokes[j].speed;
                    smokes[j].x += random.nextInt() % 4;
                } while (++j < 15);
                return;

        }
    }

    /**
     * Game loop thread
     */
    public void run() {

        // Ticks about every 100 ms plus the work time. Mode -1 only repaints, because the loading
        // bar advances in paint. Mode 0 advances and repaints the intro, mode 2 advances play
        // while held is false, and mode 1 only sleeps. The loop never exits.
        while (true) {
            switch (mode) {
                case -1:
                    menuCanvas.repaint();
                    break;
                case STATE_INTRO: // intro
                    frame++;
                    updateState();
                    menuCanvas.repaint();
                    break;

                case MODE_GAME: // game
                    // Play advances only while held is false. startPlay (reached by pressing 5)
                    // clears held to start the ticks, and holdPlay sets it to hold them.
                    if ((mode == MODE_GAME) && !held) {
                        frame++;
                        updateState();
                        gameCanvas.repaint();
                    }
                    break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void startPlay() {
        started = true;
        held = false;
    }

    public final void holdPlay() {
        held = true;
    }

    private void showScore(boolean submit) {
        // Builds a b from the submit choice, totalScore and this object, and passes it to a.g.a.
        a.g.a(new b(submit, totalScore, this));
    }

    /**
     * A falling lava bomb.
     */
    public class Bomb {
        /**
         * column is 0-based into the column tables, y is the top edge in px and speed is px per
         * tick. digit, 0 to 9, is both the image drawn and the keypad digit that destroys the
         * bomb.
         */
        public int column;
        public int y;
        public int speed;
        public int digit;

        public Bomb(int column, int y, int speed, int digit) {
            this.column = column;
            this.y = y;
            this.speed = speed;
            this.digit = digit;
        }
    }

    /**
     * A drifting ash particle.
     */
    public class Smoke {
        /**
         * image is 0 or 1 into smokeImages. The constructor always starts y at 0.
         */
        public int x;
        public int y;
        public int speed;
        public int image;

        public Smoke(int x, int speed, int image) {
            this.x = x;
            this.y = 0;
            this.speed = speed;
            this.image = image;
        }
    }

    /**
     * A building piece standing in one of the columns.
     */
    public class Slot {
        /**
         * sprite indexes sprites. row counts up from 1 at the base. column is 1-based, one more
         * than the matching bomb column. burning marks a hit piece that is drawn as fire.
         */
        public int sprite;
        public int row;
        public int column;
        public int x;
        public int y;
        public boolean burning;

        public Slot(int sprite, int row, int column, int x, int y) {
            this.sprite = sprite;
            this.row = row;
            this.column = column;
            this.x = x;
            this.y = y;
            this.burning = false;
        }
    }
}
