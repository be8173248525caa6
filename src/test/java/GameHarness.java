import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.microemu.app.Headless;

/**
 * Starts fight25 in MicroEmulator, headless and in this JVM, and drives it as the host does: keys
 * go to keyPressed, and what a player sees is read from the canvas. Fields with nothing public to
 * show them are read or set by reflection.
 */
public abstract class GameHarness {
    private static final short[] BLOCKS = FightCanvas.blockSuccessTable.clone();
    protected static FightCanvas canvas;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Gives back the enemy's block chances that a test changed. */
    @After
    public void restoreBlocks() {
        System.arraycopy(BLOCKS, 0, FightCanvas.blockSuccessTable, 0, BLOCKS.length);
    }

    /** Starts the MIDlet with the given record store manager and waits for the title menu. */
    protected static void start(String rms) throws Exception {
        final FightCanvas before = canvas;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "fight25"});
        waitFor("the canvas", () -> {
            Object current = Display.getDisplay(FightCanvas.midlet).getCurrent();
            return current instanceof FightCanvas && current != before;
        });
        canvas = (FightCanvas) Display.getDisplay(FightCanvas.midlet).getCurrent();
        waitFor("the title menu", () -> num("gameRunning") == 1 && "OK".equals(softKey()));
    }

    /** Polls until the check holds, for 30 seconds at most; a check that throws has not held. */
    protected static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception notYet) {
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    protected static void press(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    protected static void pressAction(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /**
     * A key that lands between two logic frames can be cleared unread, as on the phone, so it is
     * pressed again until the check holds.
     */
    protected static void pressUntil(int keyCode, String what, Check check) throws Exception {
        for (int i = 0; i < 20; i++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                if (check.ok()) {
                    return;
                }
                Thread.sleep(2);
            }
        }
        fail("key " + keyCode + " did not lead to " + what);
    }

    protected static String softKey() {
        return canvas.leftCommand == null ? "" : canvas.leftCommand.getLabel();
    }

    protected static String label() {
        return FightCanvas.currentLabel;
    }

    protected static Field field(String name) throws Exception {
        Field f = FightCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    protected static int num(String name) throws Exception {
        Object value = get(name);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return ((Number) value).intValue();
    }

    protected static void set(String name, int value) throws Exception {
        Field f = field(name);
        if (f.getType() == short.class) {
            f.setShort(canvas, (short) value);
        } else if (f.getType() == boolean.class) {
            f.setBoolean(canvas, value != 0);
        } else {
            f.setInt(canvas, value);
        }
    }

    /** Moves right through the title menu to the item with this label. */
    protected static void toItem(String itemLabel) throws Exception {
        for (int i = 0; i < 5 && !itemLabel.equals(label()); i++) {
            final String before = label();
            pressAction(Canvas.RIGHT);
            waitFor("the next item", () -> !"".equals(label()) && !before.equals(label()));
        }
        assertEquals(itemLabel, label());
    }

    /** From a fight, back to the title through the pause box's Title choice. */
    protected static void toTitle() throws Exception {
        pressAction(Canvas.FIRE);
        pressAction(Canvas.DOWN);
        press(53);
        waitFor("the title", () -> num("gameState") == 0 && "Start".equals(label()));
    }

    /** From the title, Start, then waits until the first round's FIGHT banner is gone. */
    protected static void newGame() throws Exception {
        toItem("Start");
        press(53);
        fightReady();
    }

    /**
     * Waits for the fight to take keys. Once the round's first frame has reset the fighters, the
     * enemy is kept from choosing attacks, so that a test starts the attacks it needs.
     */
    protected static void fightReady() throws Exception {
        waitFor("a fight", () -> num("gameState") == 1 && num("roundStarted") == 1);
        set("enemyIdleTimer", 1000000);
        waitFor("the end of the FIGHT banner", () -> num("stateTimer") == 0 && num("roundStarted") == 1
                && num("gameRunning") == 1 && "Pause".equals(softKey()));
    }

    /** Counts the starts of a sound, and hands each change on to the canvas as before. */
    protected static class Recorder implements SoundListener {
        volatile int starts;

        public void soundStateChanged(Sound sound, int event) {
            if (event == 0) {
                this.starts++;
            }
            canvas.soundStateChanged(sound, event);
        }
    }

    protected static Recorder listen(String soundField) throws Exception {
        Recorder recorder = new Recorder();
        ((Sound) get(soundField)).setSoundListener(recorder);
        return recorder;
    }
}
