import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 6, and the records read at the next start (jobs 1 and 3): the host keeps them in files
 * here, as on a phone.
 */
public class QuitTest extends GameHarness {
    @Test
    public void quitSavesTheSoundOptionAndTheNextStartReadsItBack() throws Exception {
        File home = Files.createTempDirectory("fight25").toFile();
        System.setProperty("user.home", home.getPath());
        start("file");
        canvas.saveScore("data", 4321);
        pressAction(Canvas.RIGHT);
        press(53);
        waitFor("sound off", () -> "Sound: Off".equals(label()));
        pressAction(Canvas.LEFT);
        pressAction(Canvas.LEFT);
        waitFor("Quit", () -> "Quit".equals(label()));
        final fight25 first = FightCanvas.midlet;
        press(53);
        waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(first) == null);
        assertEquals(2, canvas.loadScore("soundoption"));

        // A phone starts the next run in a new VM, with the menu's static choice back at Start.
        set("selectedMenu", 0);
        start("file");
        assertEquals(4321, num("hiScore"));
        assertEquals(2, num("soundOption"));
        pressAction(Canvas.RIGHT);
        waitFor("the sound item", () -> "Sound: Off".equals(label()));
    }
}
