/*
 * JUnit tests that run one game for the whole class on a memory record store and drive its fight
 * through GameHarness. Keys go to the canvas, enemy attacks are forced by setting fields, and
 * results are read back by reflection. The tests share the running canvas, so each one begins
 * where the last left off; the @Before step brings that to a fight with rested arms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7, 8 and 12: a new game, the fight's punches, special and guards, and the pause box. */
public class FightTest extends GameHarness {
    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
    }

    @Before
    public void fight() throws Exception {
        // State 0 is the title. The pause test ends there, so the next test needs a new game,
        // while the other tests leave a fight running that only has to settle.
        if (num("gameState") == 0) {
            newGame();
        } else {
            fightReady();
        }
        // Each test starts with both arms at rest and no hurt timer running, so its counts start
        // from a quiet fighter.
        waitFor("rested arms", () -> num("leftArmState") + num("rightArmState") + num("hurtTimer") == 0);
    }

    /** The enemy blocks a punch when a draw modulo this divisor is 0: 1 always, a large one hardly. */
    private static void enemyBlocks(boolean always) throws Exception {
        FightCanvas.blockSuccessTable[num("stageNumber")] = always ? (short) 1 : Short.MAX_VALUE;
    }

    private static void enemyAttacks(int attack, boolean heavy) throws Exception {
        set("enemyHeavy", heavy ? 1 : 0);
        set("enemyAttackPhase", 0);
        set("enemyAttack", attack);
        waitFor("the enemy's attack to end", () -> num("enemyAttack") == 0);
        // guard() holds a guard with a huge timer; cutting it to 1 lets the guard lapse on the
        // next frame, so the arms can come to rest.
        if (num("guardTimer") > 1) {
            set("guardTimer", 1);
        }
        waitFor("the player to recover", () -> num("leftArmState") + num("rightArmState") + num("hurtTimer") == 0);
    }

    /** Guards with the key and holds the guard until the enemy's hit meets it. */
    private static void guard(int keyCode, int stance) throws Exception {
        // The stances the tests use: key 52 gives 0, key 54 gives 1 and key 53 gives 2.
        pressUntil(keyCode, "a guard", () -> num("guardTimer") > 0 && num("playerStance") == stance);
        set("guardTimer", 1000000);
    }

    @Test
    public void startPlaysTheRoundIntroAndOpensTheFight() throws Exception {
        toTitle();
        // 53 is key 5, which picks Start, the item that toTitle leaves the menu on.
        press(53);
        waitFor("the new-game screen", () -> "Get ready!".equals(label()));
        waitFor("the round intro", () -> num("gameState") == 4 && "ROUND - 1".equals(label()));
        waitFor("the blink", () -> num("blinkOn") == 1);
        waitFor("the blink", () -> num("blinkOn") == 0);
        waitFor("the FIGHT banner", () -> num("gameState") == 1 && "FIGHT!".equals(label()));
        fightReady();
        assertEquals(1, num("stageNumber"));
        assertEquals(1, num("roundNumber"));
        assertEquals("Pause", softKey());
        assertEquals(100, num("playerVitality"));
        int clock = num("timeLimit");
        waitFor("the clock", () -> num("timeLimit") < clock);
    }

    @Test
    public void punchesHitOrAreBlocked() throws Exception {
        Recorder hit = listen("hitSound");
        Recorder attack = listen("attackSound");
        enemyBlocks(false);
        int score = num("score");
        int enemy = num("enemyVitality");
        int gauge = num("playerGauge");
        // Key 1 (49) throws the left punch and key 3 (51) the right. With blocks off, the left hit
        // gives 100 points and costs the enemy 10 vitality. The right hit gives 100 more and costs
        // 7, making 17 in all, and the two hits raise the gauge by 10.
        pressUntil(49, "a left punch", () -> num("leftArmState") != 0);
        waitFor("the left hit", () -> num("score") == score + 100);
        assertEquals(enemy - 10, num("enemyVitality"));
        assertEquals(1, hit.starts);
        waitFor("rested arms", () -> num("leftArmState") + num("rightArmState") == 0);
        pressUntil(51, "a right punch", () -> num("rightArmState") != 0);
        waitFor("the right fist sliding back", () -> num("rightArmState") == 2 && num("rightArmX") == 70);
        waitFor("the right hit", () -> num("score") == score + 200);
        assertEquals(enemy - 17, num("enemyVitality"));
        assertEquals(gauge + 10, num("playerGauge"));
        waitFor("rested arms", () -> num("leftArmState") + num("rightArmState") + num("enemyHurtTimer") == 0);

        // A divisor of 1 blocks every punch. Score and vitality stay the same, the gauge still
        // gains 1 (11 in all), and the enemy counters with one attack sound.
        enemyBlocks(true);
        pressUntil(49, "a left punch", () -> num("leftArmState") != 0);
        waitFor("the block", () -> num("enemyGuard") == 1);
        assertEquals(enemy - 17, num("enemyVitality"));
        assertEquals(score + 200, num("score"));
        assertEquals(gauge + 11, num("playerGauge"));
        assertEquals(1, attack.starts);
        waitFor("the counter to end", () -> num("enemyAttack") == 0 && num("enemyBlockTimer") == 0);
    }

    @Test
    public void specialNeedsAFullGaugeAndHitsHard() throws Exception {
        // Key 2 (50) throws the special. A gauge of 49 is one short, so three presses start
        // neither a right punch nor the flash.
        enemyBlocks(false);
        set("playerGauge", 49);
        for (int i = 0; i < 3; i++) {
            press(50);
            Thread.sleep(100);
        }
        assertEquals("a special without a full gauge", 0, num("rightArmState") + num("specialFlash"));
        int score = num("score");
        int enemy = num("enemyVitality");
        set("playerGauge", 50);
        pressUntil(50, "the special", () -> num("specialFlash") != 0);
        waitFor("the special's hit", () -> num("score") == score + 500);
        assertEquals(enemy - 26, num("enemyVitality"));
        assertTrue(num("playerGauge") < 50);
    }

    @Test
    public void guardsStopTheEnemysHitsOnTheirSide() throws Exception {
        Recorder hurt = listen("hurtSound");
        // Sums from 100: an unguarded light attack 1 costs 15 (85). The key 4 guard lets it
        // through (70), and the key 6 guard stops it (70). A heavy attack 2 costs 30 past a side
        // guard (40), and the key 5 guard stops it (40).
        int vitality = 100;
        set("playerVitality", vitality);
        enemyAttacks(1, false);
        assertEquals("an unguarded hit", vitality - 15, num("playerVitality"));
        assertEquals(1, hurt.starts);

        guard(52, 0);
        enemyAttacks(1, false);
        assertEquals("a hit past the key 4 guard", vitality - 30, num("playerVitality"));

        guard(54, 1);
        // The key 6 guard counts only once the right arm reaches state 5, with the left arm
        // already across at x 70.
        waitFor("the key 6 guard to count", () -> num("rightArmState") == 5);
        assertEquals("the left arm across first", 70, num("leftArmX"));
        enemyAttacks(1, false);
        assertEquals("a hit through the key 6 guard", vitality - 30, num("playerVitality"));

        guard(52, 0);
        enemyAttacks(2, true);
        assertEquals("a heavy hit past a side guard", vitality - 60, num("playerVitality"));

        guard(53, 2);
        enemyAttacks(2, true);
        assertEquals("a heavy hit through the key 5 guard", vitality - 60, num("playerVitality"));
    }

    @Test
    public void pauseBoxContinuesOrReturnsToTheTitle() throws Exception {
        // Fire opens the pause box with the soft key reading OK. Down and Up move between Title
        // and Continue, and the clock holds still while the box is open.
        pressAction(Canvas.FIRE);
        waitFor("the pause box", () -> num("paused") == 1 && "OK".equals(softKey()));
        int clock = num("timeLimit");
        pressAction(Canvas.DOWN);
        assertEquals(0, num("menuOnContinue"));
        pressAction(Canvas.UP);
        assertEquals(1, num("menuOnContinue"));
        Thread.sleep(200);
        assertEquals("the clock ran in the pause", clock, num("timeLimit"));
        pressAction(Canvas.FIRE);
        waitFor("the fight", () -> num("paused") == 0 && "Pause".equals(softKey()));

        // -6 is the left soft key, which opens and closes the box too.
        press(-6);
        waitFor("the pause box by the soft key", () -> num("paused") == 1 && "OK".equals(softKey()));
        press(-6);
        waitFor("the fight", () -> num("paused") == 0 && "Pause".equals(softKey()));

        // Hiding the canvas pauses the fight. Down then key 5 takes Title, which leaves the game
        // on the title for the next test's @Before.
        canvas.hideNotify();
        assertEquals(1, num("paused"));
        pressAction(Canvas.DOWN);
        press(53);
        waitFor("the title", () -> num("gameState") == 0 && "Start".equals(label()) && "OK".equals(softKey()));
    }
}
