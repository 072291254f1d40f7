/*
 * Full-screen canvas that owns an ElementPuzzle and drives it from its own thread. About every 50
 * ms, the loop updates the game with the elapsed milliseconds, requests a repaint, and services
 * the game's level-load and exit requests. paint hands all drawing to the game. Key events are
 * translated from device codes into game key numbers 0 to 19.
 */
package unnamed;

import fElements.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
	private volatile Thread gameThread;
	private Display display;
	private Main midlet;
	public long lastFrameTime;
	public boolean running;
	public ElementPuzzle game;
	
	/**
	 * Device key codes for the navigation keys, kept as static fields so they can be changed
	 * per device.
	 */
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire = -5;
	
	public GameCanvas(Main midlet)
	{
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		// The game is initialised before the thread starts, since run calls update straight away.
		game = new ElementPuzzle();
		game.init(this);
		setFullScreenMode(true);
		gameThread = new Thread(this);
		gameThread.start();
	}
	public final void release()
	{
		game.release();
	}
	public final void run()
	{
		running = true;
		lastFrameTime = System.currentTimeMillis();
		while (running)
		{
			game.update(System.currentTimeMillis() - lastFrameTime);
			repaint();
			// Level loading runs on this thread and receives the display's alpha level count.
			if (game.loadRequested) { game.loadLevel(display.numAlphaLevels()); }
			if (game.exitRequested) { midlet.exit(); }
			// Stamped after the work and before the sleep, so the next update's elapsed time is
			// roughly the 50 ms sleep.
			lastFrameTime = System.currentTimeMillis();
			try
			{
				Thread.sleep(50);
			} catch(InterruptedException err) { }
		}
	}
	public final void paint(Graphics g)
	{
		game.render(g);
	}
	
	public final void keyPressed(int k)
	{
		// KEY_NUM0 to KEY_NUM9 map to game keys 0 to 9, and KEY_POUND maps to 14.
		if (k == KEY_NUM1) { game.keyPressed((byte) 1); return; }
		if (k == KEY_NUM2) { game.keyPressed((byte) 2); return; }
		if (k == KEY_NUM3) { game.keyPressed((byte) 3); return; }
		if (k == KEY_NUM4) { game.keyPressed((byte) 4); return; }
		if (k == KEY_NUM5) { game.keyPressed((byte) 5); return; }
		if (k == KEY_NUM6) { game.keyPressed((byte) 6); return; }
		if (k == KEY_NUM7) { game.keyPressed((byte) 7); return; }
		if (k == KEY_NUM8) { game.keyPressed((byte) 8); return; }
		if (k == KEY_NUM9) { game.keyPressed((byte) 9); return; }
		if (k == KEY_NUM0) { game.keyPressed((byte) 0); return; }
		// The fixed raw codes -6, -7, -8 and -11 give 10 to 13. Numeric keys are tested first, so
		// a navigation field set to a numeric key's code is reported as that digit instead.
		if (k == -6) { game.keyPressed((byte) 10); return; }
		if (k == -7) { game.keyPressed((byte) 11); return; }
		if (k == -8) { game.keyPressed((byte) 12); return; }
		if (k == -11) { game.keyPressed((byte) 13); return; }
		if (k == KEY_POUND) { game.keyPressed((byte) 14); return; }
		// Navigation keys use the static per-device fields: up 15, left 16, fire 17, right 18,
		// down 19.
		if (k == keyUp) { game.keyPressed((byte) 15); return; }
		if (k == keyLeft) { game.keyPressed((byte) 16); return; }
		if (k == keyFire) { game.keyPressed((byte) 17); return; }
		if (k == keyRight) { game.keyPressed((byte) 18); return; }
		if (k == keyDown) { game.keyPressed((byte) 19); return; }
	}
	/**
	 * Uses the same numbers as keyPressed, so each release matches its press.
	 */
	public final void keyReleased(int k)
	{
		// This line has no return, so a configurable code equal to KEY_NUM0 would also be reported.
		if (k == KEY_NUM0) { game.keyReleased((byte) 0); }
		if (k == KEY_NUM1) { game.keyReleased((byte) 1); return; }
		if (k == KEY_NUM2) { game.keyReleased((byte) 2); return; }
		if (k == KEY_NUM3) { game.keyReleased((byte) 3); return; }
		if (k == KEY_NUM4) { game.keyReleased((byte) 4); return; }
		if (k == KEY_NUM5) { game.keyReleased((byte) 5); return; }
		if (k == KEY_NUM6) { game.keyReleased((byte) 6); return; }
		if (k == KEY_NUM7) { game.keyReleased((byte) 7); return; }
		if (k == KEY_NUM8) { game.keyReleased((byte) 8); return; }
		if (k == KEY_NUM9) { game.keyReleased((byte) 9); return; }
		if (k == -6) { game.keyReleased((byte) 10); return; }
		if (k == -8) { game.keyReleased((byte) 12); return; }
		if (k == -7) { game.keyReleased((byte) 11); return; }
		if (k == -11) { game.keyReleased((byte) 13); return; }
		if (k == KEY_POUND) { game.keyReleased((byte) 14); return; }
		if (k == keyUp) { game.keyReleased((byte) 15); return; }
		if (k == keyLeft) { game.keyReleased((byte) 16); return; }
		if (k == keyFire) { game.keyReleased((byte) 17); return; }
		if (k == keyRight) { game.keyReleased((byte) 18); return; }
		if (k == keyDown) { game.keyReleased((byte) 19); return; }
	}
}
