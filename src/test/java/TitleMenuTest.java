/*
 * JUnit tests of the title menu, on one game started for the class with a memory record store. The
 * first settled label and soft key are captured in @BeforeClass, because later tests move the
 * menu. Each test then reaches its item with toItem, presses keys, and waits on the label, soft
 * key and game state read from the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 to 5: start, the title menu, the sound option, help and about. */
public class TitleMenuTest extends GameHarness {
    /**
     * Held so the first test can check the start screen whatever order JUnit runs the tests in.
     */
    private static String startLabel;
    private static String startSoftKey;

    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
        String wait = ((TextTable) get("texts")).get("strings.wait");
        // While loading, the label shows the texts' "strings.wait" entry; the first other label is
        // the menu's first item.
        waitFor("the first item's label", () -> label().length() > 0 && !wait.equals(label()));
        startLabel = label();
        startSoftKey = softKey();
    }

    @Test
    public void startLoadsEverythingAndShowsTheTitle() throws Exception {
        assertEquals("Start", startLabel);
        assertEquals("OK", startSoftKey);
        assertEquals(canvas.loadScore("data"), num("hiScore"));
        Image[] png = (Image[]) get("pngImages");
        // Image entries 2 through 20, slot 14 of each of the six enemy sets, and eight effect
        // images must all be loaded.
        for (int i = 2; i < 21; i++) {
            assertNotNull("png.dat entry " + i, png[i]);
        }
        Image[][] enemies = (Image[][]) get("stageImages");
        for (int k = 0; k < 6; k++) {
            assertNotNull("pl" + k + ".dat", enemies[k][14]);
        }
        Image[] fx = (Image[]) get("fxImages");
        for (int i = 0; i < 8; i++) {
            assertNotNull("effect image " + i, fx[i]);
        }
    }

    @Test
    public void leftAndRightCycleTheItemsWithWrapAround() throws Exception {
        toItem("Start");
        // Right from Start steps through five items and wraps back to Start; only the sound item
        // offers Change.
        String[] labels = {"Sound: On", "Help", "About", "Quit", "Start"};
        String[] keys = {"Change", "OK", "OK", "OK", "OK"};
        for (int i = 0; i < labels.length; i++) {
            pressAction(Canvas.RIGHT);
            final String expected = labels[i];
            waitFor(expected, () -> expected.equals(label()));
            assertEquals(keys[i], softKey());
        }
        // Left wraps from Start to Quit.
        pressAction(Canvas.LEFT);
        waitFor("Quit by wrapping left", () -> "Quit".equals(label()));
        pressAction(Canvas.LEFT);
        waitFor("About", () -> "About".equals(label()));
    }

    @Test
    public void fireKeyFiveAndTheSoftKeySwitchTheSound() throws Exception {
        toItem("Sound: On");
        pressAction(Canvas.FIRE);
        waitFor("sound off", () -> "Sound: Off".equals(label()));
        // The Recorder counts play starts, so 0 after playSound shows that a muted sound is never
        // started.
        Recorder hit = listen("hitSound");
        canvas.playSound((com.nokia.mid.sound.Sound) get("hitSound"), 1);
        assertEquals("a sound played with sound off", 0, hit.starts);
        press(53);
        waitFor("sound on", () -> "Sound: On".equals(label()));
        canvas.playSound((com.nokia.mid.sound.Sound) get("hitSound"), 1);
        assertEquals(1, hit.starts);
        // -6 is the left soft key, which reads Change here.
        press(-6);
        waitFor("sound off by the soft key", () -> "Sound: Off".equals(label()));
        press(-6);
        waitFor("sound on by the soft key", () -> "Sound: On".equals(label()));
    }

    @Test
    public void soundsTheDeviceRejectedLeaveTheTitleWorkingAndPlaySilent() throws Exception {
        String[] names = {"attackSound", "hitSound", "hurtSound", "victorySound"};
        Field[] fields = new Field[names.length];
        Object[] sounds = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = field(names[i]);
            sounds[i] = fields[i].get(canvas);
            // Null fields stand for sounds the device could not create. playSound(null) and moving
            // through the menu must still not throw.
            fields[i].set(canvas, null);
        }
        try {
            canvas.playSound(null, 1);
            toItem("Help");
            toItem("Start");
        } finally {
            // Restored in finally because the other tests share this canvas and its sounds.
            for (int i = 0; i < names.length; i++) {
                fields[i].set(canvas, sounds[i]);
            }
        }
    }

    @Test
    public void helpOpensWithBackAndReturns() throws Exception {
        toItem("Help");
        press(53);
        // Help is state 50. Key 5 and Fire both leave it, and the menu stays on Help.
        waitFor("the help screen", () -> num("gameState") == 50 && "Back".equals(softKey()));
        assertTrue(((TextTable) get("texts")).getLines("help").length > 1);
        press(53);
        waitFor("the title", () -> num("gameState") == 0 && "Help".equals(label()) && "OK".equals(softKey()));
        pressAction(Canvas.FIRE);
        waitFor("the help screen", () -> num("gameState") == 50);
        pressAction(Canvas.FIRE);
        waitFor("the title", () -> num("gameState") == 0 && "OK".equals(softKey()));
    }

    @Test
    public void aboutShowsSixLinesAndTheSoftKeyReturns() throws Exception {
        toItem("About");
        press(53);
        // About is state 70; getLine throws if there are fewer than six about lines.
        waitFor("the about screen", () -> num("gameState") == 70 && "Back".equals(softKey()));
        TextTable texts = (TextTable) get("texts");
        for (int i = 0; i < 6; i++) {
            assertNotNull(texts.getLine("about", i));
        }
        press(-6);
        waitFor("the title", () -> num("gameState") == 0 && "About".equals(label()) && "OK".equals(softKey()));
    }
}
