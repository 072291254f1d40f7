package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import fElements.Main;

/**
 * Test helper: boots MicroEmulator headless with fElements.Main, sends the emulator's key codes
 * and, once the game loop is stopped, runs its steps with chosen frame times.
 */
final class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			FIRE = -5, BACKSPACE = -8, HASH = 35;
	/** Record stores of the headless runs, under the user.home that the surefire run sets. */
	static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

	final Main midlet;
	final GameCanvas canvas;
	final ElementPuzzle game;

	private Phone(Main midlet, GameCanvas canvas)
	{
		this.midlet = midlet;
		this.canvas = canvas;
		this.game = canvas.game;
	}

	/** Starts the MIDlet as the emulator does; fresh drops all record stores first. */
	static Phone boot(boolean fresh) throws Exception
	{
		if (fresh) { delete(STORES); }
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "fElements.Main"});
		Main midlet = (Main) MIDletBridge.getCurrentMIDlet();
		Object current = null;
		for (int i = 0; i < 500 && !(current instanceof GameCanvas); i++)
		{
			Thread.sleep(10);
			current = Display.getDisplay(midlet).getCurrent();
		}
		return new Phone(midlet, (GameCanvas) current);
	}

	/** Boots with the game loop stopped, so the test runs its frames. */
	static Phone bootStopped(boolean fresh) throws Exception
	{
		Phone phone = boot(fresh);
		phone.canvas.running = false;
		Thread.sleep(200);
		return phone;
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null) { for (File child : children) { delete(child); } }
		file.delete();
	}

	/** One pass of GameCanvas.run's loop with the given frame time. */
	void step(long delta)
	{
		game.update(delta);
		if (game.loadRequested) { game.loadLevel(256); }
		if (game.exitRequested) { midlet.exit(); }
	}

	/** Runs ms of frames of at most 50 ms each. */
	void run(long ms)
	{
		for (; ms > 0; ms -= 50) { step(Math.min(50, ms)); }
	}

	private DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the emulator's event queue has handled what was sent before. */
	void sync() throws InterruptedException
	{
		final Object lock = new Object();
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run() { synchronized (lock) { done[0] = true; lock.notifyAll(); } }
		});
		synchronized (lock) { while (!done[0]) { lock.wait(); } }
	}

	void press(int code) throws InterruptedException { display().keyPressed(code); sync(); }

	void release(int code) throws InterruptedException { display().keyReleased(code); sync(); }

	/** A short key press with one frame while it is down and one after. */
	void tap(int code) throws InterruptedException
	{
		press(code);
		step(10);
		release(code);
		step(10);
	}

	void taps(int code, int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++) { tap(code); }
	}

	/** From the first logo to the main menu, skipping what a key skips. */
	Phone toMenu() throws InterruptedException
	{
		step(10);
		tap(FIRE);
		tap(FIRE);
		run(4050);
		tap(FIRE);
		return this;
	}

	/** From the main menu: Levels, the level at the given list position, and its intro wait. */
	void startLevel(int downs) throws InterruptedException
	{
		while (i("menuCursor") != 1) { tap(DOWN); }
		tap(FIRE);
		taps(DOWN, downs);
		tap(FIRE);
		step(300);
		step(10);
	}

	/** Slides the intro list away, so the level is in play. */
	void closeList() throws InterruptedException
	{
		tap(FIRE);
		run(1000);
	}

	/** In play: opens the in-level menu and selects the entry the given downs below Continue. */
	void levelMenu(int downs) throws InterruptedException
	{
		tap(RIGHT_SOFT);
		run(600);
		taps(DOWN, downs);
		tap(FIRE);
	}

	Image render()
	{
		Image image = Image.createImage(240, 320);
		game.render(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Ends the MIDlet without the exit path, for tests that leave it running. */
	void end()
	{
		canvas.running = false;
		if (MIDletBridge.getCurrentMIDlet() == midlet) { midlet.notifyDestroyed(); }
	}

	Object get(String name)
	{
		try
		{
			Field field = ElementPuzzle.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		} catch (Exception err) { throw new AssertionError(err); }
	}

	int i(String name) { return ((Number) get(name)).intValue(); }

	boolean b(String name) { return ((Boolean) get(name)).booleanValue(); }

	void set(String name, Object value)
	{
		try
		{
			Field field = ElementPuzzle.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(game, value);
		} catch (Exception err) { throw new AssertionError(err); }
	}

	static byte[][] copy(byte[][] board)
	{
		byte[][] out = new byte[board.length][];
		for (int r = 0; r < board.length; r++) { out[r] = (byte[]) board[r].clone(); }
		return out;
	}
}
