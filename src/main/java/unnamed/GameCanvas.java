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
	 * Device key codes for soft and navigation keys, kept as static fields so they can be changed
	 * per device.
	 */
	public static int softKeyLeft = -1;
	public static int softKeyRight = -2;
	public static int keyUp = -3;
	public static int keyDown = -4;
	public static int keyFire = -5;
	
	public GameCanvas(Main midlet)
	{
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		game = new ElementPuzzle();
		// The game is initialised before the thread starts, so the first update sees a ready game.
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
			// update receives the milliseconds elapsed since the previous frame ended. With the 50
			// ms sleep, it runs at most about 20 times a second.
			game.update(System.currentTimeMillis() - lastFrameTime);
			repaint();
			// Level loading runs on the game thread. lastFrameTime is taken afterwards, so load
			// time is not counted in the next delta.
			if (game.levelReady) { game.loadLevel(display.numAlphaLevels()); }
			if (game.exitRequested) { midlet.exit(); }
			lastFrameTime = System.currentTimeMillis();
			try
			{
				Thread.sleep((long)50);
			} catch(InterruptedException err) { }
		}
	}
	public final void paint(Graphics g)
	{
		game.render(g);
	}
	
	public final void keyPressed(int k)
	{
		// 48 to 57 are the character codes of '0' to '9' and map to game keys 0 to 9. 35 is '#'
		// and maps to 14.
		if (k == 49) { game.keyPressed((byte) 1); return; }
		if (k == 50) { game.keyPressed((byte) 2); return; }
		if (k == 51) { game.keyPressed((byte) 3); return; }
		if (k == 52) { game.keyPressed((byte) 4); return; }
		if (k == 53) { game.keyPressed((byte) 5); return; }
		if (k == 54) { game.keyPressed((byte) 6); return; }
		if (k == 55) { game.keyPressed((byte) 7); return; }
		if (k == 56) { game.keyPressed((byte) 8); return; }
		if (k == 57) { game.keyPressed((byte) 9); return; }
		if (k == 48) { game.keyPressed((byte) 0); return; }
		if (k == -6) { game.keyPressed((byte) 10); return; }
		if (k == -7) { game.keyPressed((byte) 11); return; }
		if (k == -8) { game.keyPressed((byte) 12); return; }
		if (k == -11) { game.keyPressed((byte) 13); return; }
		if (k == 35) { game.keyPressed((byte) 14); return; }
		// Configurable codes are tested after the fixed codes, so they only count if they match
		// none of those.
		if (k == softKeyLeft) { game.keyPressed((byte) 15); return; }
		if (k == keyUp) { game.keyPressed((byte) 16); return; }
		if (k == keyFire) { game.keyPressed((byte) 17); return; }
		if (k == keyDown) { game.keyPressed((byte) 18); return; }
		if (k == softKeyRight) { game.keyPressed((byte) 19); return; }
	}
	public final void keyReleased(int k)
	{
		// This line has no return, so a configurable code equal to 48 would also be reported.
		if (k == 48) { game.keyReleased((byte) 0); }
		if (k == 49) { game.keyReleased((byte) 1); return; }
		if (k == 50) { game.keyReleased((byte) 2); return; }
		if (k == 51) { game.keyReleased((byte) 3); return; }
		if (k == 52) { game.keyReleased((byte) 4); return; }
		if (k == 53) { game.keyReleased((byte) 5); return; }
		if (k == 54) { game.keyReleased((byte) 6); return; }
		if (k == 55) { game.keyReleased((byte) 7); return; }
		if (k == 56) { game.keyReleased((byte) 8); return; }
		if (k == 57) { game.keyReleased((byte) 9); return; }
		if (k == -6) { game.keyReleased((byte) 10); return; }
		if (k == -8) { game.keyReleased((byte) 12); return; }
		if (k == -7) { game.keyReleased((byte) 11); return; }
		if (k == -11) { game.keyReleased((byte) 13); return; }
		if (k == 35) { game.keyReleased((byte) 14); return; }
		if (k == softKeyLeft) { game.keyReleased((byte) 15); return; }
		if (k == keyUp) { game.keyReleased((byte) 16); return; }
		if (k == keyFire) { game.keyReleased((byte) 17); return; }
		if (k == keyDown) { game.keyReleased((byte) 18); return; }
		if (k == softKeyRight) { game.keyReleased((byte) 19); return; }
	}
}
