/*
 * A first-person fighting game drawn on a canvas. A background thread in run loads text, images
 * and sounds while showing a progress bar. It then steps a state machine held mostly in static
 * fields once per frame of at least 50 ms, drawing into a 160x160 off-screen image. paint copies
 * that image to the screen only while run briefly clears paintLocked, and it adds the text
 * overlays for the current gameState; drawPlayfield builds the enemy from pieces and draws the
 * bars, score, clock, effects and the player's arms. keyPressed, commandAction and hideNotify
 * change fields that the next run frame reads. Game logic works in a 120x120 logical space that
 * the scaled helpers map to pixels by 160/120.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class FightCanvas extends SoftKeyCanvas implements Runnable, CommandListener, SoundListener {
    /**
     * Off-screen buffer of 160x160 pixels, which is the 120x120 logical play field. run and
     * drawPlayfield draw into it through backGraphics, and paint copies it to the screen.
     */
    private Image backImage;
    public Graphics backGraphics;
    // Center bar soft key command
    private Command softCommand = new Command("", Command.OK, 1);
    /**
     * Built from the byte arrays below during loading. A sound stays null if building it fails,
     * and both playSound and stopAllSounds skip null sounds.
     */
    private Sound attackSound = null;
    private Sound hitSound = null;
    private Sound hurtSound = null;
    private Sound victorySound = null;
    private boolean soundReady = false;
    private boolean quitting = false;
    private boolean blinkOn = false;
    private boolean hintShown = false;
    /**
     * While true, paint returns at once. Every drawing request from run clears the flag, calls
     * repaint and serviceRepaints so paint runs with the lock open, then sets it again. Repaints
     * the system asks for on its own therefore draw nothing while it is set.
     */
    private boolean paintLocked = false;
    public static int lastKeyCode;
    // Per-piece draw offsets (x, y pairs) for each enemy type; the last row is for the player's arms
    public int[][] spriteOffsets = {
        {
            20, 21, 0, 9, 1, 3, 0, 0,
            1, 1, 0, 0, 5, 0, 2, 0,
            10, 42, 0, 4, 1, 3, 0, 10,
            3, 2, 0, 0, 0, 0
        },
        {
            39, 47, 0, 0, 7, 8, 20, 18,
            14, 2, 7, 6, 15, 16, -2, 10,
            37, 18, 14, 12, 4, 10, 13, 12,
            14, 20, 9, 8, 0, 0
        },
        {
            0, -10, 10, -6, 11, 30, 31, 11,
            18, 11, 7, 9, 59, 29, 36, 12,
            4, -10, 16, 28, 15, -6, 13, 17,
            0, -10, 0, 0, 0, 0
        },
        {
            45, 46, 13, 6, 6, 10, 10, 9,
            16, 11, 28, 22, 17, 20, 20, 8,
            0, 0, 16, 8, 11, 13, 13, 17,
            10, 0, 18, 36, 0, 0
        },
        {
            12, 27, 19, 7, 7, 0, 16, 23,
            10, 4, 12, 13, 21, 26, 16, 17,
            18, 7, 7, 0, 14, 22, 0, 0,
            0, 0, 10, -10, 0, 0
        },
        {
            20, 22, 2, 0, 1, 3, 0, 0,
            0, 0, 0, 0, 5, 0, 2, 12,
            10, 33, 0, 4, 1, 3, 0, 10,
            3, 2, 0, 0, 0, 0
        },
        {
            1, 0, 2, 0, 0, 0,
            0, 0, 1, 0, 0, 0
        }
    };
    public int[][] emptyFrames = { new int[0], new int[0], new int[0], new int[0], new int[0], new int[0] };

    // Sub-piece offsets used when a sprite piece has no single image
    public int[][][] spritePieces = {
        new int[0][],
        new int[0][],
        {
          { 0, 0, 4, 44, 4, 69 },
          { 36, 9, 62, 19, 0, 11, 9, 44, 19, 0, 9, 9 },
          { 0, 0, 32, 0 },
          { 0, 0, 16, 14, 6, 34 },
          { 31, 0, 59, 4, 0, 4 },
          { 0, 9, 15, 32, 33, 0 },
          { 20, 0, 54, 12, 72, 40, 0, 76, 6, 12 }
        },
        new int[0][],
        {
          { 22, 0, 27, 46, 28, 56, 24, 63, 0, 66, 24, 89 },
          { 38, 0, 6, 18, 38, 24, 64, 30, 64, 96, 15, 65, 0, 78 }
        },
        {
          { 10, 0, 44, 8, 16, 44, 16, 67, 31, 94, 0, 54 },
          { 13, 0, 19, 4, 19, 19, 7, 10, 0, 18, 0, 32 },
          { 24, 0, 0, 30 },
          { 14, 0, 0, 27, 0, 40 },
          { 27, 0, 18, 8, 5, 27, 5, 54, 5, 71, 0, 88, 30, 120 }
        }
    };
    /**
     * Sub-images for enemy pieces that have no entry of their own in allImages. drawPiece indexes
     * it by a running sub-image count that it works out from spritePieces.
     */
    public Image[] pieceImages = null;
    /**
     * Holds the keys typed during a fight while they still form a prefix of "#56*". Any key that
     * breaks the prefix empties it.
     */
    private String keyBuffer = "";
    /**
     * keyPressed ignores every key while this is false. It turns false as soon as a round ends. It
     * turns true again when the next round's intro finishes, on the first title frame, and when
     * game over hands back to the title.
     */
    private boolean gameRunning = false;

    /**
     * Raw data handed unchanged to createSound with format code 1 during loading. attackSound
     * plays when the enemy blocks one of the player's punches.
     */
    private byte[] attackData = {2, 74, 58, 64, 4, 0, 17,
        28, -53, 100, 104, 106, -121, 40, -94, 52, 0};
    /**
     * Raw data for hitSound, which plays when a punch lands on the enemy.
     */
    private byte[] hitData = {2, 74, 58, 64, 4, 0, 15,
        28, -53, 106, 39, 66, 116, 39, 64, 0};
    /**
     * Raw data for hurtSound, which plays when an enemy attack hurts the player.
     */
    private byte[] hurtData = {2, 74, 58, 64, 4, 0, 19,
        28, -53, 106, 39, 66, 84, 35, 68, -102, -96, 0};
    /**
     * Raw data for victorySound, which drawPlayfield starts at the end of a round.
     * soundStateChanged watches this sound to clear soundPlaying.
     */
    private byte[] victoryData = {2, 74, 58, 101, -47, -56, -64,
        -51, -115, -79, -107, -123, -56, 4, 0, 81, 30, -53, -59, 32,
        82, 22, 10, 66, -79, 72, 94, 45, 2, -48, -80, 90, 21, -117, 66,
        -15, 120, 23, -123, -126, -16, -84, 94, 23,
        -116, -64, -68, 12, -64, -40, 8, 66, -95, -72, -112, -123, 35,
        113, 33, 10, 38, -30, 66, 4, 46, 64, -128, 0};

    /**
     * While true, run spins in its pause loop and no game logic runs. paint draws the pause box
     * over the fight in states 1 and 2.
     */
    private boolean paused;
    /**
     * Counts pause-loop passes. run repaints when the count is a multiple of 1000, so the first
     * pass after pausing repaints at once.
     */
    private int pauseFrames;
    /**
     * Which pause menu line is chosen: true for continue, false for going back to the title. It
     * resets to true every time the pause state toggles.
     */
    private boolean menuOnContinue = true;
    private boolean sfxFlag = true;
    private boolean loopFlag = true;
    private int soundOption = 0;  // 0: sound on, 2: sound off

    /**
     * Strings looked up by keys such as "softkeys.ok". setSoftLabel takes its labels from here.
     * commandAction and handleSoftKey compare command labels against the same entries to decide
     * what a soft key means.
     */
    private TextTable texts;
    public static fight25 midlet;
    /**
     * Set after the victory sound starts, so that drawPlayfield does not start it again on every
     * redraw. stopAllSounds and the victory sound's state callback clear it.
     */
    public volatile boolean soundPlaying = false;
    /**
     * Screen size in logical units, that is pixels times 120/160. On a 176x208 screen this gives
     * 132x156.
     */
    public int screenWidth = (getWidth() * 120) / 160;
    public int screenHeight = (getHeight() * 120) / 160;
    /**
     * Logical margins that centre the 120x120 play field. For a 132x156 logical screen they are 6
     * and 18. paint fills the margins black and translates by them before copying backImage.
     */
    public int offsetX = (screenWidth - 120) / 2;
    public int offsetY = (screenHeight - 120) / 2;

    // images
    private Image[] allImages = new Image[80];
    /**
     * Effect images. loadStageImages fills slots 0 to 4 from fxImages; before the first stage they
     * come from allImages. run fills slots 5 to 7 from fxImages. drawPlayfield uses 0 and 1 for
     * the block flash, 2 for the special's glow at the right fist, and 3 and 4 for hit sparks.
     * Slot 5 shows on a new game, 6 on the title and 7 on stage clear.
     */
    private Image[] effectImages = new Image[8];
    /**
     * The player's six arm images: 0 to 2 for the right arm and 3 to 5 for the left. Each group
     * holds guard, rest and punch poses in that order, and drawPiece picks one by pieceId.
     */
    private Image[] armImages = new Image[8];
    /**
     * Images for each of the six enemy types, read from /pl0.dat to /pl5.dat. Slots past a file's
     * image count are null, and the first null ends the run of images that loadStageImages copies.
     */
    private Image[][] stageImages = new Image[6][15];
    /**
     * Entries 2 to 20 of /png.dat at the same indices. loadStageImages uses entry 2 as the
     * background and copies entries 15 to 20 into allImages[50..55].
     */
    private Image[] pngImages = new Image[21];
    /**
     * The eight effect and screen images that loadFxImages loads from single PNG resources.
     */
    private Image[] fxImages = new Image[8];
    /**
     * Entries 3 to 14 of /png.dat, kept so that mapCommonImages can restore allImages[39..50]
     * after a stage has overwritten slot 50.
     */
    private Image[] commonImages = new Image[15];
    // game state
    private static int pieceIndex;
    /**
     * Scratch number that is used up digit by digit when score, high score and clock are drawn.
     * paint also uses it to hold the bonus values it shows.
     */
    private static int scratchNumber;
    /**
     * Position of the digit being drawn, counted from the right and starting at 1.
     */
    private static int digitPos;
    /**
     * When 0, the next title frame copies fxImages 5 and 6 and enables keys. It is set back to 0
     * whenever the game returns to the title.
     */
    private static short titleReady = 0;
    /**
     * run sets it to 0 at the start of each processed frame. Any step whose result must be drawn
     * sets it to 1, and paint and drawPlayfield then redraw the playfield even when cyclePhase is
     * not 0.
     */
    private static short updateFlag;
    /**
     * Counts 0, 1, 2 over fight frames. A full background and playfield redraw happens on phase 0,
     * so when updateFlag is not set the field is refreshed every third frame.
     */
    private static short cyclePhase;
    /**
     * Set to 1 once all resources are loaded. State 0 draws nothing before that.
     */
    private static short loadingComplete;
    /**
     * Index into stageOrder for the current stage. It starts at 0 while stageNumber starts at 1,
     * and state 5 raises both together.
     */
    private static short stageIndex;
    /**
     * Current screen. 0 title, 1 fight, 2 round end, 3 all clear, 4 round intro, 5 stage clear, 6
     * game over, 7 countdown before stage setup, 8 new game, 9 image remap, 21 stage loading, 50
     * help, 60 back to title, 70 about. run switches on it every frame, and paint picks its
     * overlays by it.
     */
    private static short gameState;
    /**
     * Round clock in frames. It starts at 999 and is shown as timeLimit / 10. It only falls while
     * stateTimer is 0. When it reaches 0 the round is decided by vitality.
     */
    private static short timeLimit;
    /**
     * 1 when the player won the round, 2 when the player lost it.
     */
    private static short roundResult;
    /**
     * Rounds won and lost in the current stage. Two of either ends the stage in state 2.
     */
    private static short winCount;
    private static short loseCount;
    /**
     * Side the player is guarding this frame: 1 after key 4, 2 after key 6, 0 otherwise. An
     * ordinary enemy attack is blocked only when enemyHitSide equals it.
     */
    private static short guardSide;
    /**
     * Which fist is at striking height this frame: 1 left, 2 right, with the right taking
     * precedence if both are up. It is 0 if neither fist is up, and it stays 0 while the enemy's
     * block reaction runs.
     */
    private static short playerAttack;
    /**
     * Enemy attack in progress: 0 none, or 1 or 2 for its two sides. When the attack lands, side 1
     * becomes enemyHitSide 2 and side 2 becomes 1.
     */
    private static short enemyAttack;
    /**
     * Stage of the enemy attack: 0 rising, 1 holding and then dropping, 2 striking and returning.
     */
    private static short enemyAttackPhase;
    /**
     * 1 while the special punch is under way, from key 2 until the right fist reaches the top. It
     * makes the punch unblockable, stronger and worth more points, and it lets the punch hit an
     * enemy that is winding up.
     */
    private static short specialActive;
    /**
     * 1 when the current enemy attack is the gauge-charged heavy one. Only the key 5 stance blocks
     * it, and it does 30 damage.
     */
    private static short enemyHeavy;
    /**
     * Makes phase 2 report the attack's hit only on its first frame.
     */
    private static short enemyHitDone;
    private static short moveDone;
    /**
     * Guard direction: 0 from key 4, 1 from key 6, 2 from key 5.
     */
    private static short playerStance;
    /**
     * Counts down from 4 after a special punch lands. drawPlayfield draws the spark trail once it
     * is 3 or less.
     */
    private static short sparkTimer;
    /**
     * The fist the enemy last blocked, 1 left or 2 right. It is cleared once enemyBlockTimer has
     * run out, and it chooses the enemy's guard pose.
     */
    private static short enemyGuard;
    /**
     * Set only on the frame in which an enemy attack reaches the player, to 1 or 2. A guard must
     * be on that side to block.
     */
    private static short enemyHitSide;
    private static short roundNumber;
    private static short stageNumber;
    private static short spareState;
    /**
     * Title menu item from 0 to 4: start, sound, help, about, quit. Left and right wrap around at
     * both ends.
     */
    private static short selectedMenu;
    private static short spareFlag;
    /**
     * In a fight, 0 tells the next frame to reset arms, vitality, enemy position and timers; after
     * that reset, the nonzero value enables playfield drawing. State 6 reuses it to spend one
     * frame setting the soft key before its countdown starts.
     */
    private static short roundStarted;
    private static int backgroundIndex;
    /**
     * Added to the x coordinate of everything drawn in the playfield and of the fight overlays.
     */
    private static int spr_ofs;
    /**
     * Half of the amount by which the logical screen width exceeds 120, never below 0. It is
     * subtracted when the game over text is placed.
     */
    private static int centerOffset;
    private static int score;
    /**
     * Read from record store "data" at start. It is written back only when a finished game's score
     * beats it.
     */
    private static int hiScore;
    /**
     * Frame countdown for timed screens. In state 1, paint counts it down while it shows the FIGHT
     * banner. While it is nonzero the player cannot punch, the enemy starts no attack and the
     * clock stands still.
     */
    private static int stateTimer;
    /**
     * Frames the player stays hit after an enemy attack lands, set to 8. Until it reaches 0 no new
     * damage is taken and no punch or guard can start.
     */
    private static int hurtTimer;
    /**
     * Frames the enemy stays hit, set to 4. When it reaches 0 the enemy returns to its start
     * position and drops any attack. drawPlayfield picks the hit spark from its value.
     */
    private static int enemyHurtTimer;
    /**
     * Last attack key pressed (1, 2 or 3). run uses it on the next processed frame and then clears
     * it together with guardKey.
     */
    private static int attackKey;
    private static int guardKey;
    private static int effectSlot;
    private static int hitEffectTimer;
    private static int effectX;
    private static int effectY;
    /**
     * Enemy pose from 0 to 9, chosen at the end of each fight frame. 0 idle, 1 hit, 2 and 3
     * blocking the left or right fist, 4 to 9 windup and strike of the three attack kinds.
     */
    private static int curPoseIndex;
    /**
     * Player and enemy vitality, 0 to 100. Each is set back to 100 when a round starts.
     */
    private static int playerVitality;
    private static int enemyVitality;
    /**
     * Special gauges from 0 to 50, filled by hits and blocks. A full player gauge allows the
     * special punch. A full enemy gauge lets most enemy types throw a heavy attack.
     */
    private static int playerGauge;
    private static int enemyGauge;
    /**
     * Left arm animation: 1 rising punch, 2 returning, 3 knocked back by a block, 4 to 7 sideways
     * guard, 10 and 11 the key 5 stance, 0 at rest. rightArmState uses the same numbers.
     */
    private static int leftArmState;
    private static int rightArmState;
    /**
     * Frames a guard is held, set to 4. The arm in state 5 or 11 counts it down. A blocked enemy
     * attack cuts it to 1.
     */
    private static int guardTimer;
    private static int attackX;
    private static int attackY;
    /**
     * Frames of the special's opening flash, set to 5. Fight logic pauses while it counts down,
     * and drawPlayfield draws scanlines and star lines from its value.
     */
    private static int specialFlash;
    /**
     * Enemy type for the stage, taken from stageOrder. It selects the rows of pieceIdTable,
     * pieceOffsets, spriteOffsets and spritePieces, and the stageImages set.
     */
    private static int curPoseSet;
    /**
     * 30 while the other arm is punching, so that the idle arm is drawn lower; otherwise 0.
     */
    private static int armLift;
    /**
     * Scratch value for the random draws behind enemy decisions.
     */
    private static int roll;
    /**
     * Frames until the enemy next considers attacking, drawn from cooldownTable.
     */
    private static int enemyIdleTimer;
    /**
     * Frames left in the enemy's block reaction, set to 4. While it runs the player's fists cannot
     * hit and the enemy's attack does not advance.
     */
    private static int enemyBlockTimer;
    /**
     * Frames the enemy holds at the top of its windup before it drops.
     */
    private static int enemyHoldTimer;
    /**
     * Set to 5 when the player blocks an enemy attack. While it runs the enemy cannot block
     * punches.
     */
    private static int enemyStunTimer;
    /**
     * 1 while the enemy rises or holds. An ordinary punch does nothing to it then; only the
     * special can hit.
     */
    private static int enemyWindup;
    /**
     * Enemy position in logical units. Its rest spot is 30, 40, and attacks move it.
     */
    private static int enemyX;
    private static int enemyY;
    /**
     * Swings between -7 and 7, one step per fight frame. Half of it, rounded toward zero, is added
     * to the enemy's y.
     */
    private static int bouncePhase;
    private static int bounceStep;
    private static int sparkX;
    private static int sparkY;
    private static int rightArmX;
    private static int rightArmY;
    private static int leftArmX;
    private static int leftArmY;
    private static int drawX;
    private static int drawY;
    /**
     * Swings between -5 and 5 while both arms rest, and is 0 otherwise. It is added to the right
     * arm's y and subtracted from the left arm's y.
     */
    private static int swayOffset;
    private static int swayStep;

    private static int[] tableScratch = new int[20];
    /**
     * Time of the last processed frame. run skips loop passes until 50 ms have passed since it.
     */
    private static long lastFrameTime;

    // font for overlays
    public Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static Random random = new Random();
    // enemy idle time per stage
    public static short[] cooldownTable = {12, 12, 12, 8, 12, 12, 12, 8, 8, 10, 8, 10, 4, 5, 5, 4, 5, 6, 6, 6, 5, 5, 4, 4, 5, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
    // enemy block chance per stage
    public static short[] blockSuccessTable = {16, 16, 8, 5, 8, 5, 4, 3, 2, 2};
    /**
     * Frames the enemy holds at the top of its windup, indexed by stageNumber; for example 5
     * frames at stage 2.
     */
    public static short[] windupHoldTable = {6, 6, 5, 3, 4, 4, 5, 4, 3, 0, 0};
    /**
     * Divisor for the first draw of the enemy's counter after a block, indexed by stageNumber.
     * Smaller numbers make a counter likelier; at stage 2 the first draw succeeds about one time
     * in 8.
     */
    public static short[] counterChanceTable = {16, 16, 8, 4, 6, 5, 5, 4, 2, 2, 2};
    // enemy type for each stage
    public static short[] stageOrder = {0, 1, 2, 3, 4, 1, 0, 5, 5, 5, 5};

    // sprite assembly index table
    public static short[][] pieceIdTable = {
        {0, 1, 2, 3, 0, 4, 2, 3, 8, 20, 5, 20, 0, 1, 2, 6,
            0, 1, 10, 3, 8, 20, 11, 20, 0, 1, 2, 7, 0, 1, 2, 9,
            0, 1, 10, 3, 8, 20, 12, 20},
        {0, 1, 2, 3, 0, 4, 2, 3, 0, 1, 5, 3, 0, 1, 2, 6,
            0, 1, 10, 3, 8, 20, 20, 20, 0, 1, 2, 7, 0, 1, 2, 9,
            0, 1, 12, 20, 0, 1, 13, 14},
        {0, 1, 2, 3, 0, 3, 2, 4, 0, 1, 5, 3, 8, 20, 20, 6,
            0, 1, 10, 3, 0, 1, 11, 3, 0, 1, 2, 7, 8, 20, 20, 9,
            0, 1, 12, 13, 0, 1, 12, 13},
        {0, 1, 2, 3, 0, 4, 2, 3, 0, 1, 5, 3, 0, 1, 2, 6,
            0, 1, 10, 3, 0, 1, 11, 3, 0, 1, 2, 7, 0, 1, 2, 9,
            12, 1, 2, 3, 13, 1, 20, 20},
        {0, 1, 2, 3, 0, 2, 4, 3, 0, 1, 5, 3, 0, 1, 2, 6,
            0, 1, 10, 3, 8, 20, 20, 20, 0, 1, 2, 7, 0, 1, 2, 9,
            0, 1, 10, 3, 8, 20, 11, 20},
        {0, 1, 2, 3, 0, 4, 2, 3, 8, 20, 5, 20, 0, 1, 2, 6,
            0, 1, 10, 3, 8, 20, 11, 20, 0, 1, 2, 7, 0, 1, 2, 9,
            0, 1, 10, 3, 8, 20, 12, 20}
    };

    // piece offsets per pose
    public static int[][] pieceOffsets = {
        {-18, -20, 12, -25, -5, 7, 16, 14, -18, -20, 12, -22, -5, 7, 16, 14, -8, -60, 100, 100, 4, -17, 100, 100, -18, -20, 12, -25, -5, 7, 33, -18, -18, -20, 12, -25, -11, 1, 16, 14, -8, -60, 100, 100, -6, 0, 100, 100, -18, -20, 12, -25, -5, 7, 27, 6, -18, -20, 12, -25, -5, 7, 37, 7, -18, -20, 12, -25, -5, 7, 16, 14, -8, -55, 100, 100, 2, -51, 100, 100},
        {-34, -40, 17, -16, -8, -5, 0, 0, -34, -40, 8, -21, -8, -5, 0, 0, -34, -40, 17, -16, -1, -2, 0, 0, -34, -40, 17, -16, -8, -5, 3, -14, -34, -40, 17, -16, -9, -4, 0, 0, -34, -26, 100, 100, 100, 100, 100, 100, -34, -40, 17, -16, -8, -5, 20, 5, -34, -40, 17, -16, -8, -5, 19, 5, -34, -40, 17, -16, -18, -12, 100, 100, -34, -40, 17, -16, 3, 0, 10, 18},
        {-10, 13, -29, -21, -28, -3, 20, -3, -10, 13, 20, -3, -28, -3, -26, -35, -10, 13, -29, -21, -33, -15, 20, -3, -14, -22, 0, 14, 0, 14, -40, -25, -10, 13, -29, -21, -27, -18, 20, -3, -10, 13, -29, -21, -29, 1, 20, -3, -10, 13, -29, -21, -28, -3, 21, -4, -14, -22, 0, 14, 0, 14, 29, -16, -10, 13, -29, -21, -40, 13, 11, -13, -10, 13, -29, -21, -40, 13, 11, -13},
        {-32, -30, 4, -16, -12, 12, 22, 7, -32, -30, -1, -20, -12, 12, 22, 7, -32, -30, 4, -16, -22, -24, 22, 7, -32, -30, 4, -16, -12, 12, -4, -14, -32, -30, 4, -16, -13, 8, 22, 7, -32, -30, 4, -16, -13, 4, 22, 7, -32, -30, 4, -16, -12, 12, 20, 11, -32, -30, 4, -16, -12, 12, 21, 4, 2, 14, 3, -19, -12, 9, 22, 7, -29, -29, 4, -16, 100, 100, 100, 100},
        {-33, -23, -6, -20, -19, 7, 9, -5, -33, -23, -19, 7, 1, -16, 9, -5, -33, -23, -6, -20, -21, -13, 9, -5, -33, -23, -6, -20, -19, 7, 2, -21, -33, -23, -6, -20, -27, -15, 9, -5, -33, -23, 100, 100, 100, 100, 100, 100, -33, -23, -6, -20, -19, 7, 15, 1, -33, -23, -6, -20, -19, 7, 17, 16, -33, -23, -6, -20, -27, -15, 9, -5, -33, -23, 100, 100, 18, 11, 100, 100},
        {-18, -20, 12, -25, -5, 7, 16, 14, -18, -20, 12, -22, -5, 7, 16, 14, -8, -60, 100, 100, 4, -17, 100, 100, -18, -20, 12, -25, -5, 7, 33, -18, -18, -20, 12, -25, -11, 1, 16, 14, -8, -60, 100, 100, -6, 0, 100, 100, -18, -20, 12, -25, -5, 7, 27, 6, -18, -20, 12, -25, -5, 7, 37, 7, -18, -20, 12, -25, -5, 7, 16, 14, -8, -55, 100, 100, 2, -51, 100, 100}
    };
    /**
     * Scratch string that paint builds each overlay in. It is emptied at the start of every
     * overlay pass.
     */
    public static String currentLabel;
    private static RecordStore scoreRecordStore = null;
    private static RecordStore soundPrefRecordStore = null;
    /**
     * True while run loads resources, so that the title label shows the wait text.
     */
    public boolean loadingScreen = false;

    /**
     * Creates the back buffer before starting the game thread, because run draws into backGraphics
     * at once. titleReady is cleared so that the first title frame does its setup.
     */
    public FightCanvas(fight25 fight25) {
        titleReady = 0;
        this.backImage = Image.createImage(160, 160);
        this.backGraphics = this.backImage.getGraphics();
        new Thread(this).start();
    }

    // ------------------- Helper drawing methods (120x120 logical to 160x160 screen) -------------------
    private void refreshScreen() {
        this.paintLocked = false;
        repaint();
        serviceRepaints();
        this.paintLocked = true;
    }

    /**
     * Maps logical coordinates to pixels by 160/120 with integer division. For example, x 60 and
     * width 30 become 80 and 40. Small sizes round down, so width 1 stays 1, 2 stays 2 and 3
     * becomes 4.
     */
    public void fillScaled(Graphics g, int x, int y, int w, int h) {
        g.fillRect((x * 160) / 120, (y * 160) / 120, (w * 160) / 120, (h * 160) / 120);
    }

    public void drawScaledLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine((x1 * 160) / 120, (y1 * 160) / 120, (x2 * 160) / 120, (y2 * 160) / 120);
    }

    public void translateScaled(Graphics g, int dx, int dy) {
        g.translate((dx * 160) / 120, (dy * 160) / 120);
    }

    /**
     * Returns without drawing when the image is null. Effect and piece slots that were never
     * filled therefore draw nothing.
     */
    public void drawScaledImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        g.drawImage(img, (x * 160) / 120, (y * 160) / 120, anchor);
    }

    public void drawScaledString(Graphics g, String str, int x, int y, int anchor) {
        g.drawString(str, (x * 160) / 120, (y * 160) / 120, anchor);
    }

    /**
     * Converts pixel measures back into logical units for layout; for example, a 16-pixel font is
     * 12 units high. stringWidth does the same for text widths.
     */
    public int fontHeight(Font f) {
        return (f.getHeight() * 120) / 160;
    }

    public int stringWidth(Font f, String str) {
        return (f.stringWidth(str) * 120) / 160;
    }

    /**
     * Clears soundPlaying when the victory sound reports any state other than 0, so that
     * drawPlayfield may start it again at a later round end.
     */
    public void soundStateChanged(Sound sound, int i) {
        if (i != 0) {
            if (sound.equals(this.victorySound)) {
                this.soundPlaying = false;
            }
        }
    }

    /**
     * Clears soundPlaying and stops each sound that was built. pauseGame, playSound and hideNotify
     * reach this method.
     */
    public void stopAllSounds() {
        this.soundPlaying = false;
        if (this.attackSound != null) {
            this.attackSound.stop();
        }
        if (this.hitSound != null) {
            this.hitSound.stop();
        }
        if (this.victorySound != null) {
            this.victorySound.stop();
        }
        if (this.hurtSound != null) {
            this.hurtSound.stop();
        }
    }

    /**
     * Returns null when the Sound constructor throws. A broken sound then stays silent while
     * loading carries on.
     */
    public Sound createSound(byte[] data, int format) {
        Sound sound = null;
        try {
            sound = new Sound(data, format);
        } catch (Exception ex) {
            System.out.println("Exception in initSound(): ");
            ex.printStackTrace();
        }
        return sound;

    }

    /**
     * Stops every sound first, so at most one plays at a time. soundOption 2 means sound off, and
     * then nothing starts.
     */
    public void playSound(Sound sound, int loopOption) {
        stopAllSounds();
        if (this.soundOption != 2 && sound != null) {
            sound.play(loopOption);
        }
    }

    /**
     * Draws nothing while paintLocked is set. Otherwise it blacks out the margins and copies
     * backImage, having first run drawPlayfield in fight states. It then adds the pause box, the
     * text overlay for gameState, the fight banners and finally paintBar. The switch and the
     * banners each have their own catch, so a failure in one overlay still lets the later parts
     * draw.
     */
    public synchronized void paint(Graphics graphics) {
        try {
            if (this.paintLocked) {
                return;
            }
            // Clear out of bounds areas around the play field
            graphics.setColor(0x000000);
            // Four black bands around the 120x120 field. With a 132x156 logical screen the bands
            // are 18 units at top and bottom and 6 at each side.
            fillScaled(graphics, 0, 0, screenWidth, this.offsetY);
            fillScaled(graphics, 0, this.offsetY + 120, screenWidth, screenHeight - this.offsetY - 120);
            fillScaled(graphics, 0, this.offsetY, this.offsetX, 120);
            fillScaled(graphics, this.offsetX + 120, this.offsetY, screenWidth - this.offsetX - 120, 120);
            // Moves the origin to the field's top-left corner. It is moved back before the
            // overlays, which use screen coordinates.
            translateScaled(graphics, this.offsetX, this.offsetY);
            // Outside the fight, states 0, 10 and 31 always copy backImage. The other states copy
            // it only when roundStarted or updateFlag is set, or in state -1. Otherwise the screen
            // keeps whatever was drawn last.
            if (this.gameState != 1 && this.gameState != 2) {
                if (this.gameState != 0 && this.gameState != 10 && this.gameState != 31) {
                    if (this.roundStarted == 0 && this.updateFlag == 0) {
                        if (this.gameState == -1) {
                            drawScaledImage(graphics, backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        drawScaledImage(graphics, backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    drawScaledImage(graphics, backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.roundStarted != 0 || this.specialFlash != 0) {
                if (this.cyclePhase == 0 || this.updateFlag == 1) {
                    // While a special punch is hitting, with specialActive and enemyHurtTimer both
                    // set, the whole field flashes red instead of showing the background.
                    if (this.specialActive != 0 && this.enemyHurtTimer != 0) {
                        backGraphics.setColor(0xff0000);
                        fillScaled(backGraphics, 0, 0, screenWidth, screenHeight);
                    } else {
                        drawScaledImage(backGraphics, allImages[16 + this.backgroundIndex], this.spr_ofs, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                drawPlayfield(backGraphics);
                drawScaledImage(graphics, backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Pause box: two text lines plus 8 units of padding, centred vertically, with a
                // one-unit white border. The chosen line is wrapped in "> " and " <".
                if (this.paused) {
                    Font fnt = graphics.getFont();
                    int boxH = fontHeight(fnt);
                    // The box is two font heights plus 8 units tall and is centred on the logical
                    // screen height. With screenHeight 156 and a font 12 units high, textY = (156
                    // - 24 - 8) / 2 = 62.
                    int textY = (screenHeight - 2 * boxH - 8) / 2;

                    // Draw a border
                    graphics.setColor(0xffffff);
                    fillScaled(graphics, 0, textY, 120, 2 * boxH + 8);
                    graphics.setColor(0x000000);
                    fillScaled(graphics, 1, textY + 1, 118, 2 * boxH + 8 - 2);
                    graphics.setColor(0xffffff);

                    drawScaledString(graphics, (this.menuOnContinue ? "> " : "") + texts.get("strings.continue") + (this.menuOnContinue ? " <" : ""), 60, textY + 4 + fnt.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER);
                    drawScaledString(graphics, (!this.menuOnContinue ? "> " : "") + texts.get("strings.title") + (!this.menuOnContinue ? " <" : ""), 60, textY + 4 + fontHeight(fnt) + fnt.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER);
                }
            }
            translateScaled(graphics, -this.offsetX, -this.offsetY);
            currentLabel = "";
            try {
                switch (this.gameState) {
                    // Title: shows the label of the selected menu item.
                    case 0:
                        graphics.setColor(0xffffff);
                        if (this.selectedMenu == 0) {
                            if (this.loadingScreen) {
                                try {
                                    currentLabel = texts.get("strings.wait");
                                } catch (Exception ex) {
                                }
                            } else {
                                currentLabel = texts.get("menu.start");
                            }
                        }
                        if (this.selectedMenu == 1) {
                            if (this.soundOption == 0) {
                                currentLabel = texts.get("menu.soundbgm");
                            } else {
                                currentLabel = texts.get("menu.soundoff");
                            }
                        }
                        if (this.selectedMenu == 2) {
                            currentLabel = texts.get("menu.help");
                        }
                        if (this.selectedMenu == 3) {
                            currentLabel = texts.get("menu.about");
                        }
                        if (this.selectedMenu == 4) {
                            currentLabel = texts.get("menu.quit");
                        }
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 140, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    // Text for the all clear screen, drawn over the picture that run puts into the
                    // back buffer in state 3.
                    case 3:
                        graphics.setColor(0xffffff);
                        currentLabel = "ALL CLEAR!!";
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 90, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xff0000);
                        currentLabel = "BONUS 5000";
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 100, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    // Each label is drawn four times, one unit off in each direction, and then
                    // once in the middle in another colour to give an outline. The round line
                    // turns blue while blinkOn is set.
                    case 4:
                        graphics.setColor(SoftKeyCanvas.rgb(255, 255, 255));
                        currentLabel = texts.get("strings.fight") + " " + this.stageNumber;
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 41, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 39, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 + 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xff0000);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(SoftKeyCanvas.rgb(255, 255, 255));
                        currentLabel = "ROUND - " + this.roundNumber;
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 71, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 69, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 + 1, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        if (!this.blinkOn) {
                            graphics.setColor(0xffffff);

                        } else {
                            graphics.setColor(0xff);
                        }
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    // The bonus is shown as stageNumber followed by "000". For single-digit stages
                    // this matches the 1000 * stageNumber that run adds when the screen ends; for
                    // example "3000" at stage 3.
                    case 5:
                        graphics.setColor(128);
                        currentLabel = "STAGE  CLEAR";
                        graphics.setColor(0xff00ff);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 31, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 30, Graphics.BOTTOM | Graphics.HCENTER);
                        currentLabel = "CLEAR  BONUS";
                        graphics.setColor(0xff00ff);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 71, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xff00ff);
                        drawScaledString(graphics, "" + this.stageNumber + "000", screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, "" + this.stageNumber + "000", screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        break;
                    // The game over text shows only from the second frame of state 6, after run
                    // has set roundStarted.
                    case 6:
                        try {
                            if (this.roundStarted != 0) {
                                graphics.setColor(0x8080);
                                currentLabel = " " + texts.get("strings.gameover") + " ";
                                drawScaledString(graphics, currentLabel, (screenWidth - stringWidth(this.textFont, currentLabel)) / 2 - this.centerOffset, 71, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.setColor(0xffff);
                                drawScaledString(graphics, currentLabel, (screenWidth - stringWidth(this.textFont, currentLabel)) / 2 - this.centerOffset, 70, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        } catch (Exception ex) {
                            System.out.println("case 6:");
                            ex.printStackTrace();
                        }
                        break;
                    // paint itself moves a new game from state 8 to state 7. run's state 8 setup
                    // therefore lasts one frame, and state 7's 25-frame countdown follows.
                    case 8:
                        this.gameState = 7;
                        graphics.setColor(0xffffff);
                        currentLabel = texts.get("strings.try");
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 125, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 21: {
                        graphics.setColor(0xffffff);
                        Font oldFont = graphics.getFont();
                        Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        graphics.setFont(smallFont);
                        drawScaledString(graphics, "", screenWidth / 2, 60 - fontHeight(smallFont) + smallFont.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER);
                        graphics.setFont(oldFont);
                        break;
                    }
                    // The first help line is drawn in cyan and the others in white, 15 units
                    // apart.
                    case 50: { // help screen
                        graphics.setColor(65535);
                        String[] helpText = texts.getLines("help");
                        for (int k = 0; k < helpText.length; k++) {
                            drawScaledString(graphics, helpText[k], 60, (k + 1) * 15, Graphics.BOTTOM | Graphics.HCENTER);
                            if (k == 0) {
                                graphics.setColor(0xffffff);
                            }
                        }
                        break;
                    }
                    case 60: {
                        graphics.setColor(0xffffff);
                        Font oldFont = graphics.getFont();
                        Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        graphics.setFont(smallFont);
                        drawScaledString(graphics, "", 60, 60 - 2 * fontHeight(smallFont) + smallFont.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER);
                        drawScaledString(graphics, "", 60, 60 + smallFont.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER);
                        graphics.setFont(oldFont);
                        break;
                    }
                    case 70:
                        try {
                            graphics.setColor(0xffffff);
                            int h = fontHeight(graphics.getFont());
                            int yPos = 13;
                            drawScaledString(graphics, texts.getLine("about", 0), 60, yPos, Graphics.BASELINE | Graphics.HCENTER);
                            drawScaledString(graphics, texts.getLine("about", 1), 60, yPos + h, Graphics.BASELINE | Graphics.HCENTER);
                            yPos += 10;
                            drawScaledString(graphics, texts.getLine("about", 2), 60, yPos + h * 2, Graphics.BASELINE | Graphics.HCENTER);
                            drawScaledString(graphics, texts.getLine("about", 3), 60, yPos + h * 3, Graphics.BASELINE | Graphics.HCENTER);
                            drawScaledString(graphics, texts.getLine("about", 4), 60, yPos + h * 4, Graphics.BASELINE | Graphics.HCENTER);
                            drawScaledString(graphics, texts.getLine("about", 5), 60, yPos + h * 5, Graphics.BASELINE | Graphics.HCENTER);
                        } catch (Exception ex) {
                            System.out.println(" case 70:");
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception exception) {
                System.out.println("in switch");
                exception.printStackTrace();
            }
            // One round won draws a V at the left and one round lost draws a V at the right. Each
            // is drawn twice, one unit apart, for a red shadow.
            try {
                if (this.gameState == 1 || this.gameState == 2) {
                    if (this.winCount == 1) {
                        currentLabel = "V";
                        graphics.setColor(0xff0000);
                        drawScaledString(graphics, currentLabel, this.spr_ofs + 5, 50, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, currentLabel, this.spr_ofs + 4, 50, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (this.loseCount == 1) {
                        currentLabel = "V";
                        graphics.setColor(0xff0000);
                        drawScaledString(graphics, currentLabel, this.spr_ofs + 120 + 3, 50, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, currentLabel, this.spr_ofs + 120 + 2, 50, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                // paint, not run, counts stateTimer down while the FIGHT banner shows, starting
                // from the 8 set by state 4. Until it reaches 0, run keeps punches, enemy attacks
                // and the clock stopped.
                if (this.gameState == 1 && this.stateTimer != 0) {
                    this.stateTimer--;
                    graphics.setColor(0xffff00);
                    currentLabel = texts.get("strings.fight2");
                    drawScaledString(graphics, currentLabel, screenWidth / 2, 41, Graphics.BOTTOM | Graphics.HCENTER);
                    drawScaledString(graphics, currentLabel, screenWidth / 2, 39, Graphics.BOTTOM | Graphics.HCENTER);
                    drawScaledString(graphics, currentLabel, screenWidth / 2 + 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                    drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0);
                    drawScaledString(graphics, currentLabel, screenWidth / 2, 40, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // Forces full playfield redraws during the round end. The banner appears once
                // stateTimer falls below 22, and after a win the bonus lines appear at 18 and
                // below.
                if (this.gameState == 2) {
                    this.updateFlag = 1;
                    if (this.stateTimer < 22) {
                        graphics.setColor(0xff0000);
                        currentLabel = "R O U N D  C L E A R";
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 41, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 39, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 + 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xffffff);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 40, Graphics.BOTTOM | Graphics.HCENTER);
                        if (this.roundResult == 1) {
                            currentLabel = "Y O U   W I N ";
                        } else {
                            currentLabel = "Y O U   L O S E ";
                        }
                        graphics.setColor(0);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 71, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 69, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 - 1, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        drawScaledString(graphics, currentLabel, screenWidth / 2 + 1, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.setColor(0xffff00);
                        drawScaledString(graphics, currentLabel, screenWidth / 2, 70, Graphics.BOTTOM | Graphics.HCENTER);
                        if (this.roundResult == 1 && this.stateTimer <= 18) {
                            currentLabel = " V I T A L";
                            graphics.setColor(0xff00ff);
                            drawScaledString(graphics, currentLabel, 5, 91, Graphics.BOTTOM | Graphics.LEFT);
                            graphics.setColor(0xffffff);
                            drawScaledString(graphics, currentLabel, 4, 90, Graphics.BOTTOM | Graphics.LEFT);
                            // Vitality 70 shows 700, and a full 100 shows 2000. These are the
                            // amounts run adds to the score when state 2 ends.
                            this.scratchNumber = this.playerVitality * 10;
                            if (this.playerVitality == 100) {
                                this.scratchNumber = 2000;
                            }
                            String vitalBonus = "" + this.scratchNumber;
                            graphics.setColor(0xff00ff);
                            drawScaledString(graphics, vitalBonus, this.spr_ofs + 110 - graphics.getFont().stringWidth(vitalBonus) + 1, 90, Graphics.BOTTOM | Graphics.LEFT);
                            graphics.setColor(0xffffff);
                            drawScaledString(graphics, vitalBonus, this.spr_ofs + 110 - graphics.getFont().stringWidth(vitalBonus), 89, Graphics.BOTTOM | Graphics.LEFT);
                            currentLabel = " T I M E";
                            graphics.setColor(0xff00ff);
                            drawScaledString(graphics, currentLabel, 5, 111, Graphics.BOTTOM | Graphics.LEFT);
                            graphics.setColor(0xffffff);
                            drawScaledString(graphics, currentLabel, 4, 110, Graphics.BOTTOM | Graphics.LEFT);
                            // The time bonus drops the last digit of the clock; for example, 537
                            // shows (537 / 10) * 10 = 530.
                            this.scratchNumber = (this.timeLimit / 10) * 10;
                            String timeBonus = "" + this.scratchNumber;
                            graphics.setColor(0xff00ff);
                            drawScaledString(graphics, timeBonus, this.spr_ofs + 110 - graphics.getFont().stringWidth(timeBonus) + 1, 110, Graphics.BOTTOM | Graphics.LEFT);
                            graphics.setColor(0xffffff);
                            drawScaledString(graphics, timeBonus, this.spr_ofs + 110 - graphics.getFont().stringWidth(timeBonus), 109, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                }

            } catch (Exception ex) {
                System.out.println("Exception in paint() last block");
                ex.printStackTrace();
            }
            paintBar(graphics);
        } catch (Exception ex) {
            System.out.println("Exception in paint()");
            ex.printStackTrace();
        }

    }

    // Game loop
    public void run() {
        try {
            this.loadingScreen = true;
            Random localRandom = new Random();
            Graphics g0 = this.backGraphics;
            this.loadingComplete = 0;
            if (this.loopFlag) {
            }
            // Both values use the same one-int record format. A missing or unreadable store gives
            // 0, which for the sound option means sound on.
            this.hiScore = loadScore("data");
            this.soundOption = loadScore("soundoption");
            g0.setColor(0);
            fillScaled(g0, 0, 0, screenWidth, screenHeight + 1);
            this.paintLocked = false;
            repaint();
            serviceRepaints();
            this.paintLocked = true;
            this.gameState = 0;
            this.centerOffset = (screenWidth - 120) / 2;
            if (this.centerOffset < 0) {
                this.centerOffset = 0;
            }
            Runtime.getRuntime();
            int imageSlot = 0;
            DataInputStream dataIS = null;
            try {
                // /png.dat starts with a count byte, followed by each entry as a two-byte size and
                // that many bytes of PNG data. loadCommonImages and loadPngImages read the same
                // layout through their own streams.
                dataIS = new DataInputStream(this.getClass().getResourceAsStream("/png.dat"));
                byte count = dataIS.readByte();
                g0.setColor(0);
                fillScaled(g0, 0, 0, screenWidth, screenHeight + 1);
                g0.setColor(0xffffff);
                int step = 0;
                boolean loading = true;
                // Load resources step by step while drawing a progress bar
                while (loading) {
                    if (step == 0) {
                        try {
                            this.texts = new TextTable(midlet, "/text.txt");
                        } catch (Exception ex) {
                            System.out.println("Error reading: /text.txt");
                        }
                    }
                    if (step == 1) {
                        this.loadEnemyImages();
                    }
                    if (step == 2) {
                        this.attackSound = this.createSound(this.attackData, 1);
                    }
                    if (step == 3) {
                        this.loadCommonImages();
                        this.hurtSound = this.createSound(this.hurtData, 1);
                    }
                    if (step == 4) {
                        this.loadPngImages();
                    }
                    if (step == 5) {
                        this.hitSound = this.createSound(this.hitData, 1);
                    }
                    if (step == 6) {
                        this.loadFxImages();
                    }
                    if (step == 7) {
                        this.victorySound = this.createSound(this.victoryData, 1);
                        if (this.victorySound != null) {
                            this.victorySound.setSoundListener(this);
                        }
                    }
                    if (step == 8) {
                        // Entries 3 to 14 go to allImages[39..50], at slot entry + 36; the other
                        // entries are skipped by their size. This stream was opened before the
                        // loop and has only had its count byte read, so the walk starts at entry
                        // 0.
                        for (int imageIndex = 0; imageIndex < count; imageIndex++) {
                            short imageSize = dataIS.readShort();
                            if (imageIndex > 2 && imageIndex < 15) {
                                byte[] tmpData = new byte[imageSize];
                                dataIS.readFully(tmpData, 0, imageSize);
                                this.allImages[imageSlot + 36] = Image.createImage(tmpData, 0, imageSize);
                            } else {
                                dataIS.skip(imageSize);
                            }
                            imageSlot++;
                        }
                        System.gc();
                    }
                    g0.setColor(0xffffff);
                    // The bar uses raw pixels rather than the scaled helpers. Its x position and
                    // each segment are a twelfth of the screen width; on a 176-pixel screen each
                    // step adds 14, up to 9 segments or 126.
                    g0.drawRect(this.getWidth() / 12, 79, this.getWidth() / 12 * 9, 11);
                    g0.setColor(0xffff00);
                    if (step < 9) {
                        g0.fillRect(this.getWidth() / 12, 80, this.getWidth() / 12 * (step + 1), 10);
                    } else {
                        g0.fillRect(this.getWidth() / 12, 80, this.getWidth() / 12 * 9, 10);
                    }
                    this.paintLocked = false;
                    repaint();
                    serviceRepaints();
                    this.paintLocked = true;
                    step++;
                    if (step == 10) {
                        loading = false;
                    }
                }
            } catch (Exception ex) {
                System.out.println("loading error");
            } finally {
                try {
                    dataIS.close();
                } catch (Exception ex) {
                }
            }
            System.gc();
            try {
                // First mapping of effect and arm images. loadStageImages replaces it before every
                // stage's fights.
                this.effectImages[0] = this.allImages[57];
                this.effectImages[1] = this.allImages[58];
                this.effectImages[3] = this.allImages[59];
                this.effectImages[4] = this.allImages[60];

                this.armImages[0] = this.allImages[56];
                this.armImages[1] = this.allImages[51];
                this.armImages[2] = this.allImages[54];
                this.armImages[3] = this.allImages[55];
                this.armImages[4] = this.allImages[52];
                this.armImages[5] = this.allImages[53];
            } catch (Exception ex) {
                System.out.println("Error eff || pnc copy");
                ex.printStackTrace();
            }
            System.gc();
            setSoftLabel(this.texts.get("softkeys.ok"));
            this.loadingComplete = 1;
            this.cyclePhase = 0;
            this.loadingScreen = false;
            this.paintLocked = true;

            // main game loop
            while (!this.quitting) {
                try {
                    // While paused, the thread spins on Thread.yield and no frame logic runs. The
                    // first pass repaints because keyPressed reset pauseFrames to 0; later passes
                    // repaint every 1000 passes.
                    while (this.paused) {
                        if (this.pauseFrames % 1000 == 0) {
                            this.paintLocked = false;
                            repaint();
                            serviceRepaints();
                            this.paintLocked = true;
                        }
                        this.pauseFrames++;
                        Thread.yield();
                    }

                    try {
                        // The 30 ms sleep together with the 50 ms check keeps processed frames at
                        // least 50 ms apart. A skipped pass jumps over the repaint and the key
                        // reset, so a key pressed in between waits for the next processed frame.
                        Thread.sleep(30L);
                    } catch (Exception ex) {
                        System.out.println("Error while sleeping..");
                        ex.printStackTrace();
                    }
                    if (System.currentTimeMillis() - lastFrameTime < 50L) {
                        continue;
                    }
                    lastFrameTime = System.currentTimeMillis();

                    this.updateFlag = 0;

                    // main game state switch
                    switch (this.gameState) {

                        // Title screen, redrawn every frame once loading is done. It draws a grey
                        // fill, the title image, the picture in allImages[50], the high score
                        // digits and a black strip along the bottom.
                        case 0:
                            if (this.loadingComplete != 0) {
                                if (this.titleReady == 0) {
                                    try {
                                        this.effectImages[5] = this.fxImages[5];
                                        this.effectImages[6] = this.fxImages[6];
                                    } catch (Exception ex) {
                                        System.out.println("Error while fx copy");
                                        ex.printStackTrace();
                                    }
                                    this.titleReady = 1;
                                    this.gameRunning = true;
                                }
                                g0.setColor(0x8c8c8c);
                                fillScaled(g0, 0, 0, screenWidth, screenHeight + 1);

                                drawScaledImage(g0, this.effectImages[6], this.spr_ofs, 2, Graphics.TOP | Graphics.LEFT);
                                drawScaledImage(g0, this.allImages[50], this.spr_ofs + 32, 76, Graphics.TOP | Graphics.LEFT);
                                this.scratchNumber = this.hiScore;
                                this.digitPos = 1;
                                // Draws digits from right to left, 8 units apart and at most six.
                                // For example, 1234 draws 4 at x offset 77, 3 at 69, 2 at 61 and 1
                                // at 53. A value of 0 still draws a single 0, because the zero
                                // test comes after each draw.
                                while (this.digitPos <= 6) {
                                    drawScaledImage(g0, this.allImages[(this.scratchNumber % 10) + 39], this.spr_ofs + 85 - this.digitPos * 8, 90, Graphics.TOP | Graphics.LEFT);
                                    this.scratchNumber /= 10;
                                    if (this.scratchNumber == 0) {
                                        break;
                                    }
                                    this.digitPos++;
                                }

                                // Stops any sound still playing, on every title frame.
                                pauseGame();
                                g0.setColor(0);
                                fillScaled(g0, 0, 99, 120, 21);
                            }
                            break;

                        case 1:
                            if (!this.paused) {
                                setSoftLabel(this.texts.get("softkeys.pause"));
                            }
                            if (this.stateTimer == 1 && this.soundOption != 2) {
                            }
                            // The special's flash freezes all fight logic for its 5 frames. The
                            // punch set up with it only starts moving once the flash is over.
                            if (this.specialFlash > 0) {
                                this.specialFlash--;
                                this.updateFlag = 1;
                                break;
                            }
                            // attack keys start an arm punch or the special move
                            if (this.attackKey != 0 && this.stateTimer + this.leftArmState + this.rightArmState + this.hurtTimer == 0 && this.rightArmY >= 79 && this.leftArmY >= 79) {
                                if (this.attackKey == Canvas.KEY_NUM1) {
                                    this.leftArmState = 1;
                                }
                                if (this.attackKey == Canvas.KEY_NUM3) {
                                    this.rightArmState = 1;
                                }
                                // Key 2 needs a full gauge of 50. It empties the gauge and throws
                                // the right fist as the special punch.
                                if (this.attackKey == Canvas.KEY_NUM2 && this.playerGauge >= 50) {
                                    this.specialActive = 1;
                                    this.updateFlag = 1;
                                    this.specialFlash = 5;
                                    this.roundStarted = 1;
                                    this.playerGauge = 0;
                                    this.rightArmState = 1;
                                }
                            }
                            // guard keys
                            if (this.leftArmState + this.rightArmState + this.hurtTimer == 0) {
                                if (this.guardKey == Canvas.KEY_NUM4 && this.leftArmState == 0) {
                                    this.playerStance = 0;
                                    this.guardTimer = 4;
                                    this.leftArmState = 4;
                                    this.rightArmState = 6;
                                }
                                if (this.guardKey == Canvas.KEY_NUM6 && this.rightArmState == 0) {
                                    this.playerStance = 1;
                                    this.guardTimer = 4;
                                    this.leftArmState = 6;
                                    this.rightArmState = 4;
                                }
                                if (this.guardKey == Canvas.KEY_NUM5 && this.rightArmState + this.leftArmState == 0) {
                                    this.playerStance = 2;
                                    this.guardTimer = 4;
                                    this.leftArmState = 10;
                                    this.rightArmState = 10;
                                }
                            }
                            if (this.specialFlash == 0) {
                                this.cyclePhase++;
                                if (this.cyclePhase > 2) {
                                    this.cyclePhase = 0;
                                }
                                // First frame of each round. Everything the round changes goes
                                // back to its start value, including the clock at 999 frames,
                                // which at 50 ms or more per frame is at least about 50 seconds.
                                if (this.roundStarted == 0) {
                                    this.roundStarted = 1;
                                    this.swayOffset = 0;
                                    this.swayStep = 1;
                                    this.bouncePhase = 0;
                                    this.bounceStep = 1;
                                    this.leftArmX = 10;
                                    this.rightArmX = 80;
                                    this.leftArmY = 80;
                                    this.rightArmY = 80;
                                    this.specialActive = 0;
                                    this.enemyHeavy = 0;
                                    this.enemyAttack = 0;
                                    this.playerVitality = 100;
                                    this.enemyVitality = 100;
                                    this.rightArmState = 0;
                                    this.leftArmState = 0;
                                    this.guardSide = 0;
                                    this.enemyGuard = 0;
                                    this.playerAttack = 0;
                                    this.enemyHitSide = 0;
                                    this.hurtTimer = 0;
                                    this.enemyHurtTimer = 0;
                                    this.enemyIdleTimer = 0;
                                    this.enemyStunTimer = 0;
                                    this.enemyWindup = 0;
                                    this.timeLimit = 999;
                                    this.sparkTimer = 0;
                                    this.guardTimer = 0;
                                    this.enemyX = 30;
                                    this.enemyY = 40;
                                }
                                if (this.leftArmState != 0) {
                                    switch (this.leftArmState) {
                                        // Left punch from rest: y falls by 38 per frame, from 80
                                        // to 42 and then to 4, which is clamped to 35, so the fist
                                        // reaches the top in two frames. Case 2 brings it back by
                                        // 22 per frame, to 57, 79 and then 80, in three frames.
                                        case 1:
                                            if (this.leftArmX != 40) {
                                                if (this.leftArmX > 40) {
                                                    this.leftArmX -= 10;
                                                    if (this.leftArmX <= 40) {
                                                        this.leftArmX = 40;
                                                    }
                                                } else {
                                                    this.leftArmX += 10;
                                                    if (this.leftArmX >= 40) {
                                                        this.leftArmX = 40;
                                                    }
                                                }
                                            }
                                            this.leftArmY -= 38;
                                            if (this.leftArmY <= 35) {
                                                this.leftArmY = 35;
                                                this.leftArmState = 2;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 2:
                                            if (this.leftArmX != 10) {
                                                if (this.leftArmX > 10) {
                                                    this.leftArmX -= 10;
                                                    if (this.leftArmX <= 10) {
                                                        this.leftArmX = 10;
                                                    }
                                                } else {
                                                    this.leftArmX += 10;
                                                    if (this.leftArmX >= 10) {
                                                        this.leftArmX = 10;
                                                    }
                                                }
                                            }
                                            this.leftArmY += 22;
                                            if (this.leftArmY >= 80) {
                                                this.leftArmY = 80;
                                                this.leftArmState = 0;
                                                this.moveDone = 0;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        // Knock-back after a block: the fist drops by 5 and moves
                                        // out by 2 per frame until x is 2 or less. x is then
                                        // pinned at 5 and the fist returns through case 2.
                                        case 3:
                                            this.leftArmY += 5;
                                            if (this.leftArmX != 5) {
                                                this.leftArmX -= 2;
                                                if (this.leftArmX <= 2) {
                                                    this.leftArmX = 5;
                                                    this.leftArmState = 2;
                                                }
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        // Keeps this arm still until the other arm has swung
                                        // across to x 25 or less, then counts the guard down in
                                        // case 5.
                                        case 4:
                                            this.leftArmX = 10;
                                            if (this.rightArmX <= 25) {
                                                this.leftArmState = 5;
                                            }
                                            break;
                                        case 5:
                                            this.guardTimer--;
                                            if (this.guardTimer <= 0) {
                                                this.leftArmState = 0;
                                            }
                                            break;
                                        // Swings this arm across by 30 per frame, from 10 to 40 to
                                        // 70. It then holds in case 7 until guardTimer runs out,
                                        // after which it swings back by 30 per frame to 10.
                                        case 6:
                                            this.leftArmX += 30;
                                            if (this.leftArmX >= 70) {
                                                this.leftArmX = 70;
                                                this.leftArmState = 7;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 7:
                                            if (this.guardTimer <= 0) {
                                                this.leftArmX -= 30;
                                                if (this.leftArmX <= 10) {
                                                    this.leftArmX = 10;
                                                    this.leftArmState = 0;
                                                }
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        // Key 5 stance: the left arm moves in to 35, then counts
                                        // the guard down in case 11. When the guard ends, the
                                        // stance goes back to 0 and case 7 swings the arm home.
                                        case 10:
                                            this.leftArmX += 30;
                                            if (this.leftArmX >= 35) {
                                                this.leftArmX = 35;
                                                this.leftArmState = 11;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 11:
                                            this.guardTimer--;
                                            if (this.guardTimer <= 0) {
                                                this.leftArmState = 7;
                                                this.playerStance = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (this.rightArmState != 0) {
                                    switch (this.rightArmState) {
                                        // Right punch: y falls by 42, from 80 to 38 and then to
                                        // 35, so it is at striking height from its first frame.
                                        // Reaching the top also ends specialActive, one frame
                                        // after a special first strikes.
                                        case 1:
                                            if (this.rightArmX != 50) {
                                                if (this.rightArmX > 50) {
                                                    this.rightArmX -= 10;
                                                    if (this.rightArmX <= 50) {
                                                        this.rightArmX = 50;
                                                    }
                                                } else {
                                                    this.rightArmX += 10;
                                                    if (this.rightArmX >= 50) {
                                                        this.rightArmX = 50;
                                                    }
                                                }
                                            }
                                            this.rightArmY -= 42;
                                            if (this.rightArmY <= 35) {
                                                this.rightArmY = 35;
                                                this.rightArmState = 2;
                                                this.specialActive = 0;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 2:
                                            if (this.rightArmX != 80) {
                                                if (this.rightArmX > 80) {
                                                    this.rightArmX -= 10;
                                                    if (this.rightArmX <= 80) {
                                                        this.rightArmX = 80;
                                                    }
                                                } else {
                                                    this.rightArmX += 10;
                                                    if (this.rightArmX >= 80) {
                                                        this.rightArmX = 80;
                                                    }
                                                }
                                            }
                                            // Returns by 15 per frame: 50, 65, then 80.
                                            this.rightArmY += 15;
                                            if (this.rightArmY >= 80) {
                                                this.rightArmY = 80;
                                                this.rightArmState = 0;
                                                this.moveDone = 0;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 3:
                                            this.rightArmY += 5;
                                            if (this.rightArmX != 95) {
                                                this.rightArmX += 5;
                                                if (this.rightArmX >= 95) {
                                                    this.rightArmX = 95;
                                                    this.rightArmState = 2;
                                                }
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 4:
                                            this.rightArmX = 80;
                                            if (this.leftArmX >= 70) {
                                                this.rightArmState = 5;
                                            }
                                            break;
                                        case 5:
                                            this.guardTimer--;
                                            if (this.guardTimer <= 0) {
                                                this.rightArmState = 0;
                                            }
                                            break;
                                        case 6:
                                            this.rightArmX -= 30;
                                            if (this.rightArmX <= 20) {
                                                this.rightArmX = 20;
                                                this.rightArmState = 7;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 7:
                                            if (this.guardTimer <= 0) {
                                                this.rightArmX += 30;
                                                if (this.rightArmX >= 80) {
                                                    this.rightArmX = 80;
                                                    this.rightArmState = 0;
                                                }
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        case 10:
                                            this.rightArmX -= 30;
                                            if (this.rightArmX <= 55) {
                                                this.rightArmX = 55;
                                                this.rightArmState = 11;
                                            }
                                            this.updateFlag = 1;
                                            break;
                                        // The right arm waits at 55 until the left arm leaves the
                                        // stance, then swings back with it through case 7.
                                        case 11:
                                            if (this.leftArmState == 7) {
                                                this.rightArmState = 7;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The idle sway only runs while both arms rest. Any arm movement
                                // snaps it back to 0.
                                if (this.leftArmState + this.rightArmState == 0) {
                                    this.swayOffset += this.swayStep;
                                    if (this.swayOffset > 4) {
                                        this.swayStep = -1;
                                    }
                                    if (this.swayOffset < -4) {
                                        this.swayStep = 1;
                                    }
                                } else {
                                    this.swayOffset = 0;
                                }

                                this.bouncePhase += this.bounceStep;
                                if (this.bouncePhase > 6) {
                                    this.bounceStep = -1;
                                }
                                if (this.bouncePhase < -6) {
                                    this.bounceStep = 1;
                                }
                                // A fist at y 45 or less counts as striking, and with both fists
                                // up the right one wins. No fist strikes while the enemy's block
                                // reaction runs.
                                this.playerAttack = 0;
                                if (this.leftArmState + this.rightArmState != 0 && this.enemyBlockTimer == 0) {
                                    if (this.leftArmY <= 45) {
                                        this.playerAttack = 1;
                                    }
                                    if (this.rightArmY <= 45) {
                                        this.playerAttack = 2;
                                    }
                                }
                                this.guardSide = 0;
                                if (this.guardTimer > 0 && this.playerStance == 0) {
                                    this.guardSide = 1;
                                }
                                if (this.guardTimer > 0 && this.playerStance == 1) {
                                    this.guardSide = 2;
                                }
                                // enemy decides on a new attack
                                if (this.enemyIdleTimer <= 0) {
                                    if (this.enemyBlockTimer + this.enemyAttack + this.stateTimer == 0) {
                                        this.enemyWindup = 0;
                                        this.roll = localRandom.nextInt() % 4;
                                        if (this.roll < 0) {
                                            this.roll = -this.roll;
                                        }
                                        if (this.roll == 0) {
                                            this.enemyHeavy = 0;
                                            if (this.curPoseSet != 2 && this.enemyGauge >= 50) {
                                                this.enemyGauge = 0;
                                                this.enemyHeavy = 1;
                                                this.enemyAttack = 2;
                                            } else {
                                                this.roll = localRandom.nextInt() % 2;
                                                if (this.roll == 0) {
                                                    this.enemyAttack = 1;
                                                } else {
                                                    this.enemyAttack = 2;
                                                }
                                            }
                                        }
                                        this.roll = localRandom.nextInt() % 4;
                                        if (this.roll < 0) {
                                            this.roll = -this.roll;
                                        }
                                        // cooldownTable holds four entries per stage. At
                                        // stageNumber 3 the wait is one of entries 12 to 15, that
                                        // is 4, 5, 5 or 4 frames.
                                        this.enemyIdleTimer = this.cooldownTable[this.stageNumber * 4 + this.roll];
                                    }
                                } else {
                                    this.enemyIdleTimer--;
                                }
                                if (this.enemyStunTimer > 0) {
                                    this.enemyStunTimer--;
                                }
                                if (this.enemyBlockTimer <= 0) {
                                    this.enemyGuard = 0;
                                } else {
                                    this.enemyBlockTimer--;
                                }
                                // enemy may block the player's punch and counter
                                if (this.enemyHurtTimer + this.specialActive + this.enemyBlockTimer + this.enemyAttack + this.enemyStunTimer == 0 && this.playerAttack != 0) {
                                    this.roll = localRandom.nextInt() % this.blockSuccessTable[this.stageNumber];
                                    if (this.roll < 0) {
                                        this.roll = -this.roll;
                                    }
                                    if (this.roll != 0 && localRandom.nextInt() % this.blockSuccessTable[this.stageNumber] == 0) {
                                        this.roll = 0;
                                    }
                                    if (this.roll == 0) {
                                        // A blocked fist is knocked back through arm state 3, the
                                        // player's gauge gains 1 and the enemy's block reaction
                                        // runs for 4 frames. attackSound plays at the end of this
                                        // branch, whether or not the enemy counters.
                                        this.enemyGuard = this.playerAttack;
                                        this.updateFlag = 1;
                                        if (this.playerAttack == 1) {
                                            this.leftArmState = 3;
                                            this.attackX = this.leftArmX + 10;
                                            this.attackY = this.leftArmY;
                                            this.effectX = this.leftArmX;
                                            this.effectY = this.leftArmY;
                                        } else {
                                            this.rightArmState = 3;
                                            this.attackX = this.rightArmX - 10;
                                            this.attackY = this.rightArmY;
                                            this.effectX = this.rightArmX - 10;
                                            this.effectY = this.rightArmY;
                                        }
                                        this.sparkX = this.effectX;
                                        this.sparkY = this.effectY;
                                        this.playerAttack = 0;
                                        this.playerGauge++;
                                        this.enemyBlockTimer = 4;
                                        // Counter after a block: the same two-draw test, with
                                        // counterChanceTable for the first draw. On success the
                                        // enemy skips its rise and goes straight to a 2 frame hold
                                        // in phase 1.
                                        this.roll = localRandom.nextInt() % this.counterChanceTable[this.stageNumber];
                                        if (this.roll != 0 && localRandom.nextInt() % this.blockSuccessTable[this.stageNumber] == 0) {
                                            this.roll = 0;
                                        }
                                        if (this.roll == 0) {
                                            // This draw is not made positive, so both -1 and 1
                                            // pick side 2, and 0 picks side 1.
                                            this.roll = localRandom.nextInt() % 2;
                                            this.enemyHeavy = 0;
                                            this.enemyAttackPhase = 1;
                                            this.enemyHoldTimer = 2;
                                            if (this.roll == 0) {
                                                this.enemyAttack = 1;
                                            } else {
                                                this.enemyAttack = 2;
                                            }
                                        }
                                        playSound(this.attackSound, 1);
                                    }
                                }
                                // enemyHitSide is 0 except on the one frame an attack reaches the
                                // player. The attack advances only while the enemy is neither hit
                                // nor blocking.
                                this.enemyHitSide = 0;
                                if (this.enemyAttack != 0 && this.enemyHurtTimer + this.enemyBlockTimer == 0) {
                                    switch (this.enemyAttackPhase) {
                                        // The enemy rises 10 per frame from 40, so it reaches 30
                                        // and enters phase 1 after one frame. The hold length is
                                        // reloaded from windupHoldTable on every rising frame.
                                        case 0:
                                            this.enemyWindup = 1;
                                            this.enemyHoldTimer = this.windupHoldTable[this.stageNumber];
                                            this.enemyY -= 10;
                                            if (this.enemyAttack == 1) {
                                                this.enemyX += 7;
                                            } else {
                                                this.enemyX -= 7;
                                            }
                                            if (this.enemyY <= 30) {
                                                this.enemyAttackPhase = 1;
                                            }
                                            break;
                                        case 1:
                                            // When the hold ends, a heavy attack by enemy type 0
                                            // first jumps back to 40 and clears its windup flag,
                                            // so its drop starts from 40 instead of 30. Either way
                                            // the drop takes two frames of 16 and is clamped at
                                            // 60.
                                            if (this.enemyHoldTimer > 0) {
                                                this.enemyHoldTimer--;
                                                if (this.enemyHoldTimer == 0 && this.enemyHeavy != 0 && this.curPoseSet == 0) {
                                                    this.enemyY = 40;
                                                    this.enemyWindup = 0;
                                                }
                                                break;
                                            }
                                            this.enemyWindup = 0;
                                            this.enemyY += 16;
                                            if (this.enemyY >= 60) {
                                                this.enemyY = 60;
                                                this.enemyHitDone = 0;
                                                this.enemyAttackPhase = 2;
                                            }
                                            break;
                                        case 2:
                                            // The hit is reported only once, with side 1 attacks
                                            // striking side 2 and the reverse. A heavy attack then
                                            // rises by 8 per frame to 20, five frames from 60, and
                                            // resets. An ordinary attack drifts back by 3 per
                                            // frame, from 60 to 39 in seven frames, and resets.
                                            if (this.enemyHitDone == 0) {
                                                this.enemyHitDone = 1;
                                                if (this.enemyAttack == 1) {
                                                    this.enemyHitSide = 2;
                                                } else {
                                                    this.enemyHitSide = 1;
                                                }
                                            }
                                            if (this.enemyHeavy != 0) {
                                                this.enemyY -= 8;
                                                if (this.enemyY <= 20) {
                                                    this.enemyX = 30;
                                                    this.enemyY = 40;
                                                    this.enemyAttackPhase = 0;
                                                    this.enemyAttack = 0;
                                                }
                                                break;
                                            }
                                            this.enemyY -= 3;
                                            if (this.enemyAttack == 1) {
                                                this.enemyX -= 2;
                                            } else {
                                                this.enemyX += 2;
                                            }
                                            if (this.enemyY <= 40) {
                                                this.enemyX = 30;
                                                this.enemyAttackPhase = 0;
                                                this.enemyAttack = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // player's punch lands on the enemy
                                if (this.enemyHurtTimer <= 0) {
                                    this.enemyHurtTimer = 0;
                                    if (this.playerAttack != 0) {
                                        this.updateFlag = 1;
                                        if (this.enemyWindup == 0 || this.specialActive == 1) {
                                            this.enemyHurtTimer = 4;
                                            this.enemyAttack = 0;
                                            if (this.playerAttack != this.enemyGuard) {
                                                // Each landing hit scores 100, and the special 500.
                                                // It does 10 damage with the left fist, 7 with the
                                                // right and 26 with the special, and raises the
                                                // player's gauge by 5 and the enemy's by 2.
                                                this.score += 100;
                                                if (this.specialActive == 1) {
                                                    this.score += 400;
                                                    this.sparkTimer = 4;
                                                }
                                                this.playerGauge += 5;
                                                this.enemyGauge += 2;
                                                if (this.playerAttack == 1) {
                                                    this.enemyVitality -= 10;
                                                    this.effectX = this.leftArmX + 10;
                                                    this.effectY = this.leftArmY;
                                                } else {
                                                    if (this.specialActive != 0) {
                                                        this.enemyVitality -= 26;
                                                    } else {
                                                        this.enemyVitality -= 7;
                                                    }
                                                    this.effectX = this.rightArmX - 10;
                                                    this.effectY = this.rightArmY;
                                                }
                                                this.sparkX = this.effectX;
                                                this.sparkY = this.effectY;
                                                playSound(this.hitSound, 1);
                                            } else {
                                                this.playerGauge++;
                                                this.enemyGauge++;
                                                this.effectX = this.leftArmX + 10;
                                                this.effectY = this.leftArmY;
                                            }
                                        }
                                    }
                                } else {
                                    // When the hit ends, the enemy goes back to its rest spot and
                                    // any attack starts again from phase 0.
                                    this.enemyHurtTimer--;
                                    if (this.enemyHurtTimer == 0) {
                                        this.enemyX = 30;
                                        this.enemyY = 40;
                                        this.enemyAttackPhase = 0;
                                        this.enemyAttack = 0;
                                    }
                                }
                                // enemy's attack lands on the player
                                if (this.hurtTimer <= 0) {
                                    this.hurtTimer = 0;
                                    if (this.enemyHitSide != 0) {
                                        this.updateFlag = 1;
                                        if (this.enemyHeavy != 0) {
                                            if (this.playerStance != 2) {
                                                this.playerVitality -= 30;
                                                this.playerGauge += 5;
                                                this.enemyGauge += 2;
                                                this.hurtTimer = 8;
                                                if (this.sfxFlag) {
                                                }
                                                playSound(this.hurtSound, 1);
                                            } else {
                                                this.swayOffset = 0;
                                                this.enemyStunTimer = 5;
                                                this.playerGauge++;
                                                this.enemyGauge++;
                                                this.guardTimer = 1;
                                            }
                                        } else if (this.enemyHitSide != this.guardSide) {
                                            this.playerVitality -= 15;
                                            this.playerGauge += 2;
                                            this.enemyGauge += 5;
                                            this.hurtTimer = 8;
                                            if (this.sfxFlag) {
                                            }
                                            playSound(this.hurtSound, 1);
                                        } else {
                                            this.swayOffset = 0;
                                            this.enemyStunTimer = 5;
                                            this.playerGauge++;
                                            this.enemyGauge++;
                                            this.guardTimer = 1;
                                        }
                                    }
                                } else {
                                    this.hurtTimer--;
                                }

                                // Both gauges are capped at 50, the full width of their bars.
                                if (this.playerGauge >= 50) {
                                    this.playerGauge = 50;
                                }
                                if (this.enemyGauge >= 50) {
                                    this.enemyGauge = 50;
                                }
                                // If both vitalities reach 0 in the same frame, the enemy check
                                // runs last, so the round counts as a win.
                                if (this.playerVitality <= 0) {
                                    this.playerVitality = 0;
                                    this.gameRunning = false;
                                    this.gameState = 2;
                                    this.stateTimer = 30;
                                    this.roundResult = 2;
                                    this.updateFlag = 1;
                                    this.cyclePhase = 0;
                                }
                                if (this.enemyVitality <= 0) {
                                    this.enemyVitality = 0;
                                    this.gameRunning = false;
                                    this.gameState = 2;
                                    this.stateTimer = 25;
                                    this.roundResult = 1;
                                    this.updateFlag = 1;
                                    this.cyclePhase = 0;
                                }
                                // The clock drops one per frame only after the banner countdown is
                                // over. At 0 the player wins if their vitality is at least the
                                // enemy's, so a tie goes to the player.
                                if (this.timeLimit > 0) {
                                    if (this.stateTimer == 0) {
                                        this.timeLimit--;
                                    }
                                } else {
                                    if (this.playerVitality >= this.enemyVitality) {
                                        this.gameRunning = false;
                                        this.gameState = 2;
                                        this.stateTimer = 30;
                                        this.roundResult = 1;
                                    } else {
                                        this.gameRunning = false;
                                        this.gameState = 2;
                                        this.stateTimer = 25;
                                        this.roundResult = 2;
                                    }
                                    this.updateFlag = 1;
                                    this.cyclePhase = 0;
                                }
                                // choose the enemy pose
                                if (this.enemyBlockTimer > 0 && this.enemyHurtTimer == 0) {
                                    if (this.enemyGuard != 0) {
                                        if (this.enemyGuard != 1) {
                                            this.curPoseIndex = 3;
                                        } else {
                                            this.curPoseIndex = 2;
                                        }
                                    } else {
                                        this.curPoseIndex = 0;
                                    }
                                } else if (this.enemyHurtTimer == 0) {
                                    if (this.enemyAttack != 0) {
                                        if (this.enemyHeavy == 0) {
                                            if (this.enemyAttack == 1) {
                                                if (this.enemyAttackPhase <= 1 && this.enemyHoldTimer != 0) {
                                                    this.curPoseIndex = 6;
                                                } else {
                                                    this.curPoseIndex = 7;
                                                }
                                            } else if (this.enemyAttackPhase <= 1 && this.enemyHoldTimer != 0) {
                                                this.curPoseIndex = 4;
                                            } else {
                                                this.curPoseIndex = 5;
                                            }
                                        } else if (this.enemyAttackPhase <= 1 && this.enemyHoldTimer != 0) {
                                            this.curPoseIndex = 8;
                                        } else {
                                            this.curPoseIndex = 9;
                                        }
                                    } else {
                                        this.curPoseIndex = 0;
                                    }
                                } else {
                                    this.curPoseIndex = 1;
                                }
                            }
                            break;

                        // Counts the round-end display down. At 0, a win adds the time bonus and
                        // the vitality bonus, 2000 for a full 100. Two losses then lead to game
                        // over, two wins to stage clear, or to all clear from stage 8 on. Any
                        // other result leads to the next round's intro.
                        case 2:
                            setSoftLabel("");
                            if (this.stateTimer == 20) {
                            }
                            this.stateTimer--;
                            if (this.stateTimer == 0) {
                                this.roundNumber++;
                                if (this.timeLimit == 0) {
                                    this.timeLimit = 1;
                                }
                                if (this.roundResult == 1) {
                                    this.score += (this.timeLimit / 10) * 10;
                                    if (this.playerVitality == 100) {
                                        this.score += 2000;
                                    } else {
                                        this.score += this.playerVitality * 10;
                                    }
                                }
                                this.roundStarted = 0;
                                if (this.roundResult == 2) {
                                    this.loseCount++;
                                    if (this.loseCount >= 2) {
                                        this.gameState = 6;
                                        this.stateTimer = 25;
                                        this.roundStarted = 0;
                                    } else {
                                        this.gameState = 4;
                                        this.stateTimer = 15;
                                    }
                                } else {
                                    this.roundStarted = 0;
                                    this.winCount++;
                                    if (this.winCount >= 2) {
                                        this.gameState = 5;
                                        this.stateTimer = 25;
                                        this.roundNumber = 1;
                                        this.winCount = 0;
                                        this.loseCount = 0;
                                        pauseGame();

                                        if (this.stageNumber >= 8) {
                                            this.gameState = 3;
                                            this.stateTimer = 25;
                                        }
                                        // Restores the digit and title images, and takes the stage
                                        // clear picture into effectImages[7] for state 5.
                                        try {
                                            mapCommonImages();
                                            this.effectImages[7] = this.fxImages[7];
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        this.gameState = 4;
                                        this.stateTimer = 15;
                                    }
                                }
                            }
                            break;

                        // All clear: shows its picture for 25 frames, then adds 5000 and goes to
                        // game over with a 10-frame countdown, so the high score is saved the same
                        // way as after a loss.
                        case 3:
                            this.stateTimer--;
                            this.updateFlag = 1;
                            g0.setColor(0);
                            fillScaled(g0, this.spr_ofs, 0, 120, 120);
                            g0.setColor(0xffffff);
                            if (this.allImages[49] != null) {
                                drawScaledImage(g0, this.allImages[49], this.spr_ofs + 6, 30, Graphics.TOP | Graphics.LEFT);
                            } else {
                                System.out.println("Image null");
                            }
                            if (this.stateTimer == 0) {
                                g0.setColor(0);
                                fillScaled(g0, this.spr_ofs, 0, 120, 120);
                                this.gameState = 6;
                                this.score += 5000;
                                this.titleReady = 0;
                                this.stateTimer = 10;
                            }
                            break;

                        // Round intro: blanks the field and repaints each frame, with blinkOn on
                        // for three frames out of every six, when stateTimer mod 6 is 0, 1 or 2.
                        // At 0 the fight starts with an 8-frame FIGHT banner, and roundStarted 0
                        // makes the first fight frame reset the rest of the round.
                        case 4:
                            this.updateFlag = 1;
                            this.stateTimer--;
                            g0.setColor(0);
                            fillScaled(g0, this.spr_ofs, 0, 120, 120);
                            if (this.stateTimer % 6 == 0 || this.stateTimer % 6 == 1 || this.stateTimer % 6 == 2) {
                                this.blinkOn = true;
                            } else {
                                this.blinkOn = false;
                            }
                            this.paintLocked = false;
                            repaint();
                            serviceRepaints();
                            this.paintLocked = true;
                            if (this.stateTimer == 0) {
                                this.gameRunning = true;
                                this.gameState = 1;
                                this.roundStarted = 0;
                                this.stateTimer = 8;
                                this.playerVitality = 100;
                                this.enemyVitality = 100;
                                this.rightArmState = 0;
                                this.leftArmState = 0;
                                this.enemyWindup = 0;
                                this.timeLimit = 999;
                                this.sparkTimer = 0;
                                this.curPoseIndex = 0;
                            }
                            break;
                        case 5:
                            this.updateFlag = 1;
                            g0.setColor(128);
                            fillScaled(g0, this.spr_ofs, 0, 120, 120);
                            drawScaledImage(g0, this.effectImages[7], screenWidth / 2 - 8, 25, Graphics.TOP | Graphics.HCENTER);
                            this.stateTimer--;
                            if (this.stateTimer == 0) {
                                // Stage advance: adds 1000 times the stage number, then takes the
                                // next enemy type from stageOrder. stateTimer is 0 here, so state
                                // 7 moves on at once.
                                this.gameState = 7;
                                this.score += 1000 * this.stageNumber;
                                this.stageNumber++;
                                this.stageIndex++;
                                this.curPoseSet = this.stageOrder[this.stageIndex];
                            }
                            break;

                        // The first frame only sets the OK soft key and roundStarted; later frames
                        // count down. The OK key sets stateTimer to 0, so the next decrement ends
                        // the screen early. At the end a higher score is saved before the game
                        // returns to the title through state 60.
                        case 6:
                            g0.setColor(0);
                            fillScaled(g0, 0, 0, 120, 120);
                            if (this.roundStarted == 0) {
                                setSoftLabel(texts.get("softkeys.ok"));
                                this.roundStarted = 1;
                                break;
                            }
                            this.updateFlag = 1;
                            this.stateTimer--;
                            if (this.stateTimer <= 0) {
                                if (this.hiScore < this.score) {
                                    this.hiScore = this.score;
                                    saveScore("data", this.hiScore);
                                }
                                this.gameRunning = true;
                                pauseGame();
                                setSoftLabel("");
                                this.gameState = 60;
                                this.titleReady = 0;
                            }
                            break;
                        // Waits stateTimer frames, which is 25 after a new game and none after a
                        // stage clear. It then moves to state 9 after a forced repaint.
                        case 7:
                            if (this.stateTimer == 0) {
                                this.gameState = 9;
                                refreshScreen();
                                byte[] imageData = new byte[15360];
                                System.gc();
                                DataInputStream enemyIS = null;
                                try {
                                    enemyIS = new DataInputStream(this.getClass().getResourceAsStream("/pl" + this.curPoseSet + ".dat"));
                                    enemyIS.readFully(imageData, 0, 15360);
                                } catch (Exception ex) {
                                } finally {
                                    try {
                                        enemyIS.close();
                                    } catch (Exception ex) {
                                    }
                                }
                                System.gc();
                                for (int k = 0; k < 15; k++) {
                                }
                                System.gc();
                                break;
                            }
                            this.stateTimer--;
                            break;

                        // New game reset: score, stage 1, round 1, wins and losses, and the first
                        // enemy type. A picture is drawn into the back buffer, and paint then
                        // switches the game to state 7.
                        case 8:
                            this.score = 0;
                            this.stageIndex = 0;
                            this.roundStarted = 0;
                            this.spareFlag = 0;
                            this.spareState = 0;
                            this.selectedMenu = 0;
                            this.stageNumber = 1;
                            this.roundNumber = 1;
                            this.stateTimer = 25;
                            this.winCount = 0;
                            this.loseCount = 0;
                            this.roundResult = 0;
                            this.curPoseSet = this.stageOrder[this.stageIndex];
                            this.enemyX = 30;
                            this.enemyY = 40;
                            g0.setColor(0);
                            fillScaled(g0, this.spr_ofs, 0, 120, 120);
                            drawScaledImage(g0, this.effectImages[5], this.spr_ofs + 4, 20, Graphics.TOP | Graphics.LEFT);
                            this.updateFlag = 1;
                            break;

                        // Remaps effect and arm images, then goes to state 21 with stateTimer 20.
                        case 9:
                            this.gameState = 21;
                            this.stateTimer = 20;
                            try {
                                this.effectImages[0] = this.allImages[57];
                                this.effectImages[1] = this.allImages[58];
                                this.effectImages[3] = this.allImages[59];
                                this.effectImages[4] = this.allImages[60];
                                this.armImages[0] = this.allImages[56];
                                this.armImages[1] = this.allImages[51];
                                this.armImages[2] = this.allImages[54];
                                this.armImages[3] = this.allImages[55];
                                this.armImages[4] = this.allImages[52];
                                this.armImages[5] = this.allImages[53];
                            } catch (Exception ex) {
                            }
                            break;
                        // Before round 1 the gauges reset and a background slot from 0 to 2 is
                        // picked. The blank field is shown before loadStageImages runs, then the
                        // round intro starts with the stateTimer of 20 left by state 9.
                        case 21:
                            if (this.roundNumber == 1) {
                                this.playerGauge = 0;
                                this.enemyGauge = 0;
                                this.backgroundIndex = 0;
                                // nextInt() % 3 ranges from -2 to 2, and flipping negative values
                                // gives 0 to 2.
                                this.backgroundIndex = localRandom.nextInt() % 3;
                                if (this.backgroundIndex < 0) {
                                    this.backgroundIndex = -this.backgroundIndex;
                                }
                            }
                            this.updateFlag = 1;
                            g0.setColor(0);
                            fillScaled(g0, 0, 0, 120, 120);
                            this.paintLocked = false;
                            repaint();
                            serviceRepaints();
                            this.paintLocked = true;
                            try {
                                loadStageImages();
                                this.gameState = 4;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            break;

                        // Help and about screens only clear the back buffer here; paint draws
                        // their text.
                        case 50:
                            g0.setColor(0);
                            fillScaled(g0, 0, 0, 120, 120);
                            g0.setColor(0xffff);
                            this.updateFlag = 1;
                            break;
                        // Back to title: restores the digit images through mapCommonImages, then
                        // state 0 with titleReady 0.
                        case 60:
                            g0.setColor(0);
                            fillScaled(g0, 0, 0, 120, 120);
                            this.paintLocked = false;
                            repaint();
                            serviceRepaints();
                            this.paintLocked = true;
                            try {
                                mapCommonImages();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            this.gameState = 0;
                            setSoftLabel(texts.get("softkeys.ok"));
                            this.titleReady = 0;
                            break;
                        case 70:
                            g0.setColor(0);
                            fillScaled(g0, 0, 0, 120, 120);
                            this.updateFlag = 1;
                            break;
                        default:
                            break;
                    }
                    // Every processed frame ends with one gated repaint and clears both key
                    // fields, so a key press affects at most one frame.
                    this.paintLocked = false;
                    repaint();
                    serviceRepaints();
                    this.paintLocked = true;
                    this.attackKey = 0;
                    this.guardKey = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached once quitting is set by the title menu's quit item. The sound choice is
            // stored so that the next start loads it.
            saveScore("soundoption", this.soundOption);
            midlet.notifyDestroyed();

        } catch (Exception ex) {
            System.out.println("Error in run():");
            ex.printStackTrace();
        }
    }

    /**
     * When the canvas is hidden during a fight, the game pauses and sounds stop. The player
     * resumes through the pause menu.
     */
    public void hideNotify() {
        if (this.gameState == 1) {
            this.paused = true;
            pauseGame();
        }
    }

    /**
     * Maps a soft key's label to key presses. The pause label sends key 5; in keyPressed the pause
     * itself comes from isPauseLabel. OK or back ends game over early in state 6 and otherwise
     * acts as key 5.
     */
    private void handleSoftKey(Command command) {
        String label = command.getLabel();
        if (label.equals(this.texts.get("softkeys.pause"))) {
            keyPressed(Canvas.KEY_NUM5);

        } else if (label.equals(this.texts.get("softkeys.ok"))
                || label.equals(this.texts.get("softkeys.back"))) {
            if (this.gameState == 6) {
                this.stateTimer = 0;
            } else {
                keyPressed(Canvas.KEY_NUM5);
            }
        }
    }

    /**
     * Does nothing until gameRunning is set. Key codes -6 and -7 are handled as the left and right
     * soft keys first. Then come, in order, the cheat buffer, pause, the pause menu, fight keys
     * and menu keys, each returning early where it uses up the key.
     */
    public void keyPressed(int keyCode) {
        if (!gameRunning) {
            return;
        }

        try {
            boolean isPauseLabel = false;
            if (keyCode == -6) {
                // On the title, either soft key acts as FIRE through a nested call, and the outer
                // call then carries on with the soft key's own code.
                if (this.gameState == 0) {
                    keyPressed(getKeyCode(Canvas.FIRE));
                } else {
                    Command leftCmd = super.leftCommand;

                    if (leftCmd.getLabel().equals(this.texts.get("softkeys.pause"))) {
                        isPauseLabel = true;
                    }

                    if (leftCmd != null) {
                        handleSoftKey(leftCmd);
                    }
                }
            } else if (keyCode == -7) {
                if (this.gameState == 0) {
                    keyPressed(getKeyCode(Canvas.FIRE));
                } else {
                    Command rightCmd = super.rightCommand;
                    if (rightCmd != null) {
                        handleSoftKey(rightCmd);
                    }
                }
            }
            int action = getGameAction(keyCode);

            // check for cheat code during a fight
            if (this.gameState == 1) {
                this.keyBuffer = this.keyBuffer
                        + ((keyCode == Canvas.KEY_POUND) ? "#"
                        : ((keyCode == Canvas.KEY_NUM5) ? "5"
                        : (((keyCode == Canvas.KEY_NUM6) ? "6"
                        : ((keyCode == Canvas.KEY_STAR) ? "*" : "f")))));
                if (this.keyBuffer.equals("#56*")) {
                    this.winCount = 1;
                    this.enemyVitality = 0;
                    this.keyBuffer = "";
                    return;
                }
                if (!(this.keyBuffer.equals("") || this.keyBuffer.equals("#")
                        || this.keyBuffer.equals("#5")
                        || this.keyBuffer.equals("#56"))) {
                    this.keyBuffer = "";
                }
            }

            // Pause game
            if (((this.gameState == 1) && (action == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5))
                    || (this.paused && ((keyCode == Canvas.KEY_NUM5) || (action == Canvas.FIRE)))
                    || (isPauseLabel)) {

                pauseGame();
                // Selecting "title" in the pause menu leaves the game
                if (!menuOnContinue && this.paused) {
                    this.gameState = 60;
                    this.paused = false;
                    setSoftLabel("");
                    return;
                }

                // Toggle pause state
                this.paused = !this.paused;
                this.pauseFrames = 0;
                this.menuOnContinue = true;

                if (this.paused) {
                    setSoftLabel(texts.get("softkeys.ok"));
                    return;
                }
                if (this.soundOption == 0) {
                    return;
                }
                return;
            }

            // During pause menu
            if (this.paused) {
                // Only up and down do anything in the pause menu. With two lines, either one flips
                // the choice.
                if (action != Canvas.UP && action != Canvas.DOWN) {
                    return;
                }
                this.menuOnContinue = !this.menuOnContinue;
                return;
            }

            // During game play keys
            if ((keyCode == Canvas.KEY_NUM1) || (keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM3)) {
                this.attackKey = keyCode;
                this.guardKey = 0;
            } else if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.KEY_NUM6)) {
                this.guardKey = keyCode;
            } else {
                this.guardKey = 0;
            }
            this.lastKeyCode = keyCode;
            switch (this.gameState) {

                // Left and right move through the menu, and key 5 or FIRE picks the item. The
                // sound item shows the "change" soft key; every other item shows OK.
                case 0:
                    // Main menu: start, sound, help, about, quit
                    if ((action == Canvas.RIGHT) || (action == Canvas.LEFT)) {
                        if (action == Canvas.RIGHT) {
                            this.selectedMenu++;
                            if (this.selectedMenu > 4) {
                                this.selectedMenu = 0;
                            }
                        } else if (action == Canvas.LEFT) {
                            this.selectedMenu--;
                            if (this.selectedMenu < 0) {
                                this.selectedMenu = 4;
                            }
                        }
                        switch (this.selectedMenu) {
                            case 1:
                                setSoftLabel(this.texts.get("softkeys.change"));
                                break;
                            default:
                                setSoftLabel(this.texts.get("softkeys.ok"));
                                break;
                        }
                    } else {
                        if ((keyCode != Canvas.KEY_NUM5) && (action != Canvas.FIRE)) {
                            break;
                        }
                        if (this.selectedMenu == 0) {
                            setSoftLabel("");
                            this.gameState = 8;
                        }
                        if (this.selectedMenu == 1) {
                            // The sound option steps from 0 to 2 and back to 0; 1 is never kept.
                            this.soundOption++;
                            if (this.soundOption == 1) {
                                this.soundOption = 2;
                            }
                            if (this.soundOption == 3) {
                                this.soundOption = 0;
                            }
                        }
                        if (this.selectedMenu == 2) {
                            setSoftLabel(this.texts.get("softkeys.back"));
                            this.gameState = 50;
                        }
                        if (this.selectedMenu == 3) {
                            setSoftLabel(this.texts.get("softkeys.back"));
                            this.gameState = 70;
                        }
                        if (this.selectedMenu == 4) {
                            this.quitting = true;
                        }

                    }
                    break;
                case 70:
                case 50:
                    if ((keyCode == Canvas.KEY_NUM5) || (action == Canvas.FIRE)) {
                        setSoftLabel(this.texts.get("softkeys.ok"));
                        this.gameState = 0;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops all sounds. The title, stage clear, game over, pause and hide paths call it.
     */
    public void pauseGame() {
        stopAllSounds();
    }

    /**
     * Draws the enemy, bars, score, clock, effects and the player's arms into the given back
     * buffer. It only draws while a round is under way and a redraw is due: cyclePhase 0,
     * updateFlag set, or a running block reaction. Several steps set updateFlag so that the
     * following frame redraws as well.
     */
    public void drawPlayfield(Graphics graphics) {
        try {
            if (this.roundStarted != 0 && (this.cyclePhase == 0 || this.updateFlag == 1 || this.enemyBlockTimer > 0)) {

                // enemy body: up to four pieces per pose
                this.pieceIndex = this.pieceIdTable[curPoseSet][curPoseIndex * 4 + 0];
                if (this.pieceIndex != 20) {
                    drawPiece(graphics, this.pieceIndex, this.spr_ofs + this.enemyX + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 0 + 0], this.enemyY + this.bouncePhase / 2 + 16 + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 0 + 1], Graphics.TOP | Graphics.LEFT, false);
                }
                this.pieceIndex = this.pieceIdTable[curPoseSet][curPoseIndex * 4 + 1];
                if (this.pieceIndex != 20) {
                    drawPiece(graphics, this.pieceIndex, this.spr_ofs + this.enemyX + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 2 + 0], this.enemyY + this.bouncePhase / 2 + 16 + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 2 + 1], Graphics.TOP | Graphics.LEFT, false);
                }
                this.pieceIndex = this.pieceIdTable[curPoseSet][curPoseIndex * 4 + 2];
                if (this.pieceIndex != 20) {
                    drawPiece(graphics, this.pieceIndex, this.spr_ofs + this.enemyX + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 4 + 0], this.enemyY + this.bouncePhase / 2 + 16 + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 4 + 1], Graphics.TOP | Graphics.LEFT, false);
                }
                this.pieceIndex = this.pieceIdTable[curPoseSet][curPoseIndex * 4 + 3];
                if (this.pieceIndex != 20) {
                    drawPiece(graphics, this.pieceIndex, this.spr_ofs + this.enemyX + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 6 + 0], this.enemyY + this.bouncePhase / 2 + 16 + this.pieceOffsets[curPoseSet][curPoseIndex * 8 + 6 + 1], Graphics.TOP | Graphics.LEFT, false);
                }

                // During the special flash, every other line of the field is painted black over
                // the enemy.
                if (this.specialFlash != 0) {
                    graphics.setColor(0);
                    this.pieceIndex = 0;
                    while (this.pieceIndex < 120) {
                        drawScaledLine(graphics, this.spr_ofs, this.pieceIndex, this.spr_ofs + 120, this.pieceIndex);
                        this.pieceIndex += 2;
                    }
                    this.updateFlag = 1;
                    this.roundStarted = 1;
                }

                // Vitality bars are 50 units long for 100 points. The player's bar fills from the
                // left and the enemy's from the right; for example, enemy vitality 60 fills 30
                // units starting 20 units into the bar.
                graphics.setColor(255);
                fillScaled(graphics, this.spr_ofs + 4, 16, 52, 7);
                graphics.setColor(0);
                fillScaled(graphics, this.spr_ofs + 5, 17, 50, 5);
                graphics.setColor(0xffff00);
                fillScaled(graphics, this.spr_ofs + 5, 17, this.playerVitality / 2, 5);

                graphics.setColor(0xff0000);
                fillScaled(graphics, this.spr_ofs + 64, 16, 52, 7);
                graphics.setColor(0);
                fillScaled(graphics, this.spr_ofs + 65, 17, 50, 5);
                graphics.setColor(0xffff00);
                fillScaled(graphics, this.spr_ofs + 65 + (50 - this.enemyVitality / 2), 17, this.enemyVitality / 2, 5);

                graphics.setColor(0xffffff);
                fillScaled(graphics, this.spr_ofs + 5, 24, 50, 1);

                // Gauges are drawn at one unit per point, up to 50. The enemy's gauge again fills
                // from the right.
                graphics.setColor(0xffff);
                fillScaled(graphics, this.spr_ofs + 5, 23, this.playerGauge, 3);

                graphics.setColor(0xffffff);
                fillScaled(graphics, this.spr_ofs + 65, 24, 50, 1);

                graphics.setColor(0xffff);
                fillScaled(graphics, this.spr_ofs + 65 + (50 - this.enemyGauge), 23, this.enemyGauge, 3);
                // The score is capped at 999999 so that it fits in the six digits drawn below.
                if (this.score >= 999999) {
                    this.score = 999999;
                }

                this.scratchNumber = this.score;
                this.digitPos = 1;
                while (this.digitPos <= 6) {
                    drawScaledImage(graphics, this.allImages[(this.scratchNumber % 10) + 39], this.spr_ofs + 117 - this.digitPos * 8, 2, Graphics.TOP | Graphics.LEFT);
                    this.scratchNumber /= 10;
                    if (this.scratchNumber == 0) {
                        break;
                    }
                    this.digitPos++;
                }
                // The clock shows timeLimit / 10 as up to two digits; for example, 999 shows 99
                // and 57 shows 5.
                this.scratchNumber = this.timeLimit;
                this.scratchNumber /= 10;

                this.digitPos = 1;
                while (this.digitPos <= 2) {
                    drawScaledImage(graphics, this.allImages[(this.scratchNumber % 10) + 39], this.spr_ofs + 25 - this.digitPos * 8, 2, Graphics.TOP | Graphics.LEFT);
                    this.scratchNumber /= 10;
                    if (this.scratchNumber == 0) {
                        break;
                    }
                    this.digitPos++;
                }

                // hit effects on the enemy
                if (this.roundStarted == 1 && (this.gameState == 1 || this.gameState == 2)) {
                    this.effectSlot = 0;
                    if (this.enemyHurtTimer >= 2) {
                        this.effectSlot = 5;
                    }
                    if (this.enemyHurtTimer >= 4) {
                        this.effectSlot = 4;
                    }
                    if (this.effectSlot != 0 && this.enemyHurtTimer != 0) {
                        if (this.enemyHurtTimer == 4) {
                            unbusy(this.effectSlot - 1);
                            drawScaledImage(graphics, this.effectImages[this.effectSlot - 1], this.spr_ofs + this.effectX - 10, this.effectY - 20, Graphics.TOP | Graphics.LEFT);
                            this.updateFlag = 1;
                        } else {
                            unbusy(this.effectSlot - 1);
                            drawScaledImage(graphics, this.effectImages[this.effectSlot - 1], this.spr_ofs + this.effectX, this.effectY - 10, Graphics.TOP | Graphics.LEFT);
                            this.updateFlag = 1;
                        }
                    }
                    // After a special hit, sparkTimer counts from 4 down to 0, one per draw. From
                    // 3 on, each draw adds a pair of spark images for every step from sparkTimer
                    // to 4, so the trail grows from 2 pairs at 3 to 5 pairs at 0.
                    if (this.gameState == 1 && this.specialActive == 1 && this.enemyHurtTimer != 0 && this.sparkTimer > 0) {
                        this.sparkTimer--;
                        if (this.sparkTimer <= 3) {
                            this.pieceIndex = this.sparkTimer;
                            while (this.pieceIndex < 5) {
                                unbusy(4);
                                drawScaledImage(graphics, this.effectImages[4], this.spr_ofs + (this.sparkX - (5 - this.pieceIndex * 3)) - 15 + 10, this.sparkY - 10 - (5 - this.pieceIndex) * 10 + 45, Graphics.TOP | Graphics.LEFT);
                                unbusy(3);
                                drawScaledImage(graphics, this.effectImages[3], this.spr_ofs + (this.sparkX - (6 - this.pieceIndex * 3)) - 15 + 10, this.sparkY - 10 - (6 - this.pieceIndex) * 10 + 45, Graphics.TOP | Graphics.LEFT);
                                this.pieceIndex++;
                            }
                            this.updateFlag = 1;
                        }
                    }
                }
                // block effect
                if (this.roundStarted == 1 && (this.gameState == 1 || this.gameState == 2)) {
                    // hitEffectTimer starts at 6 when a block begins and falls by one per draw. At
                    // 5 it draws effectImages[0] and at 4 effectImages[1]; lower values draw
                    // nothing. Drawing also needs enemyBlockTimer to be at least 3.
                    this.effectSlot = 0;
                    if (this.hitEffectTimer <= 0) {
                        if (this.enemyBlockTimer > 0 && this.enemyHurtTimer == 0) {
                            this.hitEffectTimer = 6;
                        }
                    } else {
                        this.hitEffectTimer--;
                        if (this.hitEffectTimer >= 5) {
                            this.effectSlot = 1;
                        } else if (this.hitEffectTimer > 3) {
                            this.effectSlot = 2;
                        }
                    }
                    if (this.effectSlot != 0 && this.gameState != 2 && this.enemyHurtTimer == 0 && this.enemyBlockTimer >= 3) {
                        unbusy(this.effectSlot - 1);
                        drawScaledImage(graphics, this.effectImages[this.effectSlot - 1], this.spr_ofs + this.effectX + 10, this.effectY + 10, Graphics.TOP | Graphics.LEFT);
                        this.updateFlag = 1;
                    }
                }

                // player's right arm
                if (this.leftArmState != 0 && this.leftArmState < 4) {
                    this.armLift = 30;
                } else {
                    this.armLift = 0;
                }
                if (this.roundStarted == 1) {
                    if (this.hurtTimer == 0) {
                        if (this.specialActive == 1) {
                            if (this.rightArmState != 0 && this.rightArmState < 4) {
                                this.effectSlot = 2;
                                this.updateFlag = 1;
                            } else {
                                this.effectSlot = 1;
                            }
                        } else if (this.rightArmState != 0 && this.rightArmState < 4) {
                            this.effectSlot = 2;
                            this.updateFlag = 1;
                        } else {
                            this.effectSlot = 1;
                        }
                        if (this.guardTimer != 0 && this.playerStance == 0) {
                            this.effectSlot = 0;
                        } else if (this.playerStance == 2) {
                            this.effectSlot = 0;
                        }
                        this.drawY = this.rightArmY + this.swayOffset + this.armLift;
                    } else {
                        this.effectSlot = 1;
                        this.drawY = this.rightArmY + this.swayOffset + 30 + this.armLift;
                    }
                    if (this.effectSlot == 0) {
                        this.drawX = this.rightArmX - 14;
                    } else {
                        this.drawX = this.rightArmX;
                    }
                    drawPiece(graphics, this.effectSlot, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT, true);
                }

                // player's left arm
                if (this.rightArmState != 0 && this.rightArmState < 4) {
                    this.armLift = 30;
                } else {
                    this.armLift = 0;
                }
                if (this.roundStarted == 1) {
                    if (this.hurtTimer == 0) {
                        if (this.specialActive == 1) {
                            if (this.leftArmState != 0 && this.leftArmState < 4) {
                                this.effectSlot = 2;
                                this.updateFlag = 1;
                            } else {
                                this.effectSlot = 1;
                            }
                        } else if (this.leftArmState != 0 && this.leftArmState < 4) {
                            this.effectSlot = 2;
                            this.updateFlag = 1;
                        } else {
                            this.effectSlot = 1;
                        }
                        if (this.guardTimer != 0 && this.playerStance == 1) {
                            this.effectSlot = 0;
                        } else if (this.playerStance == 2) {
                            this.effectSlot = 0;
                        }
                        this.drawY = this.leftArmY - this.swayOffset + this.armLift;
                    } else {
                        this.effectSlot = 1;
                        this.drawY = this.leftArmY - this.swayOffset + 30 + this.armLift;
                    }
                    if (this.effectSlot == 0) {
                        this.drawX = this.leftArmX + 8;
                    } else {
                        this.drawX = this.leftArmX + 10 - 6;
                    }
                    drawPiece(graphics, this.effectSlot + 3, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT, true);
                }

                // The special's glow is drawn at the right fist while that fist is above y 70.
                if (this.roundStarted == 1 && this.specialActive == 1 && this.rightArmY < 70) {
                    if (this.hurtTimer == 0) {
                        unbusy(2);
                        drawScaledImage(graphics, this.effectImages[2], this.spr_ofs + this.rightArmX, this.rightArmY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        unbusy(2);
                        drawScaledImage(graphics, this.effectImages[2], this.spr_ofs + this.rightArmX, this.rightArmY + 30, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // The last flash frame draws an X of four lines, and frames 3 and 2 draw an
                // eight-line star around the same centre.
                if (this.specialFlash == 1) {
                    this.updateFlag = 1;
                    graphics.setColor(65535);
                    drawScaledLine(graphics, this.spr_ofs + 90, 90, this.spr_ofs + 80, 80);
                    drawScaledLine(graphics, this.spr_ofs + 90, 90, this.spr_ofs + 80, 100);
                    drawScaledLine(graphics, this.spr_ofs + 90, 90, this.spr_ofs + 100, 80);
                    drawScaledLine(graphics, this.spr_ofs + 90, 90, this.spr_ofs + 100, 100);
                }
                if (this.specialFlash == 3 || this.specialFlash == 2) {
                    this.updateFlag = 1;
                    graphics.setColor(33023);
                    drawScaledLine(graphics, this.spr_ofs + 70, 90, this.spr_ofs + 80, 90);
                    drawScaledLine(graphics, this.spr_ofs + 110, 90, this.spr_ofs + 100, 90);
                    drawScaledLine(graphics, this.spr_ofs + 90, 70, this.spr_ofs + 90, 80);
                    drawScaledLine(graphics, this.spr_ofs + 90, 110, this.spr_ofs + 90, 100);
                    drawScaledLine(graphics, this.spr_ofs + 70, 70, this.spr_ofs + 80, 80);
                    drawScaledLine(graphics, this.spr_ofs + 70, 110, this.spr_ofs + 80, 100);
                    drawScaledLine(graphics, this.spr_ofs + 110, 70, this.spr_ofs + 100, 80);
                    drawScaledLine(graphics, this.spr_ofs + 110, 110, this.spr_ofs + 100, 100);
                }
                // From stateTimer 21 down, the round end plays victorySound once, guarded by
                // soundPlaying, and waits one second. It then darkens every other line of the
                // field and returns.
                if (this.gameState == 2) {
                    this.updateFlag = 1;
                    if (this.stateTimer < 22) {
                        if (!this.soundPlaying) {
                            playSound(this.victorySound, 1);
                            Thread.sleep(1000L);
                            this.soundPlaying = true;
                        }
                        graphics.setColor(0);
                        this.pieceIndex = 0;
                        while (this.pieceIndex < 120) {
                            drawScaledLine(graphics, this.spr_ofs, this.pieceIndex, this.spr_ofs + 120, this.pieceIndex);
                            this.pieceIndex += 2;
                        }
                        return;
                    }
                }
                return;
            }
        } catch (Exception exception) {
            System.out.println("Exception in pl_disp: ");
            exception.printStackTrace();
        }
    }

    /**
     * Reads the int in record 1 of the named record store, creating the store if needed. An empty
     * store or any failure returns 0. It is used for both the high score ("data") and the sound
     * option.
     */
    public int loadScore(String fileName) {
        RecordStore rs = null;
        int value;
        try {
            rs = RecordStore.openRecordStore(fileName, true);
            if (rs.getNumRecords() == 0) {
                value = 0;
            } else {
                byte[] raw = rs.getRecord(1);
                value = new DataInputStream(new ByteArrayInputStream(raw)).readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Writes the value as a 4-byte int into record 1. If that record does not exist yet, setRecord
     * throws InvalidRecordIDException and the value is added instead. In a fresh store it becomes
     * record 1, because record ids start at 1.
     */
    public void saveScore(String fileName, int hiScore) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(fileName, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new DataOutputStream(baos).writeInt(hiScore);
            byte[] raw = baos.toByteArray();

            try {
                rs.setRecord(1, raw, 0, raw.length);
            } catch (InvalidRecordIDException e) {
                rs.addRecord(raw, 0, raw.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Player pieces come from armImages with offsets in spriteOffsets row 6. Enemy pieces with an
     * image in allImages are drawn at spriteOffsets[curPoseSet][2 * id]; pieces without one are
     * built from sub-images.
     */
    private void drawPiece(Graphics graphics, int pieceId, int x, int y, int align, boolean playerPiece) {
        // A piece with no image of its own is the n-th such piece: counting the null slots below
        // pieceId gives n, and adding up the sizes of the earlier spritePieces sets gives where
        // its sub-images start in pieceImages. For example, with slots 5 and 9 null and a first
        // set of 12 numbers, piece 9 uses the second set and starts at pieceImages[6].
        if (!playerPiece && this.allImages[pieceId] == null) {
            // piece without its own image: draw its sub-pieces
            int pieceSet = 0;
            int imageOffset = 0;
            for (int k = 0; k < pieceId; k++) {
                if (this.allImages[k] == null) {
                    imageOffset += this.spritePieces[curPoseSet][pieceSet].length / 2;
                    pieceSet++;
                }
            }

            int[] offsets = this.spritePieces[curPoseSet][pieceSet];
            int count = offsets.length / 2;
            for (int k = 0; k < count; k++) {
                // Each sub-image is placed at the piece's own offset from spriteOffsets plus its
                // pair from the set.
                drawScaledImage(graphics, this.pieceImages[imageOffset + k], x + this.spriteOffsets[curPoseSet][2 * pieceId]
                        + offsets[2 * k], y + this.spriteOffsets[curPoseSet][2 * pieceId + 1]
                        + offsets[2 * k + 1], align);
            }
        } else {
            drawScaledImage(graphics, (playerPiece ? this.armImages[pieceId]
                    : this.allImages[pieceId]), x + this.spriteOffsets[(playerPiece ? 6 : curPoseSet)][2 * pieceId], y + this.spriteOffsets[(playerPiece ? 6 : curPoseSet)][2 * pieceId + 1], align);
        }
    }

    private void unbusy(int n) {
    }

    /**
     * Restores allImages[39..50] from commonImages[3..14], so digit d is again /png.dat entry 3 +
     * d and slot 50 the title picture again.
     */
    private void mapCommonImages() throws IOException {
        for (int k = 0; k < 12; k++) {
            this.allImages[39 + k] = this.commonImages[k + 3];
        }
    }

    /**
     * Reads /png.dat again through its own stream. It keeps only entries 3 to 14, at the same
     * indices in commonImages, and skips the rest by their size prefixes.
     */
    private void loadCommonImages() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/png.dat"));
            byte n = dis.readByte();
            for (int i = 0; i < n; i++) {
                short size = dis.readShort();
                if ((i > 2) && (i < 15)) {
                    byte[] buf = new byte[size];
                    dis.readFully(buf, 0, size);
                    this.commonImages[i] = Image.createImage(buf, 0, size);
                } else {
                    dis.skip(size);
                }
                System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadCommon");
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Fills the fight slots: the background into allImages[16 + backgroundIndex],
     * pngImages[15..20] into allImages[50..55], and the enemy type's leading non-null images into
     * allImages from 0. This arm image mapping replaces the one from state 9, because it runs
     * after it.
     */
    private void loadStageImages() throws IOException {

        // The same png.dat entry 2 becomes the background; only the slot that paint reads changes
        // with backgroundIndex.
        this.allImages[16 + this.backgroundIndex] = this.pngImages[2];
        for (int k = 15; k < 21; k++) {
            this.allImages[35 + k] = this.pngImages[k];
        }

        // Counts the enemy type's images up to the first null, 15 at most, so that only those are
        // copied into allImages.
        int i = 0;
        while (this.stageImages[this.curPoseSet][i] != null) {
            i++;
            if (i == this.stageImages[this.curPoseSet].length) {
                break;
            }
        }
        for (int k = 0; k < i; k++) {
            this.allImages[k] = this.stageImages[this.curPoseSet][k];
            System.gc();
        }
        try {
            this.effectImages[0] = this.fxImages[0];
            this.effectImages[1] = this.fxImages[1];
            this.effectImages[2] = this.fxImages[2];
            this.effectImages[3] = this.fxImages[3];
            this.effectImages[4] = this.fxImages[4];
            this.armImages[0] = this.allImages[55];
            this.armImages[1] = this.allImages[50];
            this.armImages[2] = this.allImages[53];
            this.armImages[3] = this.allImages[54];
            this.armImages[4] = this.allImages[51];
            this.armImages[5] = this.allImages[52];
        } catch (Exception ex) {
            System.out.println("Error loadStageImmages():");
            ex.printStackTrace();
        }
    }

    /**
     * If one image fails to load, the ones after it are not loaded and stay null, and
     * drawScaledImage then skips them.
     */
    private void loadFxImages() {
        try {
            this.fxImages[0] = Image.createImage("/pl-1_42.png");
            this.fxImages[1] = Image.createImage("/pl-1_43.png");
            this.fxImages[2] = Image.createImage("/pl-1_0.png");
            this.fxImages[3] = Image.createImage("/pl-1_44.png");
            this.fxImages[4] = Image.createImage("/pl-1_45.png");
            this.fxImages[5] = Image.createImage("/m.png");
            this.fxImages[6] = Image.createImage("/t.png");
            this.fxImages[7] = Image.createImage("/l.png");
        } catch (Exception ex) {
            System.out.println("Error loadAllFX():");
            ex.printStackTrace();
        }

    }

    /**
     * Skips entries 0 and 1 by their sizes, then reads entries 2 to 20 in order into the same
     * pngImages indices.
     */
    private void loadPngImages() {
        try {
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/png.dat"));
            dis.readByte();
            dis.skip(dis.readShort());
            dis.skip(dis.readShort());
            for (int i = 2; i < 21; i++) {
                short size = dis.readShort();
                byte[] buf = new byte[size];
                dis.readFully(buf, 0, size);
                this.pngImages[i] = Image.createImage(buf, 0, size);
            }

            dis.close();
            System.gc();
        } catch (Exception ex) {
            System.out.println("Error loadAllPNG():");
            ex.printStackTrace();
        }

    }

    /**
     * For each of the six enemy types it reads /plK.dat: a count byte, then that many
     * size-prefixed PNGs into stageImages[K]. The remaining slots of the 15 are set to null so
     * that loadStageImages knows where the set ends.
     */
    private void loadEnemyImages() {
        try {
            for (int k = 0; k < 6; k++) {
                DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/pl" + k + ".dat"));
                byte cnt = dis.readByte();
                for (int i = 0; i < cnt; i++) {
                    short size = dis.readShort();
                    byte[] buf = new byte[size];
                    dis.readFully(buf, 0, size);
                    this.stageImages[k][i] = Image.createImage(buf, 0, size);
                }
                dis.close();
                for (int i = cnt; i < 15; i++) {
                    this.stageImages[k][i] = null;
                }
            }
            System.gc();
        } catch (Exception ex) {
            System.out.println("Error loadAllEnemy():");
            ex.printStackTrace();
        }

    }

    /**
     * On the title, any command acts as FIRE. The pause label also sends the FIRE key code. OK or
     * back ends game over early in state 6 and otherwise acts as key 5.
     */
    public void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        if (this.gameState == 0) {
            keyPressed(getKeyCode(Canvas.FIRE));
        } else if (label.equals(this.texts.get("softkeys.pause"))) {
            keyPressed(getKeyCode(Canvas.FIRE));
        } else if (label.equals(this.texts.get("softkeys.ok"))
                || label.equals(this.texts.get("softkeys.back"))) {
            if (this.gameState == 6) {
                this.stateTimer = 0;
            } else {
                keyPressed(Canvas.KEY_NUM5);
            }
        }
    }

    /**
     * Keeps a single soft-key command. When the label changes, the old command is removed and a
     * new one with that label is added, or none if the label is empty. Repeated calls with the
     * same label, as made on every fight frame, change nothing.
     */
    public void setSoftLabel(String str) {
        if (!(this.softCommand.getLabel().equals(str))) {
            removeCommand(this.softCommand);
            this.softCommand = new Command(str, Command.OK, 1);

            if (!(str.equals(""))) {
                addCommand(this.softCommand);
            }
        }
    }
}
