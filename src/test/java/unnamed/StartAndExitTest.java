package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 and 12, with the game's own loop running in real time. */
public class StartAndExitTest
{
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	private void waitForState(int state, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (phone.i("screenState") != state && System.currentTimeMillis() < end) { Thread.sleep(20); }
		assertEquals(state, phone.i("screenState"));
	}

	private void pressKey(int code) throws InterruptedException
	{
		phone.press(code);
		phone.release(code);
	}

	@Test public void logosIntroAndCoverLeadToTheMainMenu() throws Exception
	{
		phone = Phone.boot(true);
		assertEquals(0, phone.i("screenState"));
		// The first logo leaves on its own after 2 s.
		waitForState(1, 3000);
		Thread.sleep(100);
		pressKey(Phone.FIRE);
		waitForState(9, 1000);
		// The intro text takes no key and lasts 4 s.
		pressKey(Phone.FIRE);
		Thread.sleep(2500);
		assertEquals(9, phone.i("screenState"));
		waitForState(2, 2000);
		Thread.sleep(100);
		pressKey(Phone.FIRE);
		waitForState(3, 1000);
		assertEquals(0, phone.i("menuState"));
		// No saved game: the cursor starts on Levels.
		assertEquals(1, phone.i("menuCursor"));
	}

	@Test public void confirmedExitEndsTheMidletOnce() throws Exception
	{
		phone = Phone.boot(true);
		pressKey(Phone.FIRE);
		waitForState(1, 1000);
		Thread.sleep(100);
		pressKey(Phone.FIRE);
		waitForState(2, 6000);
		Thread.sleep(100);
		pressKey(Phone.FIRE);
		waitForState(3, 1000);
		// Up wraps from Levels to Exit; select asks, Back keeps the game, select again and Yes ends it.
		phone.press(Phone.UP);
		Thread.sleep(100);
		phone.release(Phone.UP);
		Thread.sleep(150);
		assertEquals(4, phone.i("menuCursor"));
		pressKey(Phone.FIRE);
		Thread.sleep(150);
		assertEquals(7, phone.i("menuState"));
		pressKey(Phone.RIGHT_SOFT);
		Thread.sleep(150);
		assertEquals(0, phone.i("menuState"));
		assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		pressKey(Phone.FIRE);
		Thread.sleep(150);
		pressKey(Phone.LEFT_SOFT);
		Thread.sleep(500);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(phone.canvas.running);
		// release ran: the images are dropped.
		assertNull(phone.get("menuImage"));
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement frame : thread.getStackTrace())
			{
				assertFalse("game loop still runs", frame.getClassName().equals(GameCanvas.class.getName()));
			}
		}
	}
}
