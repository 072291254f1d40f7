/*
 * Runs a 240 × 320 MIDP tile puzzle together with every screen around it: start-up pictures,
 * menus, a loading screen, the level itself, a best-time table and multi-tap name entry. In a
 * level, a cursor moves between cross centres and turns the five tiles of a cross a quarter at a
 * time until the 10 × 10 board equals the level's goal layout, while a clock counts seconds. init
 * prepares the arrays. update advances whichever screen screenState and menuState select by a
 * delta in milliseconds, and render draws it. keyPressed and keyReleased only set flags or queue
 * moves, and the next update acts on them. The menus set loadRequested and screen 6 to ask for
 * loadLevel, and SaveData keeps unlocked levels, best times and a level in progress.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// класс игровой логики — хранит состояние всех стадий игры
public final class ElementPuzzle
{
    /**
     * When false, each queued step or turn completes in the frame it is read, with no timed slide
     * over moveDelay or rotateDelay. init sets it to true.
     */
    private boolean animateMoves;
    // глобальное состояние доски - 10*10
    private byte[][] goalBoard;
    /**
     * Current tile values, indexed [row][column] like goalBoard. 0 is an empty cell and 1 to 5
     * select tileSprite1 to tileSprite5. rotateCluster permutes it, and the level counts as solved
     * once it equals goalBoard cell for cell. In screen 2 it is replaced by the array SaveData
     * loads.
     */
    private byte[][] board;
    // угловое смещение одного куска
    private int[][] rotation;
    /**
     * Pixel shifts added to a tile's drawn centre. They are only non-zero while a cross is
     * turning, so the four outer tiles glide toward the cells they will take. rotateCluster sets
     * them back to 0 when the turn is applied.
     */
    private int[][] offsetX;
    private int[][] offsetY;
    // ===========================================================
    private int[] activeCells;
    /**
     * Set when the head of the input queue is a rotate entry (5), and cleared just before
     * rotateCluster applies the turn. While it is set, moveTimer is measured against rotateDelay
     * instead of moveDelay, and render draws the active cells after the others.
     */
    private boolean isRotating;
    // ===========================================================
    private int[] validCells;
    /**
     * Count of leading validCells entries in use. Both the cursor check in update and shuffle's
     * random pick stop at it.
     */
    private byte validCount;
    /**
     * Centre of the cross under the cursor, as 10 × row + column. shuffle sets it to 33 on levels
     * 0 to 2 and to 44 on later levels. Each completed step replaces it with targetCell.
     */
    private int cursorCell;
    /**
     * Cell the cursor is sliding toward. It equals cursorCell when no step is under way, and its
     * difference from cursorCell gives updateCursor the slide direction.
     */
    private int targetCell;
    /**
     * Tile size in pixels. Board cell (r, c) is centred at boardX + 15c + 7, boardY + 15r + 7,
     * where 7 is cellSize / 2 after integer division.
     */
    public static int cellSize = 15;
    /**
     * Frame width and height given to crossSprite. 51 pixels is wider than the 45 pixels of three
     * 15-pixel cells, which is the span of a cross.
     */
    public static int cursorSize = 51;
    /**
     * Screen position of the top-left corner of board cell (0, 0), set per level by loadLevel. It
     * is (68, 98) on levels 0 to 2, and (45, 79) or (46, 80) on the later levels with larger
     * boards.
     */
    private int boardX;
    private int boardY;
    /**
     * Pixel centre at which crossSprite is drawn. updateCursor recomputes it from cursorCell plus
     * the current slide.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Pixels the cursor has moved toward targetCell in the current step, computed as moveTimer ×
     * cellSize / moveDelay. It is 0 when no slide is under way.
     */
    private int slideOffset;
    /**
     * Angle in degrees of the turn under way, 0 to 89. It is passed to crossSprite.draw so the
     * cursor turns with the tiles, and it is reset to 0 when the turn is applied or the board is
     * scrambled.
     */
    private int rotateFrame;
    /**
     * Time in milliseconds of the last key press in play, or of the last auto-repeat. update adds
     * lastKey to the queue again once more than inputInterval has passed since this time.
     */
    private long lastInputTime;
    /**
     * Auto-repeat period in milliseconds for a held step or rotate key.
     */
    public static long inputInterval = 400;
    /**
     * FIFO of pending steps (1 to 4 and 6 to 9) and turns (5), with 0 as an empty slot. Entries
     * stay packed at the front. keyPressed and the auto-repeat write into the first 0 slot, and
     * update works on entry 0 and then shifts the rest forward.
     */
    private byte[] inputQueue;
    /**
     * Capacity of inputQueue. A press that finds no empty slot is dropped.
     */
    public static byte queueSize = 5;
    private boolean queueLock;
    /**
     * Last step or rotate key queued, kept for auto-repeat until keyReleased sees the same code. 0
     * means no such key is held.
     */
    private byte lastKey;
    /**
     * Milliseconds spent on the current queue entry. It is compared with moveDelay for steps and
     * rotateDelay for turns, and the overshoot carries into the next entry so that queued moves
     * keep pace.
     */
    private long moveTimer;
    /**
     * Duration in milliseconds of one cursor step of 15 pixels.
     */
    public static long moveDelay = 200;
    /**
     * Duration in milliseconds of one quarter turn of a cross.
     */
    public static long rotateDelay = 300;
    /**
     * True while update is working through queue entries. It is set when entry 0 becomes non-zero
     * and cleared when the queue empties, and moveTimer is reset to 0 only when it is first set.
     */
    private boolean hasPending;
    private Random rng;
    // ===========================================================
    private RotatingSprite tileSprite1;
    private RotatingSprite tileSprite2;
    private RotatingSprite tileSprite3;
    private RotatingSprite tileSprite4;
    private RotatingSprite tileSprite5;
    /**
     * Cursor sprite, drawn at cursorX, cursorY with rotateFrame as its angle.
     */
    private RotatingSprite crossSprite;
    // ===========================================================
    private long fireScheduleTime;
    /**
     * Wait in milliseconds after fireScheduleTime before the fire starts. update draws it from 0
     * to 9,999 ms.
     */
    private long fireDelay;
    /**
     * Milliseconds of play since the last 20-second scheduling point. It is advanced by the capped
     * delta, so a slow frame adds at most 120.
     */
    private int elapsedMs;
    // ===========================================================
    // вода
    private javax.microedition.lcdui.Image waterImage;
    /**
     * Per-frame tables for the water animation. Each frame has a size (waterW × waterH), a corner
     * in the sheet (waterSrcX, waterSrcY) and an offset from the screen anchor (27, 192)
     * (waterDestX, waterDestY). render clips to the destination rectangle and draws the whole
     * sheet shifted, so that only the source rectangle shows.
     */
    private int[] waterH;
    private int[] waterW;
    private int[] waterSrcX;
    private int[] waterSrcY;
    private int[] waterDestX;
    private int[] waterDestY;
    /**
     * Water frame shown. Values below waterCount draw a frame. waterCount itself is a blank step
     * that starts the air animation, and waterCount + 1 is idle. The end of the fire sets it back
     * to 0.
     */
    private int waterIndex;
    /**
     * Milliseconds on the current frame. The frame advances once this passes 100, and the
     * remainder is kept.
     */
    private int waterTimer;
    /**
     * Number of water frames. init sizes the arrays from it, and loadLevel writes entries 0 to 9,
     * so the two must agree.
     */
    public static int waterCount = 10;
    // -----------------------------------------------------------
    // монетки
    private javax.microedition.lcdui.Image coinImage;
    /**
     * Frame tables for the coin animation, laid out like the water tables but with the screen
     * anchor at (162, 192).
     */
    private int[] coinH;
    private int[] coinW;
    private int[] coinSrcX;
    private int[] coinSrcY;
    private int[] coinDestX;
    private int[] coinDestY;
    /**
     * Coin frame. Unlike the other animations it idles at coinCount, not coinCount + 1, because
     * update only advances it while it differs from coinCount. The end of the earth animation sets
     * it to 0, and the coin sequence starts nothing after it.
     */
    private int coinIndex;
    private int coinTimer;
    /**
     * Number of coin frames. It must match the nine entries written by loadLevel.
     */
    public static int coinCount = 9;
    // -----------------------------------------------------------
    // огонь
    private javax.microedition.lcdui.Image fireImage;
    /**
     * Frame tables for the fire animation, laid out like the water tables but with the screen
     * anchor at (83, 207).
     */
    private int[] fireH;
    private int[] fireW;
    private int[] fireSrcX;
    private int[] fireSrcY;
    private int[] fireDestX;
    private int[] fireDestY;
    /**
     * Fire frame. The fire schedule in update sets it to 0. Reaching fireCount starts the water
     * animation, and fireCount + 1 is idle.
     */
    private int fireIndex;
    private int fireTimer;
    /**
     * Number of fire frames. It must match the seven entries written by loadLevel.
     */
    public static int fireCount = 7;
    // -----------------------------------------------------------
    // воздух
    private javax.microedition.lcdui.Image airImage;
    /**
     * Sheet corners of the air frames. Every air frame is a 65 × 66 rectangle drawn at (26, 56),
     * so only the source position changes from frame to frame.
     */
    private int[] airSrcX;
    private int[] airSrcY;
    /**
     * Air frame. Reaching airCount starts the earth animation, and airCount + 1 is idle.
     */
    private int airIndex;
    private int airTimer;
    public static int airCount = 6;
    // -----------------------------------------------------------
    // земля
    private javax.microedition.lcdui.Image earthImage;
    /**
     * Sheet corners of the 66 × 67 earth frames, a three-by-three grid read row by row and drawn
     * at (149, 56).
     */
    private int[] earthSrcX;
    private int[] earthSrcY;
    /**
     * Earth frame. It advances every 80 ms instead of every 100 ms, and reaching earthCount starts
     * the coin animation.
     */
    private int earthIndex;
    private int earthTimer;
    public static int earthCount = 9;
    // ===========================================================
    private javax.microedition.lcdui.Image backgroundImage;
    private javax.microedition.lcdui.Image addBackground1;
    private javax.microedition.lcdui.Image addBackground2;
    private javax.microedition.lcdui.Image tipImage;
    private javax.microedition.lcdui.Image listTopImage;
    private javax.microedition.lcdui.Image listMidImage;
    private javax.microedition.lcdui.Image sliderThumb;
    private javax.microedition.lcdui.Image arrowsImage;
    private javax.microedition.lcdui.Image outroImage;
    /**
     * Digit strips for drawNumber. digits1 and digits2 are loaded for each level and dropped on
     * leaving it. digits3 is loaded with the menu images in screen 2 and serves the best-time
     * table.
     */
    private javax.microedition.lcdui.Image digits1;
    private javax.microedition.lcdui.Image digits2;
    private javax.microedition.lcdui.Image digits3;
    // ===========================================================
    private BitmapFont iconSheet;
    private BitmapFont fontSheet;
    /**
     * Persistent store created in screen 2. It holds the unlocked levels, best times and names,
     * and a saved level with its time and board.
     */
    private SaveData saveData;
    // ===========================================================
    private int screenState;
    /**
     * Menu page shown in screen 3, or over a level while transitioning: 0 main list, 1 level
     * select, 2 best-time table, 3 a text page, 5 restart confirmation, 6 confirmation of a level
     * change, 7 exit confirmation.
     */
    private int menuState;
    /**
     * Direction and button flags for menus, lists and name entry. keyPressed clears them and sets
     * the one for the new key. update consumes select, cancel and extra, and keyReleased clears
     * the directions.
     */
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean selectPressed;
    private boolean cancelPressed;
    private boolean extraPressed;
    /**
     * Set by a key press, then every 300 ms (500 ms in name entry) while a flag stays set. The
     * next update performs one step for the held direction and clears it.
     */
    private boolean tickPending;
    /**
     * Highlighted entry of the current menu page, or the highlighted level in level select. -1 is
     * the resume entry of the menu shown over a level.
     */
    private int menuCursor;
    /**
     * Images for the start-up screens. Each one is dropped by the screen that follows the one that
     * shows it.
     */
    private javax.microedition.lcdui.Image introImage;
    private javax.microedition.lcdui.Image splashImage;
    private javax.microedition.lcdui.Image coverImage;
    /**
     * Menu background and the shared frames for menu entries, lists and the loading bar. menuImage
     * alone is dropped while a level runs and reloaded when the menu returns.
     */
    private javax.microedition.lcdui.Image menuImage;
    private javax.microedition.lcdui.Image menuStripe;
    private javax.microedition.lcdui.Image loadBarImage;
    private javax.microedition.lcdui.Image loadFillImage;
    /**
     * Frame pieces of the best-time table: a top, a middle repeated for rows, and a bottom.
     */
    private javax.microedition.lcdui.Image tableTopImage;
    private javax.microedition.lcdui.Image tableMidImage;
    private javax.microedition.lcdui.Image tableBottomImage;
    /**
     * General timer in milliseconds, reused by every screen: start-up delays, the menu key repeat,
     * the 250 ms pause before a level's text, the win and outro delays, and the name-entry
     * timings. Each screen change sets it back to 0.
     */
    private long stateTimer;
    /**
     * Milliseconds since the name-entry letter key was released. Once it passes 700, the pending
     * glyph is inserted.
     */
    private long typingTimer;
    /**
     * False on the first update of a screen, when that screen loads its images and resets timers,
     * and true afterwards. In screen 4 it stays false until the level's text opens, and render
     * shows the loading screen until then.
     */
    private boolean stateEntered;
    /**
     * Set by any key on screens 0 to 2. Screens 0, 1 and 2 move on early when it is set, while
     * screen 9 does not look at it.
     */
    private boolean skipRequested;
    /**
     * True when a level is under way that can be continued. It is read from SaveData at start-up,
     * set when the menu over a level opens, and cleared after a win. It enables the continue
     * entry, and it decides whether release saves the level or clears the saved progress.
     */
    private boolean hasProgress;
    /**
     * One flag per level. Winning level 0, 1 or 2 unlocks further levels in screen 5, and level
     * select skips locked levels.
     */
    private boolean[] unlockedLevels;
    /**
     * Read from SaveData. When set, every sprite is built with 5 instead of 1 as its fifth
     * argument.
     */
    private boolean bonusUnlocked;
    /**
     * blinkOn flips every 500 ms of this timer. It selects style 1 for blinking prompts and adds
     * the text marker in name entry.
     */
    private long blinkTimer;
    private boolean blinkOn;
    /**
     * Level 0 to 8. Levels 0 to 2 have smaller boards, their own images, the animations and an
     * outro picture. Levels 3 to 8 share one background and go to name entry without an outro
     * pause.
     */
    private int currentLevel;
    /**
     * Public flag raised together with screenState 6 to ask for loadLevel; loadLevel lowers it
     * again.
     */
    public boolean loadRequested;
    /**
     * Canvas passed to init. loadLevel asks it to repaint each time loadProgress rises.
     */
    private GameCanvas host;
    /**
     * Percentage shown by the loading bar, from 0 to 100.
     */
    private int loadProgress;
    /**
     * scrolling is the level text shown at the start of a level, and scrollingBack is the second
     * text opened by select during play. While either is set, the puzzle is frozen until the list
     * slides away.
     */
    private boolean scrolling;
    private boolean scrollingBack;
    /**
     * True while the menu is shown over a level. key handling and update then take the menu
     * branches instead of the play branch.
     */
    private boolean transitioning;
    /**
     * Vertical position of the sliding list or menu in thousandths of a pixel. It ranges from 8000
     * (8 pixels, fully shown) to 320000 (320 pixels, gone below the screen).
     */
    private int scrollY;
    /**
     * Slide speed in thousandths of a pixel per millisecond. 600 moves down and -600 moves up, so
     * a full slide over 312 pixels takes (320000 − 8000) / 600 = 520 ms.
     */
    private int scrollSpeed;
    /**
     * Largest scrollIndex for the shown text block: its line count less 11, and never below 0.
     */
    private int scrollMax;
    /**
     * Scroll step of the shown text. Up and down change it by one per tick, clamped to
     * 0..scrollMax.
     */
    private int scrollIndex;
    /**
     * True once the sprites exist. loadLevel builds them only while it is false, and release frees
     * them only when it is true.
     */
    private boolean imagesLoaded;
    /**
     * Set when the level was opened by continue. loadLevel then keeps the board from SaveData and
     * does not scramble it.
     */
    private boolean continueSaved;
    private boolean updating;
    private boolean drawing;
    /**
     * Public. It is set when exit is confirmed, and from then on update and render return at once.
     */
    public boolean exitRequested;
    /**
     * Set by rotateCluster when board equals goalBoard. It blocks further moves and starts the 600
     * ms pause before outroShown.
     */
    private boolean solved;
    /**
     * Set 600 ms after solving. On levels 0 to 2 it shows outroImage for up to 5 s before name
     * entry, and any key cuts that short.
     */
    private boolean outroShown;
    /**
     * Last name-entry key below 10, or 14. prevCharCode holds the key before it, so update can
     * tell a repeated tap from a new key.
     */
    private byte charCode;
    private byte prevCharCode;
    /**
     * Key whose glyph hint is shown in name entry, or 10 for no hint.
     */
    private byte charSet;
    /**
     * Number of charTable entries in use for the current key.
     */
    private byte charSetSize;
    /**
     * Glyph codes cycled by repeated taps of the current key. 15 slots fit the longest set, the
     * one for key 1.
     */
    private byte[] charTable;
    /**
     * True while a name-entry key is held and still counts toward choosing a glyph. It is cleared
     * on release, or when the hold passes 700 ms.
     */
    private boolean charReady;
    /**
     * 1-based position in charTable of the pending glyph; 0 when no glyph is pending.
     */
    private byte charSlot;
    /**
     * Name typed so far, at most 9 glyph codes stored as chars.
     */
    private String nameInput;
    /**
     * Pending glyph code, charTable[charSlot - 1], inserted at nameCursor when it is committed.
     */
    private byte charCurrent;
    /**
     * Insertion point in nameInput, from 0 up to its length.
     */
    private int nameCursor;
    /**
     * True until the first update after a name-entry press. That update decides whether the press
     * is a repeated tap or a new key.
     */
    private boolean charNew;
    /**
     * Delete held in name entry. It removes the glyph before nameCursor on each tick and is
     * cleared only by keyReleased.
     */
    private boolean deletePressed;
    // ===========================================================
    private long playTime;
    /**
     * Delta of this frame before the 120 ms cap. The play clock adds this value, so a slow frame
     * still counts in full.
     */
    private long lastDelta;
    /**
     * Seconds spent on the level, at most 9999. Lower is better: screen 5 compares it with
     * targetScore.
     */
    private int score;
    private boolean scoreCapped;
    // флаг: таймер уже на максимуме, не нужно его больше инкрементировать
    // ===========================================================
    // лучший результат
    private int targetScore;
    /**
     * Best time and 9-glyph name per level, replaced from SaveData in screen 2 and written back
     * after a new record.
     */
    private int[] bestScores;
    private String[] bestNames;

    /**
     * Allocates the boards, the queue and the animation tables, loads the first start-up image and
     * sets every flag to its start value, so it must run before update, render or the key
     * handlers. Every animation index starts idle: coinIndex at coinCount and the others at count
     * + 1, so none plays until the fire starts the chain.
     */
    public final void init(GameCanvas gameCanvas)
    {
        this.host = gameCanvas;
        this.screenState = 0;
        menuState = 0;
        goalBoard = new byte[10][10];
        board = new byte[10][10];
        rotation = new int[10][10];
        offsetX = new int[10][10];
        offsetY = new int[10][10];
        activeCells = new int[5];
        validCells = new int[100];
        rng = new Random();
        inputQueue = new byte[queueSize];
        lastKey = 0;
        for (int i = 0; i < queueSize; i++)
        {
            inputQueue[i] = 0;
        }
        hasPending = false;
        queueLock = false;
        animateMoves = true;
        waterH = new int[waterCount];
        waterW = new int[waterCount];
        waterSrcX = new int[waterCount];
        waterSrcY = new int[waterCount];
        waterDestX = new int[waterCount];
        waterDestY = new int[waterCount];
        // waterCount + 1 is the idle value. waterCount itself would start the air animation on the
        // first frame.
        waterIndex = waterCount + 1;
        waterTimer = 0;
        coinH = new int[coinCount];
        coinW = new int[coinCount];
        coinSrcX = new int[coinCount];
        coinSrcY = new int[coinCount];
        coinDestX = new int[coinCount];
        coinDestY = new int[coinCount];
        coinIndex = coinCount;
        coinTimer = 0;
        fireH = new int[fireCount];
        fireW = new int[fireCount];
        fireSrcX = new int[fireCount];
        fireSrcY = new int[fireCount];
        fireDestX = new int[fireCount];
        fireDestY = new int[fireCount];
        fireIndex = fireCount + 1;
        fireTimer = 0;
        airSrcX = new int[airCount];
        airSrcY = new int[airCount];
        airIndex = airCount + 1;
        airTimer = 0;
        earthSrcX = new int[earthCount];
        earthSrcY = new int[earthCount];
        earthIndex = earthCount + 1;
        earthTimer = 0;
        try
        {
            // If the load fails, introImage stays null. render checks for that, so screen 0 is
            // then just black.
            introImage = Image.createImage("/publisher.png");
        }
        catch (IOException e)
        {
        }
        this.stateTimer = 0;
        stateEntered = false;
        skipRequested = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        selectPressed = false;
        // Nine levels. screen 2 replaces this array with the saved flags.
        this.unlockedLevels = new boolean[9];
        loadRequested = false;
        imagesLoaded = false;
        updating = false;
        drawing = false;
        exitRequested = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        selectPressed = false;
        cancelPressed = false;
        extraPressed = false;
        tickPending = false;
        // Fifteen entries fit the longest letter set, the one for key 1.
        charTable = new byte[15];
        bestScores = new int[9];
        bestNames = new String[9];
    }

    /**
     * Draws n in four fixed-width slots, thousands first. Leading zeros are skipped but keep their
     * slots, so the last digit is always at the same place and numbers line up on the right. Each
     * digit is shown by clipping to a dw × dh window and shifting the digit strip left by digit ×
     * dw. Values above 9999 are capped. 0 draws nothing, because no digit ever starts the output.
     * digitSet 0, 1 and 2 select digits1, digits2 and digits3, and the call returns early when
     * that strip is not loaded. Example: n = 307 with dw 5 and gap 2 leaves slot 0 blank and draws
     * 3, 0 and 7 at ox + 7, ox + 14 and ox + 21.
     */
    private void drawNumber(final Graphics g,
                            int n, int dw, int dh,
                            int ox, int oy, int gap,
                            int digitSet)
    {
        if (n > 9999)
        {
            n = 9999;
        }
        int drawX = 0;
        int div = 1000;
        boolean started = false;
        if (digitSet == 0 && digits1 == null)
        {
            return;
        }
        if (digitSet == 1 && digits2 == null)
        {
            return;
        }
        if (digitSet == 2 && digits3 == null)
        {
            return;
        }
        while (div > 0)
        {
            int digit;
            // digit is the value at the current place. For 307 at div 100 it is 3, and the
            // subtraction below leaves 7 for the tens and units.
            if ((digit = n / div) != 0)
            {
                started = true;
            }
            if (started)
            {
                g.setClip(ox + drawX, oy, dw, dh);
                if (digitSet == 0)
                {
                    g.drawImage(digits1, ox + drawX - digit * dw, oy, Graphics.TOP | Graphics.LEFT);
                }
                else if (digitSet == 1)
                {
                    g.drawImage(digits2, ox + drawX - digit * dw, oy, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(digits3, ox + drawX - digit * dw, oy, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Removing the drawn place keeps n / div a single digit on the next pass.
            n -= digit * div;
            drawX += dw + gap;
            div /= 10;
        }
        // Leaves the clip at the full 240 × 320 screen, so later drawing in render is not limited
        // to the last digit cell.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Builds level currentLevel. It fills goalBoard, sets up board, finds the rotation centres,
     * scrambles, creates the sprites on the first call, loads the level images and enters state 4.
     * The layout is chosen by currentLevel, which callers set beforehand; alphaLevels, the
     * display's number of alpha levels, only goes to the sprite constructors. Always returns true.
     */
    public final boolean loadLevel(int alphaLevels)
    {
        // Screen 6, the loading screen, is current while the work below runs.
        loadRequested = false;
        screenState = 6;
        // Every per-level image is dropped and System.gc is called before the new set loads, so
        // the previous level's images are not held alongside the new ones.
        backgroundImage = null;
        addBackground1 = null;
        addBackground2 = null;
        tipImage = null;
        menuImage = null;
        outroImage = null;
        coinImage = null;
        airImage = null;
        fireImage = null;
        earthImage = null;
        waterImage = null;
        System.gc();
        // Best time for this level, 0 when none is stored. It is drawn as the target and compared
        // with the final time in screen 5.
        targetScore = bestScores[currentLevel];
        byte r;
        byte c;
        // The whole goal is zeroed first, because each layout below only sets its non-empty cells.
        for (r = 0; r < 10; r++)
        {
            for (c = 0; c < 10; c++)
            {
                goalBoard[r][c] = 0;
            }
        }
        // Each layout lists the non-empty goal cells with values 1 to 5, and the pixel origin of
        // the board. Levels 0 to 2 fit in rows and columns 0 to 6 and are drawn from (68, 98).
        // Levels 3 to 8 reach up to the full 10 × 10 and are drawn from (45, 79) or (46, 80).
        if (currentLevel == 0)
        {
            goalBoard[1][2] = 1;
            goalBoard[1][3] = 4;
            goalBoard[1][4] = 3;
            goalBoard[2][1] = 1;
            goalBoard[2][2] = 1;
            goalBoard[2][3] = 4;
            goalBoard[2][4] = 3;
            goalBoard[2][5] = 3;
            goalBoard[3][1] = 4;
            goalBoard[3][2] = 4;
            goalBoard[3][3] = 4;
            goalBoard[3][4] = 4;
            goalBoard[3][5] = 4;
            goalBoard[4][1] = 2;
            goalBoard[4][2] = 2;
            goalBoard[4][3] = 4;
            goalBoard[4][4] = 5;
            goalBoard[4][5] = 5;
            goalBoard[5][2] = 2;
            goalBoard[5][3] = 4;
            goalBoard[5][4] = 5;
            boardX = 68;
            boardY = 98;
        }
        else if (currentLevel == 1)
        {
            goalBoard[0][3] = 3;
            goalBoard[1][2] = 3;
            goalBoard[1][3] = 3;
            goalBoard[1][4] = 3;
            goalBoard[2][1] = 1;
            goalBoard[2][2] = 5;
            goalBoard[2][3] = 5;
            goalBoard[2][4] = 5;
            goalBoard[2][5] = 4;
            goalBoard[3][0] = 1;
            goalBoard[3][1] = 1;
            goalBoard[3][2] = 5;
            goalBoard[3][3] = 5;
            goalBoard[3][4] = 5;
            goalBoard[3][5] = 4;
            goalBoard[3][6] = 4;
            goalBoard[4][1] = 1;
            goalBoard[4][2] = 5;
            goalBoard[4][3] = 5;
            goalBoard[4][4] = 5;
            goalBoard[4][5] = 4;
            goalBoard[5][2] = 2;
            goalBoard[5][3] = 2;
            goalBoard[5][4] = 2;
            goalBoard[6][3] = 2;
            boardX = 68;
            boardY = 98;
        }
        else if (currentLevel == 2)
        {
            goalBoard[0][2] = 1;
            goalBoard[0][3] = 1;
            goalBoard[0][4] = 1;
            goalBoard[1][1] = 1;
            goalBoard[1][2] = 1;
            goalBoard[1][3] = 1;
            goalBoard[1][4] = 1;
            goalBoard[1][5] = 1;
            goalBoard[2][0] = 1;
            goalBoard[2][1] = 4;
            goalBoard[2][2] = 4;
            goalBoard[2][3] = 4;
            goalBoard[2][4] = 4;
            goalBoard[2][5] = 4;
            goalBoard[2][6] = 1;
            goalBoard[3][0] = 3;
            goalBoard[3][1] = 3;
            goalBoard[3][2] = 3;
            goalBoard[3][3] = 3;
            goalBoard[3][4] = 3;
            goalBoard[3][5] = 3;
            goalBoard[3][6] = 3;
            goalBoard[4][0] = 2;
            goalBoard[4][1] = 5;
            goalBoard[4][2] = 5;
            goalBoard[4][3] = 5;
            goalBoard[4][4] = 5;
            goalBoard[4][5] = 5;
            goalBoard[4][6] = 2;
            goalBoard[5][1] = 2;
            goalBoard[5][2] = 2;
            goalBoard[5][3] = 2;
            goalBoard[5][4] = 2;
            goalBoard[5][5] = 2;
            goalBoard[6][2] = 2;
            goalBoard[6][3] = 2;
            goalBoard[6][4] = 2;
            boardX = 68;
            boardY = 98;
        }
        else if (currentLevel == 3)
        {
            goalBoard[1][4] = 3;
            goalBoard[1][5] = 3;
            goalBoard[2][3] = 1;
            goalBoard[2][4] = 1;
            goalBoard[2][5] = 2;
            goalBoard[2][6] = 2;
            goalBoard[3][2] = 1;
            goalBoard[3][3] = 1;
            goalBoard[3][4] = 1;
            goalBoard[3][5] = 2;
            goalBoard[3][6] = 2;
            goalBoard[3][7] = 2;
            goalBoard[4][1] = 3;
            goalBoard[4][2] = 1;
            goalBoard[4][3] = 1;
            goalBoard[4][4] = 3;
            goalBoard[4][5] = 3;
            goalBoard[4][6] = 2;
            goalBoard[4][7] = 2;
            goalBoard[4][8] = 3;
            goalBoard[5][1] = 3;
            goalBoard[5][2] = 5;
            goalBoard[5][3] = 5;
            goalBoard[5][4] = 3;
            goalBoard[5][5] = 3;
            goalBoard[5][6] = 4;
            goalBoard[5][7] = 4;
            goalBoard[5][8] = 3;
            goalBoard[6][2] = 5;
            goalBoard[6][3] = 5;
            goalBoard[6][4] = 5;
            goalBoard[6][5] = 4;
            goalBoard[6][6] = 4;
            goalBoard[6][7] = 4;
            goalBoard[7][3] = 5;
            goalBoard[7][4] = 5;
            goalBoard[7][5] = 4;
            goalBoard[7][6] = 4;
            goalBoard[8][4] = 3;
            goalBoard[8][5] = 3;
            boardX = 45;
            boardY = 79;
        }
        else if (currentLevel == 4)
        {
            goalBoard[0][4] = 4;
            goalBoard[0][5] = 4;
            goalBoard[1][3] = 4;
            goalBoard[1][4] = 4;
            goalBoard[1][5] = 4;
            goalBoard[1][6] = 4;
            goalBoard[2][3] = 4;
            goalBoard[2][4] = 4;
            goalBoard[2][5] = 4;
            goalBoard[2][6] = 4;
            goalBoard[3][2] = 3;
            goalBoard[3][3] = 3;
            goalBoard[3][4] = 5;
            goalBoard[3][5] = 5;
            goalBoard[3][6] = 1;
            goalBoard[3][7] = 1;
            goalBoard[4][1] = 3;
            goalBoard[4][2] = 3;
            goalBoard[4][3] = 5;
            goalBoard[4][4] = 5;
            goalBoard[4][5] = 5;
            goalBoard[4][6] = 5;
            goalBoard[4][7] = 1;
            goalBoard[4][8] = 1;
            goalBoard[5][1] = 3;
            goalBoard[5][2] = 3;
            goalBoard[5][3] = 5;
            goalBoard[5][4] = 5;
            goalBoard[5][5] = 5;
            goalBoard[5][6] = 5;
            goalBoard[5][7] = 1;
            goalBoard[5][8] = 1;
            goalBoard[6][2] = 3;
            goalBoard[6][3] = 3;
            goalBoard[6][4] = 5;
            goalBoard[6][5] = 5;
            goalBoard[6][6] = 1;
            goalBoard[6][7] = 1;
            goalBoard[7][3] = 2;
            goalBoard[7][4] = 2;
            goalBoard[7][5] = 2;
            goalBoard[7][6] = 2;
            goalBoard[8][3] = 2;
            goalBoard[8][4] = 2;
            goalBoard[8][5] = 2;
            goalBoard[8][6] = 2;
            goalBoard[9][4] = 2;
            goalBoard[9][5] = 2;
            boardX = 46;
            boardY = 80;
        }
        else if (currentLevel == 5)
        {
            goalBoard[0][4] = 4;
            goalBoard[0][5] = 4;
            goalBoard[1][3] = 4;
            goalBoard[1][4] = 4;
            goalBoard[1][5] = 4;
            goalBoard[1][6] = 4;
            goalBoard[2][2] = 5;
            goalBoard[2][3] = 4;
            goalBoard[2][4] = 4;
            goalBoard[2][5] = 4;
            goalBoard[2][6] = 4;
            goalBoard[2][7] = 5;
            goalBoard[3][1] = 3;
            goalBoard[3][2] = 3;
            goalBoard[3][3] = 5;
            goalBoard[3][4] = 4;
            goalBoard[3][5] = 4;
            goalBoard[3][6] = 5;
            goalBoard[3][7] = 1;
            goalBoard[3][8] = 1;
            goalBoard[4][0] = 3;
            goalBoard[4][1] = 3;
            goalBoard[4][2] = 3;
            goalBoard[4][3] = 3;
            goalBoard[4][4] = 5;
            goalBoard[4][5] = 5;
            goalBoard[4][6] = 1;
            goalBoard[4][7] = 1;
            goalBoard[4][8] = 1;
            goalBoard[4][9] = 1;
            goalBoard[5][0] = 3;
            goalBoard[5][1] = 3;
            goalBoard[5][2] = 3;
            goalBoard[5][3] = 3;
            goalBoard[5][4] = 5;
            goalBoard[5][5] = 5;
            goalBoard[5][6] = 1;
            goalBoard[5][7] = 1;
            goalBoard[5][8] = 1;
            goalBoard[5][9] = 1;
            goalBoard[6][1] = 3;
            goalBoard[6][2] = 3;
            goalBoard[6][3] = 5;
            goalBoard[6][4] = 2;
            goalBoard[6][5] = 2;
            goalBoard[6][6] = 5;
            goalBoard[6][7] = 1;
            goalBoard[6][8] = 1;
            goalBoard[7][2] = 5;
            goalBoard[7][3] = 2;
            goalBoard[7][4] = 2;
            goalBoard[7][5] = 2;
            goalBoard[7][6] = 2;
            goalBoard[7][7] = 5;
            goalBoard[8][3] = 2;
            goalBoard[8][4] = 2;
            goalBoard[8][5] = 2;
            goalBoard[8][6] = 2;
            goalBoard[9][4] = 2;
            goalBoard[9][5] = 2;
            boardX = 46;
            boardY = 80;
        }
        else if (currentLevel == 6)
        {
            goalBoard[0][3] = 5;
            goalBoard[0][4] = 5;
            goalBoard[0][5] = 5;
            goalBoard[0][6] = 5;
            goalBoard[1][2] = 3;
            goalBoard[1][3] = 3;
            goalBoard[1][4] = 3;
            goalBoard[1][5] = 1;
            goalBoard[1][6] = 1;
            goalBoard[1][7] = 1;
            goalBoard[2][2] = 3;
            goalBoard[2][3] = 3;
            goalBoard[2][4] = 3;
            goalBoard[2][5] = 1;
            goalBoard[2][6] = 1;
            goalBoard[2][7] = 1;
            goalBoard[2][1] = 3;
            goalBoard[2][8] = 1;
            goalBoard[3][2] = 3;
            goalBoard[3][3] = 3;
            goalBoard[3][4] = 3;
            goalBoard[3][5] = 1;
            goalBoard[3][6] = 1;
            goalBoard[3][7] = 1;
            goalBoard[3][1] = 3;
            goalBoard[3][8] = 1;
            goalBoard[3][0] = 5;
            goalBoard[3][9] = 5;
            goalBoard[4][2] = 3;
            goalBoard[4][3] = 3;
            goalBoard[4][4] = 3;
            goalBoard[4][5] = 1;
            goalBoard[4][6] = 1;
            goalBoard[4][7] = 1;
            goalBoard[4][1] = 3;
            goalBoard[4][8] = 1;
            goalBoard[4][0] = 5;
            goalBoard[4][9] = 5;
            goalBoard[5][2] = 2;
            goalBoard[5][3] = 2;
            goalBoard[5][4] = 2;
            goalBoard[5][5] = 4;
            goalBoard[5][6] = 4;
            goalBoard[5][7] = 4;
            goalBoard[5][1] = 2;
            goalBoard[5][8] = 4;
            goalBoard[5][0] = 5;
            goalBoard[5][9] = 5;
            goalBoard[6][2] = 2;
            goalBoard[6][3] = 2;
            goalBoard[6][4] = 2;
            goalBoard[6][5] = 4;
            goalBoard[6][6] = 4;
            goalBoard[6][7] = 4;
            goalBoard[6][1] = 2;
            goalBoard[6][8] = 4;
            goalBoard[6][0] = 5;
            goalBoard[6][9] = 5;
            goalBoard[7][1] = 2;
            goalBoard[7][2] = 2;
            goalBoard[7][3] = 2;
            goalBoard[7][4] = 2;
            goalBoard[7][5] = 4;
            goalBoard[7][6] = 4;
            goalBoard[7][7] = 4;
            goalBoard[7][8] = 4;
            goalBoard[8][3] = 2;
            goalBoard[8][4] = 2;
            goalBoard[8][5] = 4;
            goalBoard[8][6] = 4;
            goalBoard[8][2] = 2;
            goalBoard[8][7] = 4;
            goalBoard[9][4] = 5;
            goalBoard[9][5] = 5;
            goalBoard[9][3] = 5;
            goalBoard[9][6] = 5;
            boardX = 46;
            boardY = 80;
        }
        else if (currentLevel == 7)
        {
            goalBoard[0][2] = 5;
            goalBoard[0][3] = 5;
            goalBoard[0][4] = 5;
            goalBoard[0][5] = 5;
            goalBoard[0][6] = 5;
            goalBoard[0][7] = 5;
            goalBoard[1][1] = 2;
            goalBoard[1][2] = 2;
            goalBoard[1][3] = 2;
            goalBoard[1][4] = 2;
            goalBoard[1][5] = 2;
            goalBoard[1][6] = 2;
            goalBoard[1][7] = 2;
            goalBoard[1][8] = 2;
            goalBoard[2][0] = 3;
            goalBoard[2][1] = 3;
            goalBoard[2][2] = 3;
            goalBoard[2][3] = 3;
            goalBoard[2][4] = 3;
            goalBoard[2][5] = 3;
            goalBoard[2][6] = 3;
            goalBoard[2][7] = 3;
            goalBoard[2][8] = 3;
            goalBoard[2][9] = 3;
            goalBoard[3][0] = 4;
            goalBoard[3][1] = 4;
            goalBoard[3][2] = 4;
            goalBoard[3][3] = 4;
            goalBoard[3][4] = 4;
            goalBoard[3][5] = 4;
            goalBoard[3][6] = 4;
            goalBoard[3][7] = 4;
            goalBoard[3][8] = 4;
            goalBoard[3][9] = 4;
            goalBoard[4][0] = 1;
            goalBoard[4][1] = 1;
            goalBoard[4][2] = 1;
            goalBoard[4][3] = 1;
            goalBoard[4][4] = 1;
            goalBoard[4][5] = 1;
            goalBoard[4][6] = 1;
            goalBoard[4][7] = 1;
            goalBoard[4][8] = 1;
            goalBoard[4][9] = 1;
            goalBoard[5][0] = 1;
            goalBoard[5][1] = 1;
            goalBoard[5][2] = 1;
            goalBoard[5][3] = 1;
            goalBoard[5][4] = 1;
            goalBoard[5][5] = 1;
            goalBoard[5][6] = 1;
            goalBoard[5][7] = 1;
            goalBoard[5][8] = 1;
            goalBoard[5][9] = 1;
            goalBoard[6][0] = 4;
            goalBoard[6][1] = 4;
            goalBoard[6][2] = 4;
            goalBoard[6][3] = 4;
            goalBoard[6][4] = 4;
            goalBoard[6][5] = 4;
            goalBoard[6][6] = 4;
            goalBoard[6][7] = 4;
            goalBoard[6][8] = 4;
            goalBoard[6][9] = 4;
            goalBoard[7][0] = 3;
            goalBoard[7][1] = 3;
            goalBoard[7][2] = 3;
            goalBoard[7][3] = 3;
            goalBoard[7][4] = 3;
            goalBoard[7][5] = 3;
            goalBoard[7][6] = 3;
            goalBoard[7][7] = 3;
            goalBoard[7][8] = 3;
            goalBoard[7][9] = 3;
            goalBoard[8][1] = 2;
            goalBoard[8][2] = 2;
            goalBoard[8][3] = 2;
            goalBoard[8][4] = 2;
            goalBoard[8][5] = 2;
            goalBoard[8][6] = 2;
            goalBoard[8][7] = 2;
            goalBoard[8][8] = 2;
            goalBoard[9][2] = 5;
            goalBoard[9][3] = 5;
            goalBoard[9][4] = 5;
            goalBoard[9][5] = 5;
            goalBoard[9][6] = 5;
            goalBoard[9][7] = 5;
            boardX = 46;
            boardY = 80;
        }
        else if (currentLevel == 8)
        {
            goalBoard[0][2] = 2;
            goalBoard[0][3] = 2;
            goalBoard[0][4] = 1;
            goalBoard[0][5] = 1;
            goalBoard[0][6] = 2;
            goalBoard[0][7] = 2;
            goalBoard[1][1] = 2;
            goalBoard[1][2] = 2;
            goalBoard[1][3] = 1;
            goalBoard[1][4] = 1;
            goalBoard[1][5] = 1;
            goalBoard[1][6] = 1;
            goalBoard[1][7] = 2;
            goalBoard[1][8] = 2;
            goalBoard[2][0] = 2;
            goalBoard[2][1] = 2;
            goalBoard[2][2] = 1;
            goalBoard[2][3] = 1;
            goalBoard[2][4] = 3;
            goalBoard[2][5] = 3;
            goalBoard[2][6] = 1;
            goalBoard[2][7] = 1;
            goalBoard[2][8] = 2;
            goalBoard[2][9] = 2;
            goalBoard[3][0] = 2;
            goalBoard[3][1] = 1;
            goalBoard[3][2] = 1;
            goalBoard[3][3] = 3;
            goalBoard[3][4] = 3;
            goalBoard[3][5] = 3;
            goalBoard[3][6] = 3;
            goalBoard[3][7] = 1;
            goalBoard[3][8] = 1;
            goalBoard[3][9] = 2;
            goalBoard[4][0] = 1;
            goalBoard[4][1] = 1;
            goalBoard[4][2] = 3;
            goalBoard[4][3] = 3;
            goalBoard[4][4] = 4;
            goalBoard[4][5] = 4;
            goalBoard[4][6] = 3;
            goalBoard[4][7] = 3;
            goalBoard[4][8] = 1;
            goalBoard[4][9] = 1;
            goalBoard[5][0] = 1;
            goalBoard[5][1] = 3;
            goalBoard[5][2] = 3;
            goalBoard[5][3] = 4;
            goalBoard[5][4] = 4;
            goalBoard[5][5] = 4;
            goalBoard[5][6] = 4;
            goalBoard[5][7] = 3;
            goalBoard[5][8] = 3;
            goalBoard[5][9] = 1;
            goalBoard[6][0] = 3;
            goalBoard[6][1] = 3;
            goalBoard[6][2] = 4;
            goalBoard[6][3] = 4;
            goalBoard[6][4] = 5;
            goalBoard[6][5] = 5;
            goalBoard[6][6] = 4;
            goalBoard[6][7] = 4;
            goalBoard[6][8] = 3;
            goalBoard[6][9] = 3;
            goalBoard[7][0] = 3;
            goalBoard[7][1] = 4;
            goalBoard[7][2] = 4;
            goalBoard[7][3] = 5;
            goalBoard[7][4] = 5;
            goalBoard[7][5] = 5;
            goalBoard[7][6] = 5;
            goalBoard[7][7] = 4;
            goalBoard[7][8] = 4;
            goalBoard[7][9] = 3;
            goalBoard[8][1] = 4;
            goalBoard[8][2] = 5;
            goalBoard[8][3] = 5;
            goalBoard[8][4] = 5;
            goalBoard[8][5] = 5;
            goalBoard[8][6] = 5;
            goalBoard[8][7] = 5;
            goalBoard[8][8] = 4;
            goalBoard[9][2] = 5;
            goalBoard[9][3] = 5;
            goalBoard[9][4] = 2;
            goalBoard[9][5] = 2;
            goalBoard[9][6] = 5;
            goalBoard[9][7] = 5;
            boardX = 46;
            boardY = 80;
        }
        // A new game copies the goal into board. A continued game keeps the board from SaveData.
        // Angles and glide offsets are reset in both cases.
        r = 0;
        while (r < 10)
        {
            c = 0;
            while (c < 10)
            {
                // continueSaved decides which board is used; goalBoard itself is filled the same
                // way for both.
                if (!this.continueSaved)
                {
                    this.board[r][c] = this.goalBoard[r][c];
                }
                this.rotation[r][c] = 0;
                this.offsetX[r][c] = 0;
                this.offsetY[r][c] = 0;
                ++c;
            }
            ++r;
        }
        // центры, вокруг которых есть все четыре соседа
        this.validCount = 0;
        r = 1;
        while (r < 9)
        {
            c = 1;
            while (c < 9)
            {
                // Rows and columns 0 and 9 are never centres, so rotateCluster's r ± 1 and c ± 1
                // stay inside the array. Example for level 0: cell 33 qualifies because
                // goalBoard[3][2], [3][4], [2][3] and [4][3] are all 4.
                if (this.goalBoard[r][c - 1] != 0 && this.goalBoard[r][c + 1] != 0 && this.goalBoard[r - 1][c] != 0 && this.goalBoard[r + 1][c] != 0)
                {
                    // Stored as 10 × row + column, the same numbering used by cursorCell,
                    // targetCell and activeCells.
                    this.validCells[this.validCount] = 10 * r + c;
                    ++this.validCount;
                }
                ++c;
            }
            ++r;
        }
        // A new game clears the saved progress and scrambles the board with 120 random turns.
        // Every scramble step is a legal turn, so the goal can always be reached again. A
        // continued game calls shuffle with 0 turns, which still places the cursor and resets its
        // slide.
        if (!this.continueSaved)
        {
            this.saveData.clear();
            this.shuffle(120);
        }
        else
        {
            this.shuffle(0);
        }
        // The sprites are built only on the first level load, and later loads reuse them.
        // loadProgress is raised after each one for the loading bar, and the host is asked to
        // repaint.
        if (!this.imagesLoaded)
        {
            int n = 1;
            if (this.bonusUnlocked)
            {
                n = 5;
            }
            this.tileSprite1 = new RotatingSprite("/elements.png", 1, cellSize, cellSize, n, alphaLevels, (byte) 5);
            this.loadProgress = 10;
            this.host.repaint();
            this.tileSprite2 = new RotatingSprite("/elements.png", 2, cellSize, cellSize, n, alphaLevels, (byte) 5);
            this.loadProgress = 21;
            this.host.repaint();
            this.tileSprite3 = new RotatingSprite("/elements.png", 3, cellSize, cellSize, n, alphaLevels, (byte) 5);
            this.loadProgress = 31;
            this.host.repaint();
            this.tileSprite4 = new RotatingSprite("/elements.png", 4, cellSize, cellSize, n, alphaLevels, (byte) 5);
            this.loadProgress = 41;
            this.host.repaint();
            this.tileSprite5 = new RotatingSprite("/elements.png", 5, cellSize, cellSize, n, alphaLevels, (byte) 5);
            this.loadProgress = 51;
            this.host.repaint();
            // The cursor sprite uses cursorSize frames and 30 instead of 5 as its last argument.
            this.crossSprite = new RotatingSprite("/cross.png", 1, cursorSize, cursorSize, n, alphaLevels, (byte) 30);
            this.loadProgress = 95;
            this.host.repaint();
        }
        // After a load, no turn is under way and every active-cell slot holds the unused value
        // 100.
        this.isRotating = false;
        this.imagesLoaded = true;
        int i = 0;
        while (i < 5)
        {
            this.activeCells[i] = 100;
            ++i;
        }

        // Only levels 0 to 2 load the five animations. The tables below give, for each frame, its
        // size, its corner in the sheet and its offset from the screen anchor that render adds.
        if (currentLevel < 3)
        {
            try
            {
                waterImage = Image.createImage("/water.png");
            }
            catch (IOException e)
            {
            }
            waterH[0] = 17;
            waterW[0] = 17;
            waterSrcX[0] = 0;
            waterSrcY[0] = 0;
            waterDestX[0] = 0;
            waterDestY[0] = 0;
            waterH[1] = 26;
            waterW[1] = 26;
            waterSrcX[1] = 17;
            waterSrcY[1] = 0;
            waterDestX[1] = 0;
            waterDestY[1] = 0;
            waterH[2] = 38;
            waterW[2] = 38;
            waterSrcX[2] = 43;
            waterSrcY[2] = 0;
            waterDestX[2] = 0;
            waterDestY[2] = 0;
            waterH[3] = 51;
            waterW[3] = 54;
            waterSrcX[3] = 81;
            waterSrcY[3] = 0;
            waterDestX[3] = 0;
            waterDestY[3] = 0;
            waterH[4] = 51;
            waterW[4] = 55;
            waterSrcX[4] = 135;
            waterSrcY[4] = 0;
            waterDestX[4] = 0;
            waterDestY[4] = 0;
            waterH[5] = 51;
            waterW[5] = 56;
            waterSrcX[5] = 0;
            waterSrcY[5] = 26;
            waterDestX[5] = 0;
            waterDestY[5] = 0;
            waterH[6] = 44;
            waterW[6] = 51;
            waterSrcX[6] = 56;
            waterSrcY[6] = 38;
            waterDestX[6] = 7;
            waterDestY[6] = 7;
            waterH[7] = 35;
            waterW[7] = 38;
            waterSrcX[7] = 107;
            waterSrcY[7] = 51;
            waterDestX[7] = 16;
            waterDestY[7] = 16;
            waterH[8] = 26;
            waterW[8] = 29;
            waterSrcX[8] = 145;
            waterSrcY[8] = 51;
            waterDestX[8] = 25;
            waterDestY[8] = 25;
            waterH[9] = 16;
            waterW[9] = 16;
            waterSrcX[9] = 174;
            waterSrcY[9] = 51;
            waterDestX[9] = 35;
            waterDestY[9] = 35;
            // A failed load leaves coinImage null; render then skips the draw but still steps
            // through the frames.
            try
            {
                coinImage = Image.createImage("/coin.png");
            }
            catch (IOException e)
            {
            }
            coinH[0] = 10;
            coinW[0] = 10;
            coinSrcX[0] = 0;
            coinSrcY[0] = 0;
            coinDestX[0] = 42;
            coinDestY[0] = 0;
            coinH[1] = 13;
            coinW[1] = 13;
            coinSrcX[1] = 10;
            coinSrcY[1] = 0;
            coinDestX[1] = 36;
            coinDestY[1] = 2;
            coinH[2] = 14;
            coinW[2] = 14;
            coinSrcX[2] = 23;
            coinSrcY[2] = 0;
            coinDestX[2] = 29;
            coinDestY[2] = 6;
            coinH[3] = 16;
            coinW[3] = 14;
            coinSrcX[3] = 37;
            coinSrcY[3] = 0;
            coinDestX[3] = 22;
            coinDestY[3] = 7;
            coinH[4] = 16;
            coinW[4] = 14;
            coinSrcX[4] = 51;
            coinSrcY[4] = 0;
            coinDestX[4] = 16;
            coinDestY[4] = 12;
            coinH[5] = 14;
            coinW[5] = 16;
            coinSrcX[5] = 65;
            coinSrcY[5] = 0;
            coinDestX[5] = 11;
            coinDestY[5] = 17;
            coinH[6] = 14;
            coinW[6] = 16;
            coinSrcX[6] = 79;
            coinSrcY[6] = 0;
            coinDestX[6] = 5;
            coinDestY[6] = 23;
            coinH[7] = 14;
            coinW[7] = 14;
            coinSrcX[7] = 93;
            coinSrcY[7] = 0;
            coinDestX[7] = 1;
            coinDestY[7] = 32;
            coinH[8] = 11;
            coinW[8] = 11;
            coinSrcX[8] = 107;
            coinSrcY[8] = 0;
            coinDestX[8] = 0;
            coinDestY[8] = 41;
            // Fire frames get shorter as the index rises, and the growing destination offsets keep
            // their bottoms near the same place.
            try
            {
                fireImage = Image.createImage("/fire.png");
            }
            catch (IOException e)
            {
            }
            fireH[0] = 42;
            fireW[0] = 75;
            fireSrcX[0] = 0;
            fireSrcY[0] = 0;
            fireDestX[0] = 0;
            fireDestY[0] = 0;
            fireH[1] = 38;
            fireW[1] = 74;
            fireSrcX[1] = 75;
            fireSrcY[1] = 0;
            fireDestX[1] = 1;
            fireDestY[1] = 3;
            fireH[2] = 30;
            fireW[2] = 72;
            fireSrcX[2] = 149;
            fireSrcY[2] = 0;
            fireDestX[2] = 1;
            fireDestY[2] = 11;
            fireH[3] = 31;
            fireW[3] = 70;
            fireSrcX[3] = 221;
            fireSrcY[3] = 0;
            fireDestX[3] = 3;
            fireDestY[3] = 10;
            fireH[4] = 25;
            fireW[4] = 67;
            fireSrcX[4] = 152;
            fireSrcY[4] = 30;
            fireDestX[4] = 4;
            fireDestY[4] = 16;
            fireH[5] = 13;
            fireW[5] = 69;
            fireSrcX[5] = 222;
            fireSrcY[5] = 32;
            fireDestX[5] = 3;
            fireDestY[5] = 28;
            fireH[6] = 8;
            fireW[6] = 69;
            fireSrcX[6] = 80;
            fireSrcY[6] = 40;
            fireDestX[6] = 3;
            fireDestY[6] = 33;
            // Air frames are taken from a two-row sheet, starting at its bottom-right cell and
            // ending at its top-left.
            try
            {
                airImage = Image.createImage("/air.png");
            }
            catch (IOException e)
            {
            }
            airSrcX[0] = 130;
            airSrcY[0] = 66;
            airSrcX[1] = 65;
            airSrcY[1] = 66;
            airSrcX[2] = 0;
            airSrcY[2] = 66;
            airSrcX[3] = 130;
            airSrcY[3] = 0;
            airSrcX[4] = 65;
            airSrcY[4] = 0;
            airSrcX[5] = 0;
            airSrcY[5] = 0;
            // Earth frames are read from a three-by-three grid in row order.
            try
            {
                earthImage = Image.createImage("/earth.png");
            }
            catch (IOException e)
            {
            }
            earthSrcX[0] = 0;
            earthSrcY[0] = 0;
            earthSrcX[1] = 66;
            earthSrcY[1] = 0;
            earthSrcX[2] = 132;
            earthSrcY[2] = 0;
            earthSrcX[3] = 0;
            earthSrcY[3] = 67;
            earthSrcX[4] = 66;
            earthSrcY[4] = 67;
            earthSrcX[5] = 132;
            earthSrcY[5] = 67;
            earthSrcX[6] = 0;
            earthSrcY[6] = 134;
            earthSrcX[7] = 66;
            earthSrcY[7] = 134;
            earthSrcX[8] = 132;
            earthSrcY[8] = 134;
            // A fireDelay of 1,000,000 ms keeps the fire from starting until update schedules a
            // real delay after the first 20 s.
            fireScheduleTime = System.currentTimeMillis();
            // The schedule is reset on every load of levels 0 to 2, so a new level starts without
            // a pending fire.
            fireDelay = 1000000;
            elapsedMs = 0;
        }
        // The bar shows full while the shared and per-level images below are read.
        loadProgress = 100;
        host.repaint();

        // These are loaded again on every level, because leaving a level sets digits1 and digits2
        // to null. A failure in this block leaves the later images in it null.
        try
        {
            sliderThumb = Image.createImage("/scroll.png");
            arrowsImage = Image.createImage("/arrows.png");
            digits1 = Image.createImage("/Nums1.png");
            digits2 = Image.createImage("/Nums2.png");
        }
        catch (IOException ioe)
        {
        }

        // Levels 0 to 2 have their own background, tip and outro images. Levels 3 to 8 share one
        // background and load a tip image and, from level 4 on, one overlay. An image whose load
        // fails stays null, and render skips it.
        if (currentLevel == 0)
        {
            try
            {
                backgroundImage = Image.createImage("/Backgr0.png");
                addBackground1 = Image.createImage("/Backgr0Add1.png");
                addBackground2 = Image.createImage("/Backgr0Add2.png");
                tipImage = Image.createImage("/Tip01.png");
                outroImage = Image.createImage("/outro0.png");
            }
            catch (IOException ioe)
            {
            }
        }
        else if (currentLevel == 1)
        {
            try
            {
                backgroundImage = Image.createImage("/Backgr1.png");
                tipImage = Image.createImage("/Tip11.png");
                outroImage = Image.createImage("/outro1.png");
            }
            catch (IOException ioe)
            {
            }
        }
        else if (currentLevel == 2)
        {
            try
            {
                backgroundImage = Image.createImage("/Backgr2.png");
                addBackground1 = Image.createImage("/Backgr2Add1.png");
                tipImage = Image.createImage("/Tip21.png");
                outroImage = Image.createImage("/outro2.png");
            }
            catch (IOException ioe)
            {
            }
        }
        else
        {
            try
            {
                backgroundImage = Image.createImage("/Backgr3.png");
            }
            catch (IOException ioe)
            {
            }
            if (currentLevel == 3)
            {
                try
                {
                    tipImage = Image.createImage("/Tip31.png");
                }
                catch (IOException ioe)
                {
                }
            }
            else if (currentLevel == 4)
            {
                try
                {
                    tipImage = Image.createImage("/Tip41.png");
                    addBackground1 = Image.createImage("/Add31.png");
                }
                catch (IOException ioe)
                {
                }
            }
            else if (currentLevel == 5)
            {
                try
                {
                    tipImage = Image.createImage("/Tip51.png");
                    addBackground1 = Image.createImage("/Add32.png");
                }
                catch (IOException ioe)
                {
                }
            }
            else if (currentLevel == 6)
            {
                try
                {
                    tipImage = Image.createImage("/Tip61.png");
                    addBackground1 = Image.createImage("/Add33.png");
                }
                catch (IOException ioe)
                {
                }
            }
            else if (currentLevel == 7)
            {
                try
                {
                    tipImage = Image.createImage("/Tip71.png");
                    addBackground1 = Image.createImage("/Add34.png");
                }
                catch (IOException ioe)
                {
                }
            }
            else if (currentLevel == 8)
            {
                try
                {
                    tipImage = Image.createImage("/Tip81.png");
                    addBackground1 = Image.createImage("/Add34.png");
                }
                catch (IOException ioe)
                {
                }
            }
        }
        // Enters screen 4 with stateEntered false. update then waits 250 ms before opening the
        // level text, and render draws the loading screen until then. Setting targetCell to
        // cursorCell means no slide is pending.
        stateEntered = false;
        transitioning = false;
        solved = false;
        outroShown = false;
        slideOffset = 0;
        targetCell = cursorCell;
        screenState = 4;
        return true;
    }

    /**
     * Turns the cross centred on cursorCell by numRotations quarter turns. Each turn moves left to
     * top, bottom to left, right to bottom and top to right, and adds 90 to all five angles.
     * Example: A top, B left, C bottom, D right become B top, C left, D bottom, A right. The
     * centre tile stays in place but its angle turns too. cursorCell must be one of validCells so
     * all four neighbours exist. It then clears the active-cell marks and, when checkSolve is
     * true, compares board with goalBoard.
     */
    private void rotateCluster(byte numRotations, boolean checkSolve)
    {
        // numRotations — сколько раз повернуть на 90° (1-3)
        // checkSolve — нужна ли проверка решения после вращения
        int c = cursorCell % 10;
        //сохраняем позицию в сетке 10x10 в переменные c(column) и r(row)
        int r = cursorCell / 10;
        // Each pass is one quarter turn, so 3 passes act as one turn the other way.
        for (byte rot = 0; rot < numRotations; rot++)
        {
            byte tmp = board[r - 1][c];
            board[r - 1][c] = board[r][c - 1];
            board[r][c - 1] = board[r + 1][c];
            board[r + 1][c] = board[r][c + 1];
            board[r][c + 1] = tmp;//вращение тайлов
            // Dividing by 90 and multiplying back drops the partial angle left by the animation in
            // update, so the result is the next multiple of 90. Example: 134 during a turn from 90
            // becomes 90 and then 180, and 270 becomes 360 and wraps to 0.
            rotation[r - 1][c] = rotation[r - 1][c] / 90 * 90 + 90;
            if (rotation[r - 1][c] == 360)
            {
                rotation[r - 1][c] = 0;
            }
            rotation[r][c - 1] = rotation[r][c - 1] / 90 * 90 + 90;
            if (rotation[r][c - 1] == 360)
            {
                rotation[r][c - 1] = 0;
            }
            rotation[r + 1][c] = rotation[r + 1][c] / 90 * 90 + 90;
            if (rotation[r + 1][c] == 360)
            {
                rotation[r + 1][c] = 0;
            }
            rotation[r][c + 1] = rotation[r][c + 1] / 90 * 90 + 90;
            if (rotation[r][c + 1] == 360)
            {
                rotation[r][c + 1] = 0;
            }
            rotation[r][c] = rotation[r][c] / 90 * 90 + 90;
            if (rotation[r][c] == 360)
            {
                rotation[r][c] = 0;
            }
            // The glide offsets are cleared because each tile now sits in its new cell. The
            // centre's offset is not changed because it never moves.
            offsetX[r - 1][c] = 0;
            offsetY[r - 1][c] = 0;
            offsetX[r][c - 1] = 0;
            offsetY[r][c - 1] = 0;
            offsetX[r + 1][c] = 0;
            offsetY[r + 1][c] = 0;
            offsetX[r][c + 1] = 0;
            offsetY[r][c + 1] = 0;
        }//новые углы и сброс offset
        for (int i = 0; i < 5; i++)
        {
            activeCells[i] = 100;
        }//сброс анимации(100 — невалидная ячейка)
        if (checkSolve)
        {
            // проверка: совпадает ли доска с целевой
            int i;
            // The scan stops at the first row with a mismatch, so i reaches 10 only when all 100
            // cells match. Angles are not compared, so a tile's orientation does not matter for
            // the solution.
            for (i = 0; i < 10; i++)
            {
                int j;
                for (j = 0; j < 10 && board[i][j] == goalBoard[i][j]; j++)
                {
                }
                if (j != 10)
                {
                    break;
                }
            }
            if (i == 10)
            {
                // stateTimer restarts here for the 600 ms pause that update waits before showing
                // the outro.
                solved = true;
                stateTimer = 0;
            }
        }
    }

    /**
     * Scrambles the board with the given number of random turns of 1 to 3 quarters at random valid
     * centres, without checking for a solve. It then puts the cursor on cell 33 on levels 0 to 2
     * or 44 on later levels and clears the slide and turn frame. It relies on loadLevel having
     * filled validCells first.
     */
    private void shuffle(int moves)
    {
        for (int i = 0; i < moves; i++)
        {
            // Math.abs of nextInt modulo validCount picks an index from 0 to validCount − 1; the
            // second draw gives 1 to 3 quarter turns.
            cursorCell = validCells[Math.abs(rng.nextInt()) % validCount];
            rotateCluster((byte) (1 + Math.abs(rng.nextInt()) % 3), false);
        }
        for (int j = 0; j < 7; j++)
        {
            for (int k = 0; k < 7; k++)
            {
                rotation[j][k] = (Math.abs(rng.nextInt()) % 3) * 90;
            }
        }
        // cursorCell is used as the turn centre during the scramble, so it is set to the start
        // cell only afterwards.
        if (currentLevel < 3)
        {
            cursorCell = 33;
        }
        else
        {
            cursorCell = 44;
        }
        slideOffset = 0;
        rotateFrame = 0;
        // The cursor's pixel position is recomputed from the new cursorCell.
        updateCursor();
    }

    /**
     * Places the cursor centre on cursorCell, then, during a slide, moves it slideOffset pixels
     * toward targetCell. The difference targetCell − cursorCell gives the direction: ±1 a column,
     * ±10 a row, ±9 or ±11 a diagonal. Example: cursorCell 33 with boardX 68 gives cursorX 68 + 7
     * + 45 = 120, and a step right halfway through, with slideOffset 7, gives 127.
     */
    private void updateCursor()
    {
        cursorX = boardX + cellSize / 2 + cellSize * (cursorCell % 10);
        cursorY = boardY + cellSize / 2 + cellSize * (cursorCell / 10);
        if (slideOffset != 0)
        {
            if (targetCell - cursorCell == -11)
            {//для каждого из 8 направлений курсор сдвигается на slideOffset пикселей в сторону цели
                cursorX -= slideOffset;
                cursorY -= slideOffset;
                return;
            }
            if (targetCell - cursorCell == -10)
            {
                cursorY -= slideOffset;
                return;
            }
            if (targetCell - cursorCell == -9)
            {
                cursorX += slideOffset;
                cursorY -= slideOffset;
                return;
            }
            if (targetCell - cursorCell == -1)
            {
                cursorX -= slideOffset;
                return;
            }
            if (targetCell - cursorCell == 1)
            {
                cursorX += slideOffset;
                return;
            }
            if (targetCell - cursorCell == 9)
            {
                cursorX -= slideOffset;
                cursorY += slideOffset;
                return;
            }
            if (targetCell - cursorCell == 10)
            {
                cursorY += slideOffset;
                return;
            }
            if (targetCell - cursorCell == 11)
            {
                cursorX += slideOffset;
                cursorY += slideOffset;
            }
        }
    }

    /**
     * Advances the game by delta milliseconds. It runs the current screen's entry work once,
     * advances that screen's timers, and consumes the flags and queued keys left by the key
     * handlers. The start-up screens, the loading screen, play and name entry each have a branch,
     * while the main menu and the menu over a level share the last branch. Several branches return
     * early and clear updating before they do.
     */
    public final void update(long delta)
    {
        if (exitRequested)
        {
            return;
        }
        updating = true;
        // Screens 0, 1 and 2 each load the next screen's image on entry. They move on after 2 s (4
        // s for screen 2) or after any key.
        if (screenState == 0)
        {
            if (!stateEntered)
            {
                try
                {
                    splashImage = Image.createImage("/iXart.png");
                }
                catch (IOException e)
                {
                }
                stateEntered = true;
                skipRequested = false;
            }
            stateTimer += delta;
            if (stateTimer > 2000L || skipRequested)
            {
                skipRequested = false;
                stateTimer = 0L;
                stateEntered = false;
                screenState = 1;
            }
        }
        else if (screenState == 1)
        {
            if (!stateEntered)
            {
                // introImage is only drawn in screen 0, so it is dropped here.
                introImage = null;
                try
                {
                    coverImage = Image.createImage("/cover.png");
                }
                catch (IOException e)
                {
                }
                // iconSheet is loaded here because screen 9, which comes next, draws with it.
                iconSheet = new BitmapFont();
                iconSheet.load("/5elements.imt", true);
                System.gc();
                stateEntered = true;
                skipRequested = false;
            }
            stateTimer += delta;
            if (stateTimer > 2000L || this.skipRequested)
            {
                skipRequested = false;
                stateTimer = 0L;
                stateEntered = false;
                screenState = 9;
            }
        }
        else if (screenState == 9)
        {
            // Screen 9 shows a text block for 4 s, and keys cannot shorten it because
            // skipRequested is not checked here.
            stateTimer += delta;
            if (stateTimer > 4000L)
            {
                skipRequested = false;
                stateTimer = 0L;
                stateEntered = false;
                screenState = 2;
            }
        }
        else if (screenState == 2)
        {
            if (!stateEntered)
            {
                splashImage = null;
                try
                {
                    // Most of these stay loaded until release. menuImage alone is dropped while a
                    // level runs.
                    menuImage = Image.createImage("/menu.png");
                    menuStripe = Image.createImage("/MenuStripe.png");
                    listTopImage = Image.createImage("/ListUp.png");
                    listMidImage = Image.createImage("/listMiddle.png");
                    loadBarImage = Image.createImage("/loadBar.png");
                    loadFillImage = Image.createImage("/load.png");
                    tableTopImage = Image.createImage("/TableUp.png");
                    tableMidImage = Image.createImage("/TableMid.png");
                    tableBottomImage = Image.createImage("/TableDown.png");
                    digits3 = Image.createImage("/Nums3.png");
                }
                catch (IOException e)
                {
                }
                fontSheet = new BitmapFont();
                fontSheet.load("/5elementsEng.imt", false);
                System.gc();
                stateEntered = true;
                skipRequested = false;
                // saveData is created here, so release and all level code need this state to have
                // run. board is replaced by the saved array, and the saved level and time go with
                // it, so release saves the same game again. A continued game keeps that array,
                // because loadLevel with continueSaved does not copy goalBoard over it.
                saveData = new SaveData();
                saveData.load();
                unlockedLevels = saveData.loadUnlocked();
                hasProgress = saveData.hasProgress();
                currentLevel = saveData.getSavedLevel();
                score = saveData.getSavedTime();
                bonusUnlocked = saveData.isBonusUnlocked();
                board = saveData.loadBoard();
                this.bestScores = saveData.loadBestScores();
                this.bestNames = saveData.loadBestNames();
                // Without saved progress the continue entry (0) is disabled, so the cursor starts
                // on entry 1.
                if (!hasProgress)
                {
                    menuCursor = 1;
                }
                else
                {
                    menuCursor = 0;
                }
            }
            stateTimer += delta;
            // After 4 s or a key, the main menu opens with its blink and transition state reset.
            if (stateTimer > 4000L || this.skipRequested)
            {
                skipRequested = false;
                stateTimer = 0L;
                blinkTimer = 0L;
                blinkOn = false;
                stateEntered = false;
                transitioning = false;
                screenState = 3;
            }
        }
        else if (screenState != 3 && (screenState != 4 || !transitioning))
        {
            // This part covers screen 6, screen 4 during play and screen 5. Screen 3, and screen 4
            // with its menu open, are handled by the last branch.
            if (screenState == 6)
            {
                if (!stateEntered)
                {
                    this.menuImage = null;
                    System.gc();
                    stateEntered = true;
                    this.skipRequested = false;
                }
            }
            else if (screenState == 4)
            {
                // Until the text opens, only the 250 ms pause runs in screen 4. No moves, clock or
                // animations are processed.
                if (!stateEntered)
                {
                    // After 250 ms the level text is shown at once at position 8000, not moving,
                    // waiting for a key. Its block is 18, 32 or 34 for levels 0 to 2, and 36 for
                    // later levels.
                    stateTimer += delta;
                    if (stateTimer > 250L)
                    {
                        this.blinkTimer = 0L;
                        blinkOn = true;
                        stateTimer = 0L;
                        scrolling = true;
                        scrollingBack = false;
                        transitioning = false;
                        scrollY = 8000;
                        scrollSpeed = 0;
                        stateEntered = true;
                        if (currentLevel == 0)
                        {
                            scrollMax = iconSheet.getLineCount(18) - 11;
                        }
                        else if (currentLevel == 1)
                        {
                            scrollMax = iconSheet.getLineCount(32) - 11;
                        }
                        else if (currentLevel == 2)
                        {
                            scrollMax = iconSheet.getLineCount(34) - 11;
                        }
                        else
                        {
                            scrollMax = iconSheet.getLineCount(36) - 11;
                        }
                        if (scrollMax < 0)
                        {
                            scrollMax = 0;
                        }
                        scrollIndex = 0;
                    }
                    // This runs every frame until the text opens, including the frame that opens
                    // it. The clock restarts from the saved whole seconds and the shown time from
                    // 0.
                    playTime = saveData.getSavedTime() * 1000;
                    score = 0;
                    scoreCapped = false;
                }
                else
                {
                    // lastDelta keeps the uncapped value for the play clock. Animations and moves
                    // step by at most 120 ms, so a 500 ms stall adds 500 ms to the clock but only
                    // 120 ms to each animation timer.
                    lastDelta = delta;
                    if (delta > 120L)
                    {
                        delta = 120L;
                    }
                    // The animations run before the outro, solved and list checks, so they keep
                    // playing while the puzzle is frozen. They form one chain, fire, water, air,
                    // earth and coin, in which each starts when the previous one reaches its
                    // count.
                    if (currentLevel < 3)
                    {
                        // Every 20 s of capped time a new fire is scheduled, unless the draw
                        // modulo 100 lands on 0 to 10. The values 11 to 99 pass, 89 of the 100.
                        if (elapsedMs > 20000)
                        {
                            // The modulo keeps the overshoot, so 20,090 becomes 90.
                            elapsedMs %= 20000;
                            if (Math.abs(this.rng.nextInt()) % 100 > 10)
                            {
                                fireScheduleTime = System.currentTimeMillis();
                                fireDelay = Math.abs(this.rng.nextInt()) % 10000;
                            }
                        }
                        elapsedMs += (int) delta;
                        // Once the scheduled time passes, the fire starts and fireDelay goes back
                        // to 1,000,000 ms, so each schedule starts the fire only once.
                        if (System.currentTimeMillis() - fireScheduleTime > fireDelay)
                        {
                            fireDelay = 1000000;
                            fireIndex = 0;
                            fireTimer = 0;
                        }
                        // A frame advances once its timer is past 100 ms, and the remainder is
                        // kept, so each frame shows for a little over 100 ms. While the index
                        // equals waterCount nothing is drawn, and the air animation is restarted
                        // each frame until the index moves on to the idle value.
                        if (waterIndex < waterCount + 1)
                        {
                            if (waterIndex == waterCount)
                            {
                                this.airIndex = 0;
                                this.airTimer = 0;
                            }
                            if (waterTimer > 100)
                            {
                                waterIndex++;
                                waterTimer %= 100;
                            }
                            waterTimer += (int) delta;
                        }
                        // The coin has no idle step past coinCount, so it stops as soon as it
                        // reaches coinCount.
                        if (coinIndex != coinCount)
                        {
                            if (coinTimer > 100)
                            {
                                coinIndex++;
                                coinTimer %= 100;
                            }
                            coinTimer += (int) delta;
                        }
                        // Reaching fireCount restarts the water at frame 0 on every frame until
                        // fireIndex moves on to fireCount + 1.
                        if (fireIndex < fireCount + 1)
                        {
                            if (fireIndex == fireCount)
                            {
                                this.waterIndex = 0;
                                this.waterTimer = 0;
                            }
                            if (fireTimer > 100)
                            {
                                fireIndex++;
                                fireTimer %= 100;
                            }
                            fireTimer += (int) delta;
                        }
                        // The air animation's blank step restarts the earth animation in the same
                        // way.
                        if (airIndex < airCount + 1)
                        {
                            if (airIndex == airCount)
                            {
                                this.earthIndex = 0;
                                this.earthTimer = 0;
                            }
                            if (airTimer > 100)
                            {
                                airIndex++;
                                airTimer %= 100;
                            }
                            airTimer += (int) delta;
                        }
                        if (earthIndex < earthCount + 1)
                        {
                            if (earthIndex == earthCount)
                            {
                                this.coinIndex = 0;
                                this.coinTimer = 0;
                            }
                            // Earth frames advance every 80 ms, a faster rate than the others.
                            if (earthTimer > 80)
                            {
                                earthIndex++;
                                earthTimer %= 80;
                            }
                            earthTimer += (int) delta;
                        }
                    }
                    // After the outro, levels 0 to 2 wait 5 s, unless a key has set stateTimer to
                    // 5000, and levels 3 to 8 move on at once. The level images and digit strips
                    // are dropped, the menu background is reloaded, and name entry (screen 5)
                    // starts with an empty name.
                    if (this.outroShown)
                    {
                        this.stateTimer += delta;
                        if (this.stateTimer > 5000L || this.currentLevel > 2)
                        {
                            this.stateTimer = 0L;
                            this.stateEntered = false;
                            this.waterImage = null;
                            this.airImage = null;
                            this.fireImage = null;
                            this.earthImage = null;
                            this.coinImage = null;
                            this.backgroundImage = null;
                            this.addBackground1 = null;
                            this.addBackground2 = null;
                            this.tipImage = null;
                            this.outroImage = null;
                            this.digits1 = null;
                            this.digits2 = null;
                            try
                            {
                                this.menuImage = Image.createImage("/menu.png");
                            }
                            catch (IOException e)
                            {
                            }
                            System.gc();
                            this.screenState = 5;
                            this.nameInput = "";
                            this.charSet = 10;
                            this.updating = false;
                            return;
                        }
                        this.updating = false;
                        return;
                    }
                    else if (this.solved)
                    {
                        // The outro appears 600 ms after the winning turn. Until then, and while
                        // it shows, no moves are read.
                        this.stateTimer += delta;
                        if (this.stateTimer > 600L)
                        {
                            this.stateTimer = 0L;
                            this.outroShown = true;
                        }
                        this.updating = false;
                        return;
                    }
                    else if (this.scrolling || this.scrollingBack)
                    {
                        // While a text list is shown the puzzle is frozen: the play clock, the
                        // queue and moves are not processed. Up and down step the list one line
                        // per tick. A held key repeats every 300 ms because its flag stays set
                        // until release.
                        this.stateTimer += delta;
                        // The list repeat ticks are measured from the press, because keyPressed
                        // sets stateTimer to 0.
                        if (this.stateTimer > 300L)
                        {
                            this.stateTimer -= 300;
                            this.tickPending = true;
                        }
                        this.blinkTimer += delta;
                        if (this.blinkTimer > 500L)
                        {
                            this.blinkTimer -= 500;
                            this.blinkOn = !this.blinkOn;
                        }
                        if (this.tickPending)
                        {
                            if (this.keyUp)
                            {
                                --this.scrollIndex;
                                if (this.scrollIndex < 0)
                                {
                                    this.scrollIndex = 0;
                                }
                            }
                            else if (this.keyDown)
                            {
                                ++this.scrollIndex;
                                if (this.scrollIndex > this.scrollMax)
                                {
                                    this.scrollIndex = this.scrollMax;
                                }
                            }
                            this.tickPending = false;
                        }
                        // Select or extra starts the list sliding down at 600. When scrollY passes
                        // 320000 the list is off the screen and both list flags clear, which
                        // unfreezes the puzzle. The 8000 clamp stops a list that is sliding up,
                        // the one opened by select during play.
                        if (this.selectPressed || this.extraPressed)
                        {
                            this.scrollSpeed = 600;
                        }
                        this.extraPressed = false;
                        this.cancelPressed = false;
                        this.selectPressed = false;
                        // Example: a 40 ms frame moves the list 600 × 40 = 24,000 thousandths,
                        // that is 24 pixels.
                        this.scrollY += (int) (this.scrollSpeed * delta);
                        if (this.scrollY > 320000)
                        {
                            this.scrollY = 320000;
                            this.scrollSpeed = 0;
                            if (this.scrolling)
                            {
                                this.scrolling = false;
                            }
                            if (this.scrollingBack)
                            {
                                this.scrollingBack = false;
                            }
                        }
                        if (this.scrollY < 8000)
                        {
                            this.scrollY = 8000;
                            this.scrollSpeed = 0;
                        }
                        this.updating = false;
                        return;
                    }
                    else if (this.cancelPressed)
                    {
                        // Cancel opens the menu over the level. It slides up from 320000 at −600
                        // with the resume entry (−1) highlighted. hasProgress becomes true here,
                        // so release will save this level.
                        this.extraPressed = false;
                        this.cancelPressed = false;
                        this.selectPressed = false;
                        this.transitioning = true;
                        this.hasProgress = true;
                        this.menuCursor = -1;
                        this.menuState = 0;
                        this.scrollY = 320000;
                        this.scrollSpeed = -600;
                        this.stateTimer = 0L;
                        this.blinkTimer = 0L;
                        this.blinkOn = true;
                        this.updating = false;
                        return;
                    }
                    else if (this.selectPressed)
                    {
                        // Select opens the second text for this level, block 21, 33 or 35, or 36
                        // on levels 3 to 8. It slides up from the bottom and stops at 8000, with
                        // its own scroll range.
                        this.extraPressed = false;
                        this.cancelPressed = false;
                        this.selectPressed = false;
                        if (currentLevel == 0)
                        {
                            scrollMax = iconSheet.getLineCount(21) - 11;
                        }
                        else if (currentLevel == 1)
                        {
                            this.scrollMax = this.iconSheet.getLineCount(33) - 11;
                        }
                        else if (this.currentLevel == 2)
                        {
                            this.scrollMax = this.iconSheet.getLineCount(35) - 11;
                        }
                        else
                        {
                            this.scrollMax = this.iconSheet.getLineCount(36) - 11;
                        }
                        if (this.scrollMax < 0)
                        {
                            this.scrollMax = 0;
                        }
                        this.scrollingBack = true;
                        this.scrollY = 320000;
                        this.scrollSpeed = -600;
                        this.stateTimer = 0L;
                        this.blinkTimer = 0L;
                        this.blinkOn = true;
                        this.scrollIndex = 0;
                        this.updating = false;
                        return;
                    }
                    else
                    {
                        // score is playTime in whole seconds, so 61,500 ms gives 61.
                        if (!this.scoreCapped)
                        {
                            this.playTime += this.lastDelta;
                            this.score = (int) (this.playTime / 1000L);
                            if (this.score >= 9999)
                            {
                                this.scoreCapped = true;
                                this.score = 9999;
                            }
                        }
                        // автоповтор удерживаемой клавиши
                        if (System.currentTimeMillis() - this.lastInputTime > inputInterval && this.lastKey != 0)
                        {
                            // lastKey is added to the first free slot at most once per
                            // inputInterval. With the queue full the repeat is dropped, but
                            // lastInputTime still moves on.
                            this.queueLock = true;
                            for (int i = 0; i < queueSize; ++i)
                            {
                                if (this.inputQueue[i] == 0)
                                {
                                    this.inputQueue[i] = this.lastKey;
                                    break;
                                }
                            }
                            this.queueLock = false;
                            this.lastInputTime = System.currentTimeMillis();
                        }
                        // moveTimer is reset only when work starts on an empty queue. Later
                        // entries inherit the leftover time instead.
                        if (!this.hasPending && this.inputQueue[0] != 0)
                        {
                            this.moveTimer = 0L;
                            this.hasPending = true;
                        }
                        if (this.hasPending)
                        {
                            // Entries 1 to 4 and 6 to 9 step to a neighbour at −11, −10, −9, −1,
                            // +1, +9, +10 or +11, covering the eight cells around the cursor.
                            // Entry 5 starts a quarter turn of the cross under the cursor and
                            // leaves targetCell unchanged.
                            if (this.inputQueue[0] != 0)
                            {
                                if (this.inputQueue[0] == 1)
                                {
                                    this.targetCell = this.cursorCell - 11;
                                }
                                else if (this.inputQueue[0] == 2)
                                {
                                    this.targetCell = this.cursorCell - 10;
                                }
                                else if (this.inputQueue[0] == 3)
                                {
                                    this.targetCell = this.cursorCell - 9;
                                }
                                else if (this.inputQueue[0] == 4)
                                {
                                    this.targetCell = this.cursorCell - 1;
                                }
                                else if (this.inputQueue[0] == 5)
                                {
                                    this.isRotating = true;
                                }
                                else if (this.inputQueue[0] == 6)
                                {
                                    this.targetCell = this.cursorCell + 1;
                                }
                                else if (this.inputQueue[0] == 7)
                                {
                                    this.targetCell = this.cursorCell + 9;
                                }
                                else if (this.inputQueue[0] == 8)
                                {
                                    this.targetCell = this.cursorCell + 10;
                                }
                                else if (this.inputQueue[0] == 9)
                                {
                                    this.targetCell = this.cursorCell + 11;
                                }
                                // If the target is not a turn centre, the step is cancelled:
                                // targetCell goes back to cursorCell and moveTimer is set to
                                // moveDelay, so the entry finishes in this same frame once delta
                                // is added. Example: a step off the edge of the playable area
                                // costs one frame and does not move the cursor.
                                int j;
                                for (j = 0; j < this.validCount && this.validCells[j] != this.targetCell; ++j)
                                {
                                }
                                if (j == this.validCount)
                                {
                                    this.targetCell = this.cursorCell;
                                    this.moveTimer = moveDelay;
                                }
                            }
                            this.moveTimer += delta;
                            // A step finishes once moveTimer passes moveDelay. Until then
                            // slideOffset grows with it, so 100 ms gives 100 × 15 / 200 = 7
                            // pixels.
                            if (!this.isRotating)
                            {
                                // With animateMoves false the entry completes in the frame it is
                                // read, without the timed slide.
                                if (this.moveTimer > moveDelay || !this.animateMoves)
                                {
                                    // The shift moves each entry one slot forward and stops at the
                                    // first empty slot or at the last slot, which is then cleared.
                                    // Example: [6, 8, 0, 0, 0] becomes [8, 0, 0, 0, 0], and a full
                                    // [1, 2, 3, 4, 5] becomes [2, 3, 4, 5, 0].
                                    this.cursorCell = this.targetCell;
                                    this.queueLock = true;
                                    int i = 0;
                                    while (this.inputQueue[i] != 0)
                                    {
                                        this.inputQueue[i] = this.inputQueue[i + 1];
                                        i++;
                                        if (i == queueSize - 1)
                                        {
                                            break;
                                        }
                                    }
                                    this.inputQueue[queueSize - 1] = 0;
                                    this.queueLock = false;
                                    if (this.inputQueue[0] == 0)
                                    {
                                        this.hasPending = false;
                                    }
                                    else
                                    {
                                        // The time past moveDelay is kept for the next entry, so
                                        // 230 ms leaves 30, and a run of queued steps keeps a
                                        // steady pace.
                                        this.moveTimer -= moveDelay;
                                    }
                                    this.slideOffset = 0;
                                }
                                else
                                {
                                    this.slideOffset = (int) (this.moveTimer * cellSize / moveDelay);
                                }
                            }
                            else if (this.moveTimer > rotateDelay || !this.animateMoves)
                            {
                                // Once rotateDelay has passed, rotateCluster applies one quarter
                                // turn with the solve check, and the queue shifts the same way it
                                // does after a step.
                                this.isRotating = false;
                                this.rotateCluster((byte) 1, true);
                                this.rotateFrame = 0;
                                this.queueLock = true;
                                int i = 0;
                                while (this.inputQueue[i] != 0)
                                {
                                    this.inputQueue[i] = this.inputQueue[i + 1];
                                    i++;
                                    if (i == queueSize - 1)
                                    {
                                        break;
                                    }
                                }
                                this.inputQueue[queueSize - 1] = 0;
                                this.queueLock = false;
                                if (this.inputQueue[0] == 0)
                                {
                                    this.hasPending = false;
                                }
                                else
                                {
                                    this.moveTimer -= rotateDelay;
                                }
                                this.slideOffset = 0;
                            }
                            else
                            {
                                // During a turn, each of the five angles is its base multiple of
                                // 90 plus moveTimer × 90 / rotateDelay − 1. This branch only runs
                                // while moveTimer is at most rotateDelay, so the added part is at
                                // most 89 and stays below the next multiple, which lets
                                // rotateCluster recover the base. Example: a base of 90 at 150 ms
                                // gives 90 + 45 − 1 = 134.
                                this.slideOffset = (int) (this.moveTimer * cellSize / rotateDelay);
                                if (this.isRotating)
                                {
                                    int c = this.cursorCell % 10;
                                    int r = this.cursorCell / 10;
                                    this.rotation[r - 1][c] = this.rotation[r - 1][c] / 90 * 90 + (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    this.rotation[r][c - 1] = this.rotation[r][c - 1] / 90 * 90 + (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    this.rotation[r + 1][c] = this.rotation[r + 1][c] / 90 * 90 + (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    this.rotation[r][c + 1] = this.rotation[r][c + 1] / 90 * 90 + (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    this.rotation[r][c] = this.rotation[r][c] / 90 * 90 + (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    this.rotateFrame = (int) (this.moveTimer * 90L / rotateDelay) - 1;
                                    // dx and dy are the FixedMath cosine and sine of the snapped
                                    // angle, times cellSize, divided by 1000. Each outer tile is
                                    // offset so that when dx reaches 0 and dy reaches cellSize it
                                    // lands on the cell rotateCluster gives it: the top tile moves
                                    // right and down onto the right cell, left moves up onto top,
                                    // right moves down onto bottom, and bottom moves left onto
                                    // left.
                                    int dx = FixedMath.cos(this.tileSprite1.snapAngle(this.rotateFrame)) * cellSize / 1000;
                                    int dy = FixedMath.sin(this.tileSprite1.snapAngle(this.rotateFrame)) * cellSize / 1000;
                                    this.offsetX[r - 1][c] = dy;
                                    this.offsetY[r - 1][c] = cellSize - dx;
                                    this.offsetX[r][c - 1] = cellSize - dx;
                                    this.offsetY[r][c - 1] = -dy;
                                    this.offsetX[r][c + 1] = dx - cellSize;
                                    this.offsetY[r][c + 1] = dy;
                                    this.offsetX[r + 1][c] = -dy;
                                    this.offsetY[r + 1][c] = dx - cellSize;
                                    // Marks the five cross cells, so render skips them in its
                                    // first pass and draws them on top.
                                    this.activeCells[0] = (r - 1) * 10 + c;
                                    this.activeCells[1] = r * 10 + c - 1;
                                    this.activeCells[2] = r * 10 + c;
                                    this.activeCells[3] = r * 10 + c + 1;
                                    this.activeCells[4] = (r + 1) * 10 + c;
                                }
                            }
                        }
                        // Runs on every playing frame, after the step or turn state for this frame
                        // has been updated.
                        this.updateCursor();
                    }
                }
            }
            else if (screenState == 5)
            {
                // On entry, screen 5 unlocks the levels that follow the won level and saves them,
                // clears the saved progress because the level is finished, and prepares an empty
                // name. The level list is set as the next menu page.
                if (!this.stateEntered)
                {
                    if (this.currentLevel == 0)
                    {
                        this.unlockedLevels[1] = true;
                        this.unlockedLevels[3] = true;
                    }
                    else if (this.currentLevel == 1)
                    {
                        this.unlockedLevels[2] = true;
                        this.unlockedLevels[4] = true;
                        this.unlockedLevels[5] = true;
                    }
                    else if (this.currentLevel == 2)
                    {
                        this.unlockedLevels[6] = true;
                        this.unlockedLevels[7] = true;
                        this.unlockedLevels[8] = true;
                    }
                    this.saveData.saveUnlocked(this.unlockedLevels);
                    this.hasProgress = false;
                    this.saveData.clear();
                    this.menuState = 1;
                    this.menuCursor = 0;
                    this.stateEntered = true;
                    this.skipRequested = false;
                    this.typingTimer = 0L;
                    this.stateTimer = 0L;
                    this.charSlot = 0;
                    this.charSet = 10;
                    this.blinkOn = true;
                    this.charNew = true;
                    this.deletePressed = false;
                    this.nameInput = "";
                    this.nameCursor = 0;
                    // результат не лучше рекорда — ввод имени пропускается
                    if (this.score >= this.targetScore && this.targetScore != 0 || this.score >= 9999)
                    {
                        // A time equal to or above the record skips name entry, and a record of 0
                        // means there is none yet. Example: with a record of 120, a time of 95
                        // asks for a name and a time of 130 returns to the level list.
                        this.screenState = 3;
                        this.updating = false;
                        return;
                    }
                }
                this.blinkTimer += delta;
                if (this.blinkTimer > 500L)
                {
                    this.blinkTimer %= 500;
                    this.blinkOn = !this.blinkOn;
                }
                // Select stores the time and the name, padded to 9 with fontSheet.glyphCount as
                // filler, and saves both tables. An empty name stores nothing. Either way the menu
                // returns on the level list.
                if (this.selectPressed)
                {
                    this.keyUp = false;
                    this.keyLeft = false;
                    this.selectPressed = false;
                    this.keyRight = false;
                    this.keyDown = false;
                    this.cancelPressed = false;
                    this.extraPressed = false;
                    if (this.nameInput.length() != 0)
                    {
                        this.bestScores[this.currentLevel] = this.score;
                        this.bestNames[this.currentLevel] = "";
                        for (int i = 0; i < 9; ++i)
                        {
                            if (i < this.nameInput.length())
                            {
                                this.bestNames[this.currentLevel] += this.nameInput.charAt(i);
                            }
                            else
                            {
                                this.bestNames[this.currentLevel] += (char) this.fontSheet.glyphCount;
                            }
                        }
                        this.saveData.saveBestScores(this.bestScores);
                        this.saveData.saveBestNames(this.bestNames);
                    }
                    this.screenState = 3;
                    this.updating = false;
                    return;
                }
                // Left, right and delete repeat every 500 ms while held. The first step comes from
                // the tickPending set at the press.
                if (this.keyLeft || this.keyRight || this.deletePressed)
                {
                    // stateTimer is shared with the letter hold below, and both count from the
                    // last press because keyPressed resets it.
                    this.stateTimer += delta;
                    if (this.stateTimer > 500L)
                    {
                        this.stateTimer %= 500;
                        this.tickPending = true;
                    }
                }
                if (this.tickPending)
                {
                    this.charReady = false;
                    this.typingTimer = 500L;
                    // Left and right move the insertion point, and delete removes the glyph before
                    // it. The point is then clamped to 0..length, so moving left at 0 does
                    // nothing.
                    if (this.keyLeft)
                    {
                        --this.nameCursor;
                    }
                    else if (this.keyRight)
                    {
                        ++this.nameCursor;
                    }
                    else if (this.deletePressed && this.nameCursor > 0)
                    {
                        final String first = this.nameInput.substring(0, this.nameCursor - 1);
                        final String second = this.nameInput.substring(this.nameCursor, this.nameInput.length());
                        this.nameInput = first + second;
                        --this.nameCursor;
                    }
                    this.tickPending = false;
                    if (this.nameCursor < 0)
                    {
                        this.nameCursor = 0;
                    }
                    if (this.nameCursor > this.nameInput.length())
                    {
                        this.nameCursor = this.nameInput.length();
                    }
                }
                // These flags are cleared on every update, so keyLeft and keyRight are only true
                // in the update right after their press and move the point once per press.
                // deletePressed is cleared only by keyReleased and keeps repeating while it is
                // held.
                this.keyUp = false;
                this.keyLeft = false;
                this.selectPressed = false;
                this.keyRight = false;
                this.keyDown = false;
                this.cancelPressed = false;
                this.extraPressed = false;
                // Multi-tap glyph choice while a key below 10, or key 14, is held. On the first
                // frame of a press, the same key as before advances charSlot. A different key
                // first commits the pending glyph at nameCursor and then starts at slot 1. A hold
                // longer than 700 ms picks the key's last entry and ends the hold, and the release
                // timer then commits it.
                if (this.charReady && this.nameInput.length() < 9)
                {
                    this.stateTimer += delta;
                    // charNew limits this decision to one frame per press, so a held key does not
                    // keep cycling.
                    if (this.charNew)
                    {
                        if (this.prevCharCode == this.charCode)
                        {
                            ++this.charSlot;
                        }
                        else if (this.charSlot != 0)
                        {
                            final String first = this.nameInput.substring(0, this.nameCursor);
                            final String second = this.nameInput.substring(this.nameCursor, this.nameInput.length());
                            this.nameInput = first + (char) this.charCurrent + second;
                            ++this.nameCursor;
                            // The ninth glyph fills the name, so the hint is hidden and no glyph
                            // stays pending.
                            if (this.nameInput.length() == 9)
                            {
                                this.charSet = 10;
                                this.charSlot = 0;
                                this.updating = false;
                                return;
                            }
                            this.charSlot = 1;
                        }
                        else
                        {
                            this.charSlot = 1;
                        }
                        this.charNew = false;
                    }
                    // Every key below 10 follows the same pattern: record the key in charSet and
                    // the table size, pick the last entry after a 700 ms hold, wrap charSlot past
                    // the end back to 1, and read the pending glyph. Example: key 2 has 4 entries,
                    // so five taps go 1, 2, 3, 4 and back to 1.
                    if (this.charCode == 0)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 14;
                        this.charTable[0] = 48;
                        this.charTable[1] = 49;
                        this.charTable[2] = 50;
                        this.charTable[3] = 51;
                        this.charTable[4] = 44;
                        this.charTable[5] = 53;
                        this.charTable[6] = 54;
                        this.charTable[7] = 55;
                        this.charTable[8] = 56;
                        this.charTable[9] = 60;
                        this.charTable[10] = 61;
                        this.charTable[11] = 57;
                        this.charTable[12] = 58;
                        this.charTable[13] = 35;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 14;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 14)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 1)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 15;
                        this.charTable[0] = 36;
                        this.charTable[1] = 39;
                        this.charTable[2] = 42;
                        this.charTable[3] = 37;
                        this.charTable[4] = 38;
                        this.charTable[5] = 43;
                        this.charTable[6] = 52;
                        this.charTable[7] = 40;
                        this.charTable[8] = 41;
                        this.charTable[9] = 45;
                        this.charTable[10] = 46;
                        this.charTable[11] = 47;
                        this.charTable[12] = 62;
                        this.charTable[13] = 63;
                        this.charTable[14] = 26;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 15;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 15)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 2)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 0;
                        this.charTable[1] = 1;
                        this.charTable[2] = 2;
                        this.charTable[3] = 27;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 3)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 3;
                        this.charTable[1] = 4;
                        this.charTable[2] = 5;
                        this.charTable[3] = 28;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 4)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 6;
                        this.charTable[1] = 7;
                        this.charTable[2] = 8;
                        this.charTable[3] = 29;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 5)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 9;
                        this.charTable[1] = 10;
                        this.charTable[2] = 11;
                        this.charTable[3] = 30;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 6)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 12;
                        this.charTable[1] = 13;
                        this.charTable[2] = 14;
                        this.charTable[3] = 31;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 7)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 5;
                        this.charTable[0] = 15;
                        this.charTable[1] = 16;
                        this.charTable[2] = 17;
                        this.charTable[3] = 18;
                        this.charTable[4] = 32;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 5;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 5)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 8)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 4;
                        this.charTable[0] = 19;
                        this.charTable[1] = 20;
                        this.charTable[2] = 21;
                        this.charTable[3] = 33;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 4;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 4)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 9)
                    {
                        this.charSet = this.charCode;
                        this.charSetSize = 5;
                        this.charTable[0] = 22;
                        this.charTable[1] = 23;
                        this.charTable[2] = 24;
                        this.charTable[3] = 25;
                        this.charTable[4] = 34;
                        if (this.stateTimer > 700L)
                        {
                            this.charSlot = 5;
                            this.charReady = false;
                            this.typingTimer = 0L;
                        }
                        if (this.charSlot > 5)
                        {
                            this.charSlot = 1;
                        }
                        this.charCurrent = this.charTable[this.charSlot - 1];
                    }
                    else if (this.charCode == 14)
                    {
                        // Key 14 inserts fontSheet.glyphCount, the same filler used to pad stored
                        // names. charReady is cleared and typingTimer starts at 400, so the glyph
                        // is committed about 300 ms later without waiting for release.
                        this.charSet = 10;
                        this.charSetSize = 1;
                        this.charTable[0] = (byte) this.fontSheet.glyphCount;
                        this.charSlot = 1;
                        this.charCurrent = this.charTable[this.charSlot - 1];
                        this.charReady = false;
                        this.typingTimer = 400L;
                    }
                }
                else
                {
                    // No glyph is being chosen, so the next press counts as new. 700 ms after
                    // release, the pending glyph is inserted at nameCursor and the hint is hidden.
                    this.charNew = true;
                    if (this.nameInput.length() < 9)
                    {
                        this.typingTimer += delta;
                        if (this.typingTimer > 700L && this.charSlot != 0)
                        {
                            this.charSlot = 0;
                            this.charSet = 10;
                            final String first = this.nameInput.substring(0, this.nameCursor);
                            final String second = this.nameInput.substring(this.nameCursor, this.nameInput.length());
                            this.nameInput = first + (char) this.charCurrent + second;
                            ++this.nameCursor;
                        }
                    }
                }
            }
        }
        else
        {
            // This branch covers the main menu (screen 3) and the menu over a level (screen 4
            // while transitioning). On entry to screen 3 the cover image is dropped. Held
            // directions repeat every 300 ms, and blinkOn flips every 500 ms.
            if (!this.stateEntered && this.screenState == 3)
            {
                this.coverImage = null;
                System.gc();
                this.stateEntered = true;
                this.skipRequested = false;
            }
            this.stateTimer += delta;
            if (this.stateTimer > 300L)
            {
                this.stateTimer -= 300;
                this.tickPending = true;
            }
            this.blinkTimer += delta;
            if (this.blinkTimer > 500L)
            {
                this.blinkTimer -= 500;
                this.blinkOn = !this.blinkOn;
            }
            if (this.screenState == 4)
            {//экран 4 в состоянии transitioning: сдвиг выезжающего меню
                // Over a level the menu slides. When it goes past the bottom, transitioning ends
                // and play resumes. When it slides up, it stops at 8000.
                this.scrollY += (int) (this.scrollSpeed * delta);
                if (this.scrollY > 320000)
                {
                    this.scrollY = 320000;
                    this.scrollSpeed = 0;
                    this.transitioning = false;
                }
                if (this.scrollY < 8000)
                {
                    this.scrollY = 8000;
                    this.scrollSpeed = 0;
                }
            }
            // Main list: up or left moves the cursor back one entry, and down or right moves it
            // forward one.
            if (this.menuState == 0)
            {//основное меню: навигация и выбор пункта
                if (this.tickPending)
                {
                    if (this.keyLeft || this.keyUp)
                    {
                        --this.menuCursor;
                    }
                    else if (this.keyRight || this.keyDown)
                    {
                        ++this.menuCursor;
                    }
                    this.tickPending = false;
                }
                // Cursor ranges wrap. The main menu uses entries 0 to 4, or 1 to 4 without saved
                // progress, and the menu over a level uses −1 to 5, or 1 to 5. Example: without
                // progress, moving up from 1 gives 0, which wraps to 4.
                if (this.screenState == 3)
                {
                    if (!this.hasProgress)
                    {
                        if (this.menuCursor < 1)
                        {
                            this.menuCursor = 4;
                        }
                        if (this.menuCursor > 4)
                        {
                            this.menuCursor = 1;
                        }
                    }
                    else
                    {
                        if (this.menuCursor < 0)
                        {
                            this.menuCursor = 4;
                        }
                        if (this.menuCursor > 4)
                        {
                            this.menuCursor = 0;
                        }
                    }
                }
                else
                {
                    if (!this.hasProgress)
                    {
                        if (this.menuCursor < 1)
                        {
                            this.menuCursor = 5;
                        }
                        if (this.menuCursor > 5)
                        {
                            this.menuCursor = 1;
                        }
                    }
                    else
                    {
                        if (this.menuCursor < -1)
                        {
                            this.menuCursor = 5;
                        }
                        if (this.menuCursor > 5)
                        {
                            this.menuCursor = -1;
                        }
                    }
                }
                // Extra while the menu is over a level sends it back down, the same as choosing
                // resume.
                if (this.extraPressed && this.transitioning)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.scrollSpeed = 600;
                }//во время анимации extra убирает меню
                if (this.selectPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    // Entry −1 slides the menu away. Entries 1, 2 and 3 open the level list, the
                    // best-time table and the text page, and entry 5 asks to exit.
                    if (this.menuCursor == -1)
                    {
                        this.scrollSpeed = 600;
                    }
                    else if (this.menuCursor == 0)
                    {
                        // Inside a level, entry 0 asks to confirm a restart (menuState 5). In the
                        // main menu it loads the saved level with continueSaved true, so the saved
                        // board is kept.
                        if (this.screenState == 4)
                        {
                            // Inside a level, entry 0 opens the restart confirmation, menuState 5.
                            this.menuState = 5;
                        }
                        else
                        {
                            this.menuState = 0;
                            this.menuCursor = 0;
                            this.loadProgress = 0;
                            this.stateTimer = 0L;
                            this.stateEntered = false;
                            this.screenState = 6;
                            this.currentLevel = this.saveData.getSavedLevel();
                            this.continueSaved = true;
                            this.loadRequested = true;
                        }
                    }
                    else if (this.menuCursor == 1)
                    {
                        this.menuState = 1;
                        this.menuCursor = 0;
                    }
                    else if (this.menuCursor == 2)
                    {
                        this.menuState = 2;
                    }
                    else if (this.menuCursor == 3)
                    {
                        this.menuState = 3;
                    }
                    else if (this.menuCursor == 4)
                    {
                        // Over a level, entry 4 saves the level, time and board, drops the level
                        // images, reloads the menu background and returns to the main menu, where
                        // continue is highlighted. The sprites stay built for the next level.
                        // stateEntered is true, so screen 3's entry work does not run again. In
                        // the main menu, entry 4 asks to exit.
                        if (this.screenState == 4)
                        {
                            this.stateEntered = true;
                            this.screenState = 6;
                            this.saveData.saveProgress(this.currentLevel, this.score, this.board);
                            this.backgroundImage = null;
                            this.addBackground1 = null;
                            this.addBackground2 = null;
                            this.tipImage = null;
                            this.outroImage = null;
                            this.earthImage = null;
                            this.fireImage = null;
                            this.coinImage = null;
                            this.airImage = null;
                            this.waterImage = null;
                            this.digits1 = null;
                            this.digits2 = null;
                            try
                            {
                                this.menuImage = Image.createImage("/menu.png");
                            }
                            catch (IOException e)
                            {
                            }
                            System.gc();
                            this.stateEntered = true;
                            this.menuCursor = 0;
                            this.screenState = 3;
                        }
                        else
                        {
                            this.menuState = 7;
                        }
                    }
                    else if (this.menuCursor == 5)
                    {
                        this.menuState = 7;
                    }
                }
                this.extraPressed = false;
                this.cancelPressed = false;
                this.selectPressed = false;
            }
            else if (this.menuState == 1)
            {
                // Level select: up or left moves to the previous unlocked level, and down or right
                // to the next, wrapping between 0 and 8 and skipping locked levels. Example: from
                // 3, with 4 and 5 locked, down goes to 6.
                if (this.tickPending)
                {//навигация по открытым уровням
                    if (this.keyLeft || this.keyUp)
                    {
                        --this.menuCursor;
                        if (this.menuCursor < 0)
                        {
                            this.menuCursor = 8;
                        }
                        while (!this.unlockedLevels[this.menuCursor])
                        {
                            --this.menuCursor;
                            if (this.menuCursor < 0)
                            {
                                this.menuCursor = 8;
                            }
                        }
                    }
                    else if (this.keyRight || this.keyDown)
                    {
                        ++this.menuCursor;
                        if (this.menuCursor > 8)
                        {
                            this.menuCursor = 0;
                        }
                        while (!this.unlockedLevels[this.menuCursor])
                        {
                            ++this.menuCursor;
                            if (this.menuCursor > 8)
                            {
                                this.menuCursor = 0;
                            }
                        }
                    }
                    this.tickPending = false;
                }
                // Cancel or extra returns to the main list with entry 1, the level list entry,
                // highlighted.
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 0;
                    this.menuCursor = 1;
                }
                if (this.selectPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    // Over a level, a confirmation (menuState 6) comes first. From the main menu,
                    // the chosen level loads at once as a new game.
                    if (this.screenState == 4)
                    {
                        this.menuState = 6;
                    }
                    else
                    {
                        this.loadProgress = 0;
                        this.stateTimer = 0L;
                        this.stateEntered = false;
                        this.screenState = 6;
                        this.currentLevel = this.menuCursor;
                        this.menuState = 0;
                        this.menuCursor = 0;
                        this.continueSaved = false;
                        this.loadRequested = true;
                    }
                }
            }
            else if (this.menuState == 2)
            {
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 0;
                }
            }
            else if (this.menuState == 3)
            {
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 0;
                }
            }
            else if (this.menuState == 5)
            {
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 0;
                }
                if (this.selectPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.transitioning = false;
                    // A confirmed restart puts the board back to the goal, clears the saved
                    // progress, scrambles again with 120 turns and sets the clock to 0. The menu
                    // closes at once because transitioning is cleared.
                    for (byte i = 0; i < 10; ++i)
                    {
                        for (byte j = 0; j < 10; ++j)
                        {
                            this.board[i][j] = this.goalBoard[i][j];
                            this.rotation[i][j] = 0;
                            this.offsetX[i][j] = 0;
                            this.offsetY[i][j] = 0;
                        }
                    }
                    this.saveData.clear();
                    this.shuffle(120);
                    this.playTime = 0L;
                }
            }
            else if (this.menuState == 6)
            {
                // Cancel returns to the level list with the same level still highlighted.
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 1;
                }
                if (this.selectPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    // menuCursor still holds the level chosen in the list, so it becomes
                    // currentLevel.
                    this.loadProgress = 0;
                    this.stateTimer = 0L;
                    this.stateEntered = false;
                    this.screenState = 6;
                    this.currentLevel = this.menuCursor;
                    this.menuState = 0;
                    this.menuCursor = 0;
                    this.continueSaved = false;
                    this.loadRequested = true;
                }
            }
            else if (this.menuState == 7)
            {
                if (this.cancelPressed || this.extraPressed)
                {
                    this.extraPressed = false;
                    this.cancelPressed = false;
                    this.selectPressed = false;
                    this.menuState = 0;
                }
                if (this.selectPressed)
                {//подтверждение выхода
                    // From here on, update and render return at once.
                    this.exitRequested = true;
                }
            }
        }
        this.updating = false;
    }

    /**
     * Draws the current screen. All positions assume a 240x320 screen. Every optional image is
     * checked for null, because load failures elsewhere are ignored.
     */
    public final void render(final Graphics graphics)
    {
        // After exit is confirmed nothing more is drawn.
        if (this.exitRequested)
        {
            return;
        }
        this.drawing = true;
        // Screens 0 and 1 draw their logo image on black; the image for each was loaded one screen
        // earlier.
        if (this.screenState == 0)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            if (this.introImage != null)
            {
                graphics.drawImage(this.introImage, 61, 144, Graphics.TOP | Graphics.LEFT);//отрисовка первого лого
            }
        }
        else if (this.screenState == 1)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            if (this.splashImage != null)
            {
                graphics.drawImage(this.splashImage, 82, 102, Graphics.TOP | Graphics.LEFT);//отрисовка второго лого
            }
        }
        else if (this.screenState == 9)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // Screen 9 draws a text block from iconSheet on black.
            this.iconSheet.drawLines(graphics, 138, 0, 4, 53, 0);
        }
        else if (this.screenState == 2)
        {
            if (this.coverImage != null)
            {
                graphics.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);//отрисовка обложки
            }
        }
        else if (this.screenState == 3)
        {
            if (this.menuImage != null)
            {
                graphics.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);//фон меню
            }
            if (this.menuState == 0)
            {//основное меню
                if (this.menuStripe != null)
                {
                    graphics.drawImage(this.menuStripe, 35, 90, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 115, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 140, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 165, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 190, Graphics.TOP | Graphics.LEFT);
                }
                // Style 0 is normal, 1 marks the cursor entry, and 2 marks a disabled entry:
                // continue without progress, or a locked level. The disabled style overrides the
                // cursor style because it is applied last.
                int style = 0;
                if (this.menuCursor == 0)
                {
                    style = 1;
                }
                if (!this.hasProgress)
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 98, 0, 1, 0, style);
                style = 0;
                if (this.menuCursor == 1)
                {
                    style = 1;
                }
                this.iconSheet.drawLines(graphics, 123, 0, 1, 1, style);
                style = 0;
                if (this.menuCursor == 2)
                {
                    style = 1;
                }
                this.iconSheet.drawLines(graphics, 148, 0, 1, 2, style);
                style = 0;
                if (this.menuCursor == 3)
                {
                    style = 1;
                }
                this.iconSheet.drawLines(graphics, 173, 0, 1, 3, style);
                style = 0;
                if (this.menuCursor == 4)
                {
                    style = 1;
                }
                // The fifth main-menu entry, cursor 4, is drawn from block 5.
                this.iconSheet.drawLines(graphics, 198, 0, 1, 5, style);
                int blinkStyle = 0;
                if (this.blinkOn)
                {
                    blinkStyle = 1;
                }
                this.iconSheet.drawLines(graphics, 280, 0, 1, 6, blinkStyle);
            }
            else if (this.menuState == 1)
            {
                this.iconSheet.drawLines(graphics, 65, 0, 1, 1, 0);
                if (this.menuStripe != null)
                {
                    graphics.drawImage(this.menuStripe, 35, 80, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 100, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 120, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 140, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 160, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 180, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 200, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 220, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.menuStripe, 35, 240, Graphics.TOP | Graphics.LEFT);
                }
                int style = 0;
                if (this.menuCursor == 0)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[0])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 88, 0, 1, 8, style);
                style = 0;
                if (this.menuCursor == 1)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[1])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 108, 0, 1, 9, style);
                style = 0;
                if (this.menuCursor == 2)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[2])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 128, 0, 1, 10, style);
                style = 0;
                if (this.menuCursor == 3)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[3])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 148, 0, 1, 11, style);
                style = 0;
                if (this.menuCursor == 4)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[4])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 168, 0, 1, 12, style);
                style = 0;
                if (this.menuCursor == 5)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[5])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 188, 0, 1, 13, style);
                style = 0;
                if (this.menuCursor == 6)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[6])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 208, 0, 1, 14, style);
                style = 0;
                if (this.menuCursor == 7)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[7])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 228, 0, 1, 15, style);
                style = 0;
                if (this.menuCursor == 8)
                {
                    style = 1;
                }
                if (!this.unlockedLevels[8])
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 248, 0, 1, 16, style);
                int blinkStyle = 0;
                if (this.blinkOn)
                {
                    blinkStyle = 1;
                }
                this.iconSheet.drawLines(graphics, 280, 0, 1, 7, blinkStyle);
                this.iconSheet.drawLines(graphics, 280, 0, 1, 6, blinkStyle);
            }
            else if (this.menuState == 2)
            {
                this.iconSheet.drawLines(graphics, 75, 0, 1, 2, 0);
                if (this.tableTopImage != null)
                {
                    graphics.drawImage(this.tableTopImage, 20, 105, Graphics.TOP | Graphics.LEFT);
                }
                // Best-time table: one row per level, 15 pixels apart, greyed when the level is
                // locked. A row with a stored time shows the name and the time. The ox steps keep
                // the time centred near x 199: one digit covers 196 to 201, and four digits cover
                // 186 to 212.
                for (int level = 0; level < 9; ++level)
                {
                    if (level < 8 && this.tableMidImage != null)
                    {
                        graphics.drawImage(this.tableMidImage, 20, 120 + level * 15, Graphics.TOP | Graphics.LEFT);
                    }
                    int style;
                    if (this.unlockedLevels[level])
                    {
                        style = 0;
                    }
                    else
                    {
                        style = 2;
                    }
                    this.iconSheet.drawLines(graphics, 123 + level * 15, 0, 1, 44 + level, style);
                    if (this.bestScores[level] != 0)
                    {
                        this.fontSheet.drawString(graphics, 85, 123 + level * 15, this.bestNames[level]);
                        int ox = 24;
                        if (this.bestScores[level] >= 10)
                        {
                            ox = 20;
                        }
                        if (this.bestScores[level] >= 100)
                        {
                            ox = 17;
                        }
                        if (this.bestScores[level] >= 1000)
                        {
                            ox = 13;
                        }
                        this.drawNumber(graphics, this.bestScores[level], 5, 8, 199 - ox, 125 + level * 15, 2, 2);
                    }
                }
                if (this.tableBottomImage != null)
                {
                    graphics.drawImage(this.tableBottomImage, 20, 240, Graphics.TOP | Graphics.LEFT);
                }
                int blinkStyle = 0;
                if (this.blinkOn)
                {
                    blinkStyle = 1;
                }
                this.iconSheet.drawLines(graphics, 280, 0, 1, 7, blinkStyle);
                this.iconSheet.drawLines(graphics, 108, 0, 1, 41, 0);
                this.iconSheet.drawLines(graphics, 108, 0, 1, 42, 0);
                this.iconSheet.drawLines(graphics, 108, 0, 1, 43, 0);
            }
            else if (this.menuState == 3)
            {
                this.iconSheet.drawLines(graphics, 65, 0, 1, 3, 0);
                this.iconSheet.drawLines(graphics, 80, 0, 20, 4, 0);
                int blinkStyle = 0;
                if (this.blinkOn)
                {
                    blinkStyle = 1;
                }
                this.iconSheet.drawLines(graphics, 280, 0, 1, 7, blinkStyle);
            }
            else if (this.menuState == 7)
            {
                this.iconSheet.drawLines(graphics, 160, 0, 1, 31, 0);
                int blinkStyle = 0;
                if (this.blinkOn)
                {
                    blinkStyle = 1;
                }
                this.iconSheet.drawLines(graphics, 280, 0, 1, 28, blinkStyle);
                this.iconSheet.drawLines(graphics, 280, 0, 1, 29, blinkStyle);
            }
        }
        else if (this.screenState == 4)
        {
            // A level screen once its text has opened. Before that, the loading screen in the else
            // branch is drawn.
            if (this.stateEntered)
            {
                graphics.setClip(0, 0, 240, 320);
                if (this.backgroundImage != null)
                {
                    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);//фон уровня
                }
                if (this.addBackground1 != null)
                {
                    if (this.currentLevel == 4)
                    {
                        graphics.drawImage(this.addBackground1, 56, 75, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.currentLevel >= 5)
                    {
                        graphics.drawImage(this.addBackground1, 41, 75, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Record and current time. Levels 0 to 2 show both near the top, while later
                // levels put the current time near the bottom at y 242.
                if (this.currentLevel < 3)
                {
                    this.drawNumber(graphics, this.targetScore, 5, 6, 108, 47, 2, 1);
                    this.drawNumber(graphics, this.score, 6, 9, 101, 67, 5, 0);
                }
                else
                {
                    this.drawNumber(graphics, this.targetScore, 5, 6, 107, 63, 2, 1);
                    this.drawNumber(graphics, this.score, 6, 9, 100, 242, 5, 0);
                }
                // Each visible animation frame clips to its destination rectangle and draws the
                // whole sheet offset by the frame's source corner. Example: water frame 6 clips to
                // (34, 199) at 51 × 44 and draws the sheet at (−22, 161), so sheet pixel (56, 38)
                // lands at (34, 199).
                if (this.currentLevel < 3)
                {
                    if (this.waterIndex < waterCount)//анимация воды
                    {
                        graphics.setClip(27 + this.waterDestX[this.waterIndex], 192 + this.waterDestY[this.waterIndex], this.waterW[this.waterIndex], this.waterH[this.waterIndex]);
                        if (this.waterImage != null)
                        {
                            graphics.drawImage(this.waterImage, 27 + this.waterDestX[this.waterIndex] - this.waterSrcX[this.waterIndex], 192 + this.waterDestY[this.waterIndex] - this.waterSrcY[this.waterIndex], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.coinIndex < coinCount)
                    {
                        graphics.setClip(162 + this.coinDestX[this.coinIndex], 192 + this.coinDestY[this.coinIndex], this.coinW[this.coinIndex], this.coinH[this.coinIndex]);
                        if (this.coinImage != null)
                        {
                            graphics.drawImage(this.coinImage, 162 + this.coinDestX[this.coinIndex] - this.coinSrcX[this.coinIndex], 192 + this.coinDestY[this.coinIndex] - this.coinSrcY[this.coinIndex], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.fireIndex < fireCount)//анимация огня
                    {
                        graphics.setClip(83 + this.fireDestX[this.fireIndex], 207 + this.fireDestY[this.fireIndex], this.fireW[this.fireIndex], this.fireH[this.fireIndex]);
                        if (this.fireImage != null)
                        {
                            graphics.drawImage(this.fireImage, 83 + this.fireDestX[this.fireIndex] - this.fireSrcX[this.fireIndex], 207 + this.fireDestY[this.fireIndex] - this.fireSrcY[this.fireIndex], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.airIndex < airCount)//анимация воздуха
                    {
                        graphics.setClip(26, 56, 65, 66);
                        if (this.airImage != null)
                        {
                            graphics.drawImage(this.airImage, 26 - this.airSrcX[this.airIndex], 56 - this.airSrcY[this.airIndex], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.earthIndex < earthCount)//анимация земли
                    {
                        graphics.setClip(149, 56, 66, 67);
                        if (this.earthImage != null)
                        {
                            graphics.drawImage(this.earthImage, 149 - this.earthSrcX[this.earthIndex], 56 - this.earthSrcY[this.earthIndex], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                this.iconSheet.drawLines(graphics, 307, 0, 1, 22, 0);
                this.iconSheet.drawLines(graphics, 307, 0, 1, 23, 0);
                // The first pass draws every non-empty tile except those of a turning cross, at
                // its cell centre plus glide offset and at its angle.
                for (int i = 0; i < 10; ++i)
                {
                    for (int j = 0; j < 10; ++j)
                    {
                        int active = 0;
                        for (int idx = 0; idx < 5; ++idx)
                        {
                            if (this.activeCells[idx] == i * 10 + j)
                            {
                                active = 1;
                            }
                        }
                        if (this.board[i][j] != 0 && active == 0)
                        {
                            if (this.board[i][j] == 1)
                            {//выбираем из tileSprite1-5 по board[i][j] значению 1-5
                                this.tileSprite1.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                            }
                            else if (this.board[i][j] == 2)
                            {
                                this.tileSprite2.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                            }
                            else if (this.board[i][j] == 3)
                            {
                                this.tileSprite3.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                            }
                            else if (this.board[i][j] == 4)
                            {
                                this.tileSprite4.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                            }
                            else if (this.board[i][j] == 5)
                            {
                                this.tileSprite5.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                            }
                        }
                    }
                }
                // The turning cross is drawn after the rest, so its gliding tiles appear on top of
                // their neighbours.
                if (this.isRotating)
                {//перерисовывание кластера
                    for (int ii = 0; ii < 5; ++ii)
                    {
                        final int j = this.activeCells[ii] % 10;
                        final int i = this.activeCells[ii] / 10;
                        if (this.board[i][j] == 1)
                        {
                            this.tileSprite1.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                        }
                        else if (this.board[i][j] == 2)
                        {
                            this.tileSprite2.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                        }
                        else if (this.board[i][j] == 3)
                        {
                            this.tileSprite3.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                        }
                        else if (this.board[i][j] == 4)
                        {
                            this.tileSprite4.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                        }
                        else if (this.board[i][j] == 5)
                        {
                            this.tileSprite5.draw(graphics, this.rotation[i][j], this.boardX + cellSize * j + cellSize / 2 + this.offsetX[i][j], this.boardY + cellSize * i + cellSize / 2 + this.offsetY[i][j]);
                        }
                    }
                }
                // The cursor turns by rotateFrame during a turn and is drawn at rest otherwise.
                this.crossSprite.draw(graphics, this.rotateFrame, this.cursorX, this.cursorY);
                graphics.setClip(0, 0, 240, 320);
                if (this.currentLevel == 0)
                {//декор
                    if (this.addBackground1 != null)
                    {
                        graphics.drawImage(this.addBackground1, 194, 104, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.addBackground2 != null)
                    {
                        graphics.drawImage(this.addBackground2, 27, 189, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if (this.currentLevel == 2)
                {
                    if (this.addBackground1 != null)
                    {
                        graphics.drawImage(this.addBackground1, 195, 100, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The outro picture is drawn only on levels 0 to 2, after solving.
                if (this.outroShown && this.currentLevel < 3 && this.outroImage != null)
                {
                    graphics.drawImage(this.outroImage, 65, 95, Graphics.TOP | Graphics.LEFT);
                }
                // Text list over the board, at scrollY / 1000 pixels: a header, middle tiles
                // repeated every 39 pixels down to the bottom, the level's tip image, arrows when
                // the text can scroll, and a scroll thumb.
                if (this.scrolling || this.scrollingBack)
                {
                    if (this.listTopImage != null)
                    {
                        graphics.drawImage(this.listTopImage, 8, this.scrollY / 1000, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.listMidImage != null)
                    {
                        for (int yPos = this.scrollY / 1000 + 14; yPos < 320; yPos += 39)
                        {
                            graphics.drawImage(this.listMidImage, 8, yPos, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.tipImage != null)
                    {
                        if (this.currentLevel < 3)
                        {
                            graphics.drawImage(this.tipImage, 62, this.scrollY / 1000 + 19, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (this.currentLevel == 3)
                        {
                            graphics.drawImage(this.tipImage, 85, this.scrollY / 1000 + 49, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (this.currentLevel == 4)
                        {
                            graphics.drawImage(this.tipImage, 85, this.scrollY / 1000 + 41, Graphics.TOP | Graphics.LEFT);
                        }
                        else if (this.currentLevel >= 5)
                        {
                            graphics.drawImage(this.tipImage, 77, this.scrollY / 1000 + 41, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.scrollMax > 0 && this.arrowsImage != null)
                    {
                        graphics.drawImage(this.arrowsImage, 107, this.scrollY / 1000 + 292, Graphics.TOP | Graphics.LEFT);//стрелки прокрутки
                    }
                    int thumbPos;
                    if (this.scrollMax == 0)
                    {
                        thumbPos = 0;
                    }
                    else
                    {
                        // The thumb moves over 89 pixels. Example: scrollMax 14 and scrollIndex 7
                        // put it 44 pixels below its top position.
                        thumbPos = this.scrollIndex * 89 / this.scrollMax;
                    }

                    if (this.sliderThumb != null)
                    {
                        graphics.drawImage(this.sliderThumb, 208, this.scrollY / 1000 + 157 + thumbPos, Graphics.TOP | Graphics.LEFT);//ползунок
                    }
                    graphics.setColor(148, 14, 0);
                    graphics.drawLine(215, this.scrollY / 1000 + 157 + thumbPos, 215, this.scrollY / 1000);
                    graphics.drawLine(216, this.scrollY / 1000 + 157 + thumbPos, 216, this.scrollY / 1000);
                    // The level text uses block 18, 32 or 34 when shown at the start, and 21, 33
                    // or 35 when opened by select. Later levels use 36 for both.
                    if (this.currentLevel == 0)
                    {
                        if (this.scrolling)
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 18, 0);
                        }
                        else
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 21, 0);
                        }
                    }
                    else if (this.currentLevel == 1)
                    {
                        if (this.scrolling)
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 32, 0);
                        }
                        else
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 33, 0);
                        }
                    }
                    else if (this.currentLevel == 2)
                    {
                        if (this.scrolling)
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 34, 0);
                        }
                        else
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 35, 0);
                        }
                    }
                    else
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 157 - 11 * this.scrollIndex, this.scrollIndex, 11, 36, 0);
                    }
                    int blinkStyle = 0;
                    if (this.blinkOn)
                    {
                        blinkStyle = 1;
                    }
                    // The bottom prompt differs between the two lists: block 19 for the start text
                    // and block 20 for the one opened by select.
                    if (this.scrolling)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 19, blinkStyle);
                    }
                    else
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 20, blinkStyle);
                    }
                }
                // Menu over the level. It uses the same pages as screen 3, moved by scrollY /
                // 1000, with extra entries −1 (block 0), 0 (block 26) and 4 (block 24).
                if (this.transitioning)
                {
                    if (this.listTopImage != null)
                    {
                        graphics.drawImage(this.listTopImage, 8, this.scrollY / 1000, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.listMidImage != null)
                    {
                        for (int yPos = this.scrollY / 1000 + 14; yPos < 320; yPos += 39)
                        {
                            graphics.drawImage(this.listMidImage, 8, yPos, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (this.menuState == 0)
                    {
                        if (this.menuStripe != null)
                        {
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 62, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 87, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 112, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 137, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 162, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 187, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 212, Graphics.TOP | Graphics.LEFT);
                        }
                        int style = 0;
                        if (this.menuCursor == -1)
                        {
                            style = 1;
                        }
                        if (!this.hasProgress)
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 70, 0, 1, 0, style);
                        style = 0;
                        if (this.menuCursor == 0)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 95, 0, 1, 26, style);
                        style = 0;
                        if (this.menuCursor == 1)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 120, 0, 1, 1, style);
                        style = 0;
                        if (this.menuCursor == 2)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 145, 0, 1, 2, style);
                        style = 0;
                        if (this.menuCursor == 3)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 170, 0, 1, 3, style);
                        style = 0;
                        if (this.menuCursor == 4)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 195, 0, 1, 24, style);
                        style = 0;
                        if (this.menuCursor == 5)
                        {
                            style = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 220, 0, 1, 5, style);
                        // With the cursor on entry 4 or 5, block 25 is added near the bottom.
                        if (this.menuCursor > 3)
                        {
                            this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 270, 0, 2, 25, 0);
                        }
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 6, blinkStyle);
                    }
                    else if (this.menuState == 1)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 56, 0, 1, 1, 0);
                        if (this.menuStripe != null)
                        {
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 72, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 92, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 112, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 132, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 152, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 172, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 192, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 212, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(this.menuStripe, 35, this.scrollY / 1000 + 232, Graphics.TOP | Graphics.LEFT);
                        }
                        int style = 0;
                        if (this.menuCursor == 0)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[0])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 80, 0, 1, 8, style);
                        style = 0;
                        if (this.menuCursor == 1)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[1])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 100, 0, 1, 9, style);
                        style = 0;
                        if (this.menuCursor == 2)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[2])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 120, 0, 1, 10, style);
                        style = 0;
                        if (this.menuCursor == 3)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[3])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 140, 0, 1, 11, style);
                        style = 0;
                        if (this.menuCursor == 4)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[4])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 160, 0, 1, 12, style);
                        style = 0;
                        if (this.menuCursor == 5)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[5])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 180, 0, 1, 13, style);
                        style = 0;
                        if (this.menuCursor == 6)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[6])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 200, 0, 1, 14, style);
                        style = 0;
                        if (this.menuCursor == 7)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[7])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 220, 0, 1, 15, style);
                        style = 0;
                        if (this.menuCursor == 8)
                        {
                            style = 1;
                        }
                        if (!this.unlockedLevels[8])
                        {
                            style = 2;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 240, 0, 1, 16, style);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 7, blinkStyle);
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 6, blinkStyle);
                    }
                    else if (this.menuState == 2)
                    {
                        // The table does not move with scrollY; only its bottom prompt does.
                        if (this.tableTopImage != null)
                        {
                            graphics.drawImage(this.tableTopImage, 20, 105, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int level = 0; level < 9; ++level)
                        {
                            if (level < 8 && this.tableMidImage != null)
                            {
                                graphics.drawImage(this.tableMidImage, 20, 120 + level * 15, Graphics.TOP | Graphics.LEFT);
                            }
                            int style;
                            if (this.unlockedLevels[level])
                            {
                                style = 0;
                            }
                            else
                            {
                                style = 2;
                            }
                            this.iconSheet.drawLines(graphics, 123 + level * 15, 0, 1, 44 + level, style);
                            if (this.bestScores[level] != 0)
                            {
                                this.fontSheet.drawString(graphics, 85, 123 + level * 15, this.bestNames[level]);
                                int ox = 24;
                                if (this.bestScores[level] >= 10)
                                {
                                    ox = 20;
                                }
                                if (this.bestScores[level] >= 100)
                                {
                                    ox = 17;
                                }
                                if (this.bestScores[level] >= 1000)
                                {
                                    ox = 13;
                                }
                                this.drawNumber(graphics, this.bestScores[level], 5, 8, 199 - ox, 125 + level * 15, 2, 2);
                            }
                        }
                        if (this.tableBottomImage != null)
                        {
                            graphics.drawImage(this.tableBottomImage, 20, 240, Graphics.TOP | Graphics.LEFT);
                        }
                        this.iconSheet.drawLines(graphics, 75, 0, 1, 2, 0);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 7, blinkStyle);
                        this.iconSheet.drawLines(graphics, 108, 0, 1, 41, 0);
                        this.iconSheet.drawLines(graphics, 108, 0, 1, 42, 0);
                        this.iconSheet.drawLines(graphics, 108, 0, 1, 43, 0);
                    }
                    else if (this.menuState == 3)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 20, 0, 1, 3, 0);
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 40, 0, 20, 4, 0);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 7, blinkStyle);
                    }
                    else if (this.menuState == 5)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 150, 0, 1, 27, 0);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 28, blinkStyle);
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 29, blinkStyle);
                    }
                    else if (this.menuState == 6)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 143, 0, 3, 30, 0);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 28, blinkStyle);
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 29, blinkStyle);
                    }
                    else if (this.menuState == 7)
                    {
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 150, 0, 1, 31, 0);
                        int blinkStyle = 0;
                        if (this.blinkOn)
                        {
                            blinkStyle = 1;
                        }
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 28, blinkStyle);
                        this.iconSheet.drawLines(graphics, this.scrollY / 1000 + 298, 0, 1, 29, blinkStyle);
                    }
                }
            }
            else
            {
                // Loading screen: background colour, list frame, and a bar filled to loadProgress
                // × 84 / 100 pixels with 6-pixel tiles. Example: 51 percent gives 42 pixels, seven
                // tiles at x 78 to 114.
                graphics.setColor(90, 22, 5);
                graphics.fillRect(0, 0, 240, 320);
                if (this.listTopImage != null)
                {
                    graphics.drawImage(this.listTopImage, 8, 8, Graphics.TOP | Graphics.LEFT);
                }
                if (this.listMidImage != null)
                {
                    for (int yPos = 22; yPos < 320; yPos += 39)
                    {
                        graphics.drawImage(this.listMidImage, 8, yPos, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.loadBarImage != null)
                {
                    graphics.drawImage(this.loadBarImage, 73, 140, Graphics.TOP | Graphics.LEFT);
                }
                if (this.loadFillImage != null)
                {
                    for (int xPos = 0; xPos < this.loadProgress * 84 / 100; xPos += 6)
                    {
                        graphics.drawImage(this.loadFillImage, 78 + xPos, 155, Graphics.TOP | Graphics.LEFT);//отрисовка полосы загрузки
                    }
                }
                this.iconSheet.drawLines(graphics, 120, 0, 1, 17, 0);
            }
        }
        else if (this.screenState == 6)
        {
            // Screen 6 uses the same loading layout as a level whose text has not opened yet.
            graphics.setColor(90, 22, 5);
            graphics.fillRect(0, 0, 240, 320);
            if (this.listTopImage != null)
            {
                graphics.drawImage(this.listTopImage, 8, 8, Graphics.TOP | Graphics.LEFT);
            }
            if (this.listMidImage != null)
            {
                for (int yPos = 22; yPos < 320; yPos += 39)
                {
                    graphics.drawImage(this.listMidImage, 8, yPos, Graphics.TOP | Graphics.LEFT);
                }
            }
            this.iconSheet.drawLines(graphics, 120, 0, 1, 17, 0);
            if (this.loadBarImage != null)
            {
                graphics.drawImage(this.loadBarImage, 73, 140, Graphics.TOP | Graphics.LEFT);
            }
            if (this.loadFillImage != null)
            {
                for (int xPos = 0; xPos < this.loadProgress * 84 / 100; xPos += 6)
                {
                    graphics.drawImage(this.loadFillImage, 78 + xPos, 155, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else if (this.screenState == 5)
        {
            // Nothing is drawn until update has run screen 5's entry work, which may also send the
            // game straight back to the menu.
            if (!this.stateEntered)
            {
                this.drawing = false;
                return;
            }
            if (this.menuImage != null)
            {
                graphics.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (this.tableTopImage != null)
            {
                graphics.drawImage(this.tableTopImage, 20, 105, Graphics.TOP | Graphics.LEFT);
            }
            for (int level = 0; level < 9; ++level)
            {
                if (level < 8 && this.tableMidImage != null)
                {
                    graphics.drawImage(this.tableMidImage, 20, 120 + level * 15, Graphics.TOP | Graphics.LEFT);
                }
                int style;
                if (this.unlockedLevels[level])
                {
                    style = 0;
                }
                else
                {
                    style = 2;
                }
                this.iconSheet.drawLines(graphics, 123 + level * 15, 0, 1, 44 + level, style);
                // The row of the level just won is left empty for the name being typed.
                if (this.bestScores[level] != 0 && level != this.currentLevel)
                {
                    this.fontSheet.drawString(graphics, 85, 123 + level * 15, this.bestNames[level]);
                    int ox = 24;
                    if (this.bestScores[level] >= 10)
                    {
                        ox = 20;
                    }
                    if (this.bestScores[level] >= 100)
                    {
                        ox = 17;
                    }
                    if (this.bestScores[level] >= 1000)
                    {
                        ox = 13;
                    }
                    this.drawNumber(graphics, this.bestScores[level], 5, 8, 199 - ox, 125 + level * 15, 2, 2);
                }
            }
            if (this.tableBottomImage != null)
            {
                graphics.drawImage(this.tableBottomImage, 20, 240, Graphics.TOP | Graphics.LEFT);
            }
            this.iconSheet.drawLines(graphics, 62, 0, 2, 37, 0);
            // The text before the insertion point, plus the pending glyph, is measured before the
            // blinking ';' is added. The text after the point is drawn two pixels past that width,
            // so it does not move when the marker blinks.
            String first = this.nameInput.substring(0, this.nameCursor);
            if (this.charSlot != 0)
            {
                first += (char) this.charCurrent;
            }
            final int firstLen = this.fontSheet.getStringWidth(first);
            if (this.blinkOn)
            {
                first += ';';
            }
            this.fontSheet.drawString(graphics, 85, 123 + this.currentLevel * 15, first);
            final String second = this.nameInput.substring(this.nameCursor, this.nameInput.length());
            this.fontSheet.drawString(graphics, 85 + firstLen + 2, 123 + this.currentLevel * 15, second);
            int ox = 24;
            if (this.score >= 10)
            {
                ox = 20;
            }
            if (this.score >= 100)
            {
                ox = 17;
            }
            if (this.score >= 1000)
            {
                ox = 13;
            }
            this.drawNumber(graphics, this.score, 5, 8, 199 - ox, 125 + this.currentLevel * 15, 2, 2);
            // Hint box, right-aligned at x 219. It shows the key's glyphs, with the pending one on
            // a highlighted background, and its width is the three parts plus 4 pixels of padding.
            if (this.charSet != 10)
            {
                // подсказка с символами текущей клавиши
                String left = "";
                String middle = "";
                String right = "";
                for (int ii = 0; ii < this.charSlot - 1; ++ii)
                {
                    left += (char) this.charTable[ii];
                }
                middle += (char) this.charTable[this.charSlot - 1];
                for (int ii = this.charSlot; ii < this.charSetSize; ++ii)
                {
                    right += (char) this.charTable[ii];
                }
                final int leftW = this.fontSheet.getStringWidth(left);
                final int midW = this.fontSheet.getStringWidth(middle);
                final int boxW = leftW + midW + this.fontSheet.getStringWidth(right) + 4;
                graphics.setColor(204, 133, 70);
                graphics.fillRect(219 - boxW, 84, boxW, 15);
                graphics.setColor(245, 116, 0);
                graphics.fillRect(219 - boxW + leftW + 2, 85, midW, 13);
                this.fontSheet.drawString(graphics, 219 - boxW + 2, 86, left);
                this.fontSheet.drawString(graphics, 219 - boxW + leftW + 3, 86, middle);
                this.fontSheet.drawString(graphics, 219 - boxW + leftW + midW + 4, 86, right);
            }
            int blinkStyle = 0;
            if (this.blinkOn)
            {
                blinkStyle = 1;
            }
            // Prompt 38 appears once the insertion point is past the start. Prompt 39 is shown for
            // an empty name and prompt 40 otherwise.
            if (this.nameCursor > 0)
            {
                this.iconSheet.drawLines(graphics, 280, 0, 1, 38, blinkStyle);
            }
            if (this.nameInput.length() == 0)
            {
                this.iconSheet.drawLines(graphics, 280, 0, 1, 39, blinkStyle);
            }
            else
            {
                this.iconSheet.drawLines(graphics, 280, 0, 1, 40, blinkStyle);
            }
            this.iconSheet.drawLines(graphics, 108, 0, 1, 41, 0);
            this.iconSheet.drawLines(graphics, 108, 0, 1, 42, 0);
            this.iconSheet.drawLines(graphics, 108, 0, 1, 43, 0);
        }
        this.drawing = false;
    }

    /**
     * Turns a key code into flags or queue entries for the current screen, and update acts on them
     * later. In menus and levels, codes 15 to 19 are folded onto 2, 4, 5, 6 and 8, so they act as
     * up, left, select, right and down. In name entry, 15 and 16 move left, 18 and 19 move right,
     * 11 and 12 delete, 10, 13 and 17 confirm, and codes below 10 or 14 pick glyphs.
     */
    public final void keyPressed(byte keyCode)
    {
        // Any key skips start-up screens 0 to 2. Screens 9 and 6 match no branch below, so keys
        // are ignored there.
        if (this.screenState < 3)
        {
            this.skipRequested = true;
            return;
        }
        if (this.screenState == 3 || (this.screenState == 4 && this.transitioning))
        {
            if (keyCode == 15)
            {
                keyCode = 2;
            }
            else if (keyCode == 16)
            {
                keyCode = 4;
            }
            else if (keyCode == 17)
            {
                keyCode = 5;
            }
            else if (keyCode == 18)
            {
                keyCode = 6;
            }
            else if (keyCode == 19)
            {
                keyCode = 8;
            }
            // Only the newest key counts, because all flags are cleared before the new one is set.
            // stateTimer at 0 and tickPending make the first step happen on the next update, and
            // the repeat then waits a full 300 ms.
            this.keyUp = false;
            this.keyLeft = false;
            this.selectPressed = false;
            this.keyRight = false;
            this.keyDown = false;
            this.cancelPressed = false;
            this.extraPressed = false;
            if (keyCode == 2)
            {
                this.keyUp = true;
            }
            else if (keyCode == 4)
            {
                this.keyLeft = true;
            }
            else if (keyCode == 5)
            {
                this.selectPressed = true;
            }
            else if (keyCode == 6)
            {
                this.keyRight = true;
            }
            else if (keyCode == 8)
            {
                this.keyDown = true;
            }
            else if (keyCode == 10)
            {
                this.selectPressed = true;
            }
            else if (keyCode == 11)
            {
                this.cancelPressed = true;
            }
            else if (keyCode == 13)
            {
                this.extraPressed = true;
            }
            this.stateTimer = 0L;
            this.tickPending = true;
        }
        else if (this.screenState == 4 && !this.transitioning)
        {
            if (keyCode == 15)
            {
                keyCode = 2;
            }
            else if (keyCode == 16)
            {
                keyCode = 4;
            }
            else if (keyCode == 17)
            {
                keyCode = 5;
            }
            else if (keyCode == 18)
            {
                keyCode = 6;
            }
            else if (keyCode == 19)
            {
                keyCode = 8;
            }
            this.keyUp = false;
            this.selectPressed = false;
            this.cancelPressed = false;
            this.extraPressed = false;
            this.keyDown = false;
            // Any key during the outro sets stateTimer to 5000, so the next update leaves it.
            // After a solve, no moves are accepted.
            if (this.outroShown)
            {
                this.stateTimer = 5000L;
            }
            if (this.solved)
            {
                return;
            }
            if (keyCode < 10)
            {
                // During play, keys 1 to 9 go into the first empty queue slot and become lastKey
                // for auto-repeat, and a full queue drops the press. While a list is shown they
                // act as list controls instead: 5 sends the list away, and 2 and 8 scroll it.
                if (!this.scrolling && !this.scrollingBack)
                {
                    this.lastInputTime = System.currentTimeMillis();
                    for (int i = 0; i < queueSize; ++i)
                    {
                        if (this.inputQueue[i] == 0)
                        {
                            this.inputQueue[i] = keyCode;
                            this.lastKey = keyCode;
                            return;
                        }
                    }
                }
                else
                {
                    if (keyCode == 5)
                    {
                        this.selectPressed = true;
                    }
                    else if (keyCode == 2)
                    {
                        this.keyUp = true;
                    }
                    else if (keyCode == 8)
                    {
                        this.keyDown = true;
                    }
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
            }
            else
            {
                // Keys 10, 11 and 13 set select, cancel and extra, which update reads during play
                // or in a list.
                if (keyCode == 10)
                {
                    this.selectPressed = true;
                    return;
                }
                if (keyCode == 11)
                {
                    this.cancelPressed = true;
                    return;
                }
                if (keyCode == 13)
                {
                    this.extraPressed = true;
                    return;
                }
            }
        }
        else if (this.screenState == 5)
        {
            // In name entry, every flag is cleared before the new key is handled.
            this.keyUp = false;
            this.keyLeft = false;
            this.selectPressed = false;
            this.keyRight = false;
            this.keyDown = false;
            this.cancelPressed = false;
            this.extraPressed = false;
            // Codes of 10 and above, except 14, are editing keys: delete, cursor movement and
            // confirm.
            if (keyCode >= 10 && keyCode != 14)
            {
                if (keyCode == 12 || keyCode == 11)
                {
                    this.deletePressed = true;
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
                else if (keyCode == 15)
                {
                    this.keyLeft = true;
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
                else if (keyCode == 16)
                {
                    this.keyLeft = true;
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
                else if (keyCode == 18)
                {
                    this.keyRight = true;
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
                else if (keyCode == 19)
                {
                    this.keyRight = true;
                    this.stateTimer = 0L;
                    this.tickPending = true;
                }
                else if (keyCode == 10 || keyCode == 13 || keyCode == 17)
                {
                    this.selectPressed = true;
                }
            }
            else
            {
                // Glyph keys: stateTimer restarts for the 700 ms hold, and the previous code is
                // kept to detect a repeated tap.
                this.stateTimer = 0L;
                this.charReady = true;
                this.prevCharCode = this.charCode;
                this.charCode = keyCode;
            }
        }
    }

    /**
     * Clears the hold state that a press set: list scrolling and the auto-repeat key in play,
     * directions in the menus, and the glyph hold, delete and cursor keys in name entry.
     */
    public final void keyReleased(byte keyCode)
    {
        if (this.screenState == 4 && !this.transitioning)
        {
            if (keyCode == 15)
            {
                keyCode = 2;
            }
            else if (keyCode == 16)
            {
                keyCode = 4;
            }
            else if (keyCode == 17)
            {
                keyCode = 5;
            }
            else if (keyCode == 18)
            {
                keyCode = 6;
            }
            else if (keyCode == 19)
            {
                keyCode = 8;
            }
            // While a list is shown, releasing up or down stops its repeated scrolling.
            if (this.scrolling || this.scrollingBack)
            {
                if (keyCode == 2)
                {
                    this.keyUp = false;
                    return;
                }
                if (keyCode == 8)
                {
                    this.keyDown = false;
                    return;
                }
            }
            else if (keyCode == this.lastKey)
            {
                // Auto-repeat stops only when the released key is the one being repeated.
                this.lastKey = 0;
            }
        }
        else if (this.screenState == 3 || (this.screenState == 4 && this.transitioning))
        {
            if (keyCode == 15)
            {
                keyCode = 2;
            }
            else if (keyCode == 16)
            {
                keyCode = 4;
            }
            else if (keyCode == 17)
            {
                keyCode = 5;
            }
            else if (keyCode == 18)
            {
                keyCode = 6;
            }
            else if (keyCode == 19)
            {
                keyCode = 8;
            }
            if (keyCode == 2)
            {
                this.keyUp = false;
                return;
            }
            if (keyCode == 4)
            {
                this.keyLeft = false;
                return;
            }
            if (keyCode == 6)
            {
                this.keyRight = false;
                return;
            }
            if (keyCode == 8)
            {
                this.keyDown = false;
                return;
            }
        }
        else if (this.screenState == 5)
        {
            // Releasing the glyph key restarts typingTimer, so the pending glyph is committed 700
            // ms later unless the key is tapped again.
            if (keyCode == this.charCode)
            {
                this.typingTimer = 0L;
                this.charReady = false;
            }
            else if (keyCode == 12 || keyCode == 11)
            {
                this.deletePressed = false;
            }
            else if (keyCode == 15)
            {
                this.keyLeft = false;
            }
            else if (keyCode == 16)
            {
                this.keyLeft = false;
            }
            else if (keyCode == 18)
            {
                this.keyRight = false;
            }
            else if (keyCode == 19)
            {
                this.keyRight = false;
            }
        }
    }

    /**
     * Writes the level in progress (level, time and board) when hasProgress is set, and otherwise
     * clears the saved progress. It then frees the sprites, both text sheets and every image, and
     * calls System.gc.
     */
    public final void release()
    {
        if (this.hasProgress)
        {
            this.saveData.saveProgress(this.currentLevel, this.score, this.board);
        }
        else
        {
            this.saveData.clear();
        }
        this.updating = true;
        // The sprites exist only after a first level load, so they are freed only then.
        if (this.imagesLoaded)
        {
            this.tileSprite1.release();
            this.tileSprite2.release();
            this.tileSprite3.release();
            this.tileSprite4.release();
            this.tileSprite5.release();
            this.crossSprite.release();
        }
        this.iconSheet.release();
        this.fontSheet.release();
        this.waterImage = null;
        this.airImage = null;
        this.fireImage = null;
        this.earthImage = null;
        this.coinImage = null;
        this.backgroundImage = null;
        this.addBackground1 = null;
        this.addBackground2 = null;
        this.tipImage = null;
        this.listTopImage = null;
        this.listMidImage = null;
        this.sliderThumb = null;
        this.arrowsImage = null;
        this.menuImage = null;
        this.menuStripe = null;
        this.outroImage = null;
        this.loadBarImage = null;
        this.loadFillImage = null;
        this.tableTopImage = null;
        this.tableMidImage = null;
        this.tableBottomImage = null;
        this.digits1 = null;
        this.digits2 = null;
        this.digits3 = null;
        System.gc();
    }

}
