/*
 * A MIDlet that registers itself in FightCanvas.midlet and builds the canvas. startApp shows that
 * canvas, and destroyApp reports that the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class fight25 extends MIDlet {	
	private Display display;
	private FightCanvas mainScreen;
	
	public fight25() {
		FightCanvas.midlet= this;
		this.mainScreen = new FightCanvas(this);
		this.display = Display.getDisplay(this);
	}
	
	public void startApp() {
		display.setCurrent(mainScreen);
	}
	
	public void pauseApp() { 
	}
	
	public void destroyApp(boolean unconditional) {    
	    notifyDestroyed();
	}
}
