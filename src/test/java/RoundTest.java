/*
 * JUnit tests of how rounds, stages and the game end, sharing one running game for the class.
 * Before each test, a fight is left through the pause box, a new game is started, and enemy blocks
 * are made almost impossible. A test forces an ending by setting canvas fields or pressing keys,
 * then checks states, labels, score sums and saved records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9, 10, 11 and 13: round ends, stage clear, all clear, game over and the key sequence. */
public class RoundTest extends GameHarness {
    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
    }

    @Before
    public void newFight() throws Exception {
        if (num("gameState") != 0) {
            toTitle();
        }
        newGame();
        Arrays.fill(FightCanvas.blockSuccessTable, Short.MAX_VALUE);
    }

    /** Waits for the round end, and gives the score and time left that its bonus is added to. */
    private static int[] roundEnd() throws Exception {
        // State 2 is the round end. Score and clock are read there, before the round's bonus is
        // added to them.
        waitFor("the round end", () -> num("gameState") == 2);
        return new int[] {num("score"), num("timeLimit")};
    }

    @Test
    public void knockoutWinAddsTheBonusesAndTheNextRoundShowsTheMark() throws Exception {
        Recorder victory = listen("victorySound");
        set("enemyVitality", 5);
        pressUntil(49, "a punch", () -> num("leftArmState") != 0);
        int[] end = roundEnd();
        waitFor("YOU WIN", () -> "Y O U   W I N ".equals(label()));
        waitFor("the next round intro", () -> num("gameState") == 4);
        // The time bonus is the time left rounded down to tens, plus 2000 for the win: a score of
        // 100 with 57 left gives 100 + 50 + 2000 = 2150.
        assertEquals(end[0] + end[1] / 10 * 10 + 2000, num("score"));
        assertEquals(1, victory.starts);
        assertEquals(2, num("roundNumber"));
        fightReady();
        waitFor("the V mark", () -> "V".equals(label()));
    }

    @Test
    public void twoRoundsLostOnTheClockEndTheGame() throws Exception {
        // The saved high score is read first, so the end can check that a game scoring 0 leaves it
        // unchanged.
        int saved = canvas.loadScore("data");
        for (int round = 1; round <= 2; round++) {
            set("playerVitality", 40);
            set("timeLimit", 1);
            roundEnd();
            waitFor("YOU LOSE", () -> "Y O U   L O S E ".equals(label()));
            assertEquals(0, num("score"));
            waitFor("the end of the round end", () -> num("gameState") != 2);
            if (round == 1) {
                assertEquals("the next round intro", 4, num("gameState"));
                fightReady();
                waitFor("the V mark", () -> "V".equals(label()));
            }
        }
        assertEquals("game over", 6, num("gameState"));
        waitFor("GAME OVER", () -> " GAME OVER ".equals(label()));
        waitFor("the title", () -> num("gameState") == 0 && "Start".equals(label()) && "OK".equals(softKey()));
        Image[] all = (Image[]) get("allImages");
        Image[] common = (Image[]) get("commonImages");
        // After game over, allImages slots 39 and 50 again hold the shared images 3 and 14.
        assertSame("digit 0", common[3], all[39]);
        assertSame("the title picture", common[14], all[50]);
        assertEquals(saved, canvas.loadScore("data"));
    }

    @Test
    public void keySequenceWinsTheStageAndLoadsTheNextEnemy() throws Exception {
        // #, 5, 6, * (key codes 35, 53, 54, 42) win the round and clear the stage, which adds 1000
        // to the round's bonuses.
        press(35);
        press(53);
        press(54);
        press(42);
        int[] end = roundEnd();
        waitFor("STAGE CLEAR", () -> num("gameState") == 5);
        fightReady();
        assertEquals(end[0] + end[1] / 10 * 10 + 2000 + 1000, num("score"));
        assertEquals(2, num("stageNumber"));
        // Stage 2 loads enemy set stageOrder[1], and its first image becomes allImages[0].
        assertEquals(FightCanvas.stageOrder[1], num("curPoseSet"));
        Image[][] enemies = (Image[][]) get("stageImages");
        assertSame(enemies[FightCanvas.stageOrder[1]][0], ((Image[]) get("allImages"))[0]);
    }

    @Test
    public void clearingStageEightIsAllClearAndABeatenHighScoreIsSaved() throws Exception {
        set("stageNumber", 8);
        set("stageIndex", 7);
        set("winCount", 1);
        set("enemyVitality", 0);
        int[] end = roundEnd();
        waitFor("ALL CLEAR", () -> num("gameState") == 3 && "BONUS 5000".equals(label()));
        waitFor("the title", () -> num("gameState") == 0 && "OK".equals(softKey()));
        int score = end[0] + end[1] / 10 * 10 + 2000 + 5000;
        assertEquals(score, num("score"));
        assertEquals(score, canvas.loadScore("data"));
        assertEquals(score, num("hiScore"));
    }
}
