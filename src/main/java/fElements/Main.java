package fElements;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: the phone starts the game here.
 */
public final class Main extends MIDlet
{
	private GameCanvas canvas;
	
	public final void startApp()
	{
		// The canvas, and with it the game thread, is created on the first call only.
		if (canvas == null) { canvas = new GameCanvas(this); }
		Display.getDisplay(this).setCurrent(canvas);
	}
	public final void pauseApp() { }
	public final void destroyApp(boolean unconditional)
	{
		canvas.running = false;
		canvas.release();
	}
	/**
	 * Called by the game loop once the player confirms Exit.
	 */
	public final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
