/*
 * An abstract full-screen canvas that draws its own soft-key bar along the bottom edge, showing
 * the labels of one left and one right command. addCommand files each command into the left or
 * right slot by its type, and removeCommand clears whichever slot holds it. paintBar draws the bar
 * and then calls paintLabels with the bar's top edge. The colours, font and bar height are static,
 * so every instance shares them. Once hideAt is nonzero and has passed, each paintBar call moves
 * the bar down one step until it is drawn no more.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class SoftKeyCanvas extends FullCanvas {	
	public static Font font= Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static int barHeight= 19;
	public static int lineColor= rgb(255, 255, 255);
	public static int barColor= rgb(0, 0, 0);
	public static int textColor= rgb(255, 255, 255);
	public static int backColor= barColor;
	public static int animDelay= 5000;
	public static boolean animating= false;
	public static int restHeight= barHeight;
	public Command leftCommand= null;
	public Command rightCommand= null;
	public boolean closed= false;
	private long hideAt= 0;
	private int steps= 1;
	private int elapsedSteps= 0;
	private int leftMargin= 5;
	private int rightMargin= 5;
	
	public void paintBar(Graphics graphics) {
		// This resets the origin to the screen corner, so the bar lands at the bottom whatever
		// translation the caller left in place.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		// once the hide time has passed, the bar slides down one step per paint until it is gone
		if (hideAt!=0 && System.currentTimeMillis()>hideAt) {
			if (++elapsedSteps>steps) {
				return;
			}
		}
		// For example, with a height of 208, barHeight 19 and steps 1, the top is 189 before
		// hiding and 208 after one step, which is fully off screen.
		int top= getHeight() - barHeight + elapsedSteps*barHeight/steps;
		graphics.setColor(barColor);
		graphics.fillRect(0, top+1, getWidth(), barHeight);
		graphics.setColor(lineColor);
		graphics.drawLine(0, top+1, getWidth(), top+1);
		paintLabels(graphics, top);
	}
	
	public void paintLabels(Graphics graphics,int top) {
		graphics.setColor(textColor);		
		if (leftCommand!=null) {						
			graphics.drawString(leftCommand.getLabel(), leftMargin, top+5, Graphics.LEFT|Graphics.TOP);
		} 
		if (rightCommand!=null) {
			graphics.drawString(rightCommand.getLabel(), getWidth()-rightMargin, top+5, Graphics.RIGHT|Graphics.TOP);
		} 
	}
	
	public void addCommand(Command command) {
		if (command!=null) {
			int type= command.getCommandType();
			// Any other type is ignored. A later command of the same side replaces the earlier
			// one.
			switch (type) {
				case Command.SCREEN:
				case Command.OK:
				case Command.HELP:
				case Command.ITEM: 
					leftCommand= command; 
					break; 
				case Command.BACK:
				case Command.CANCEL: 	  	 
				case Command.EXIT:
					rightCommand= command;
					break;
			}
		}
	}
	
	public void removeCommand(Command command) {
		if (command!=null) {
			if (rightCommand!=null && command.equals(rightCommand)) {
				rightCommand= null;
			}
			if (leftCommand!=null && command.equals(leftCommand)) {
				leftCommand= null;
			}
		}
	}
	
	public void setCommandListener(CommandListener commandListener) {
	};
		
	public static int rgb(int red, int green, int blue) {
		// Each channel is masked to eight bits, so rgb(255,128,0) gives 0xFF8000.
		return ((red&255)<<16)+((green&255)<<8)+(blue&255);
	}
}
