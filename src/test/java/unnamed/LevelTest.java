package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 4, 5 and 10: level start, play and the in-level menu, with the rules they rest on. */
public class LevelTest
{
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	private Phone levelZero() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		phone.startLevel(0);
		return phone;
	}

	private static int[] tileCounts(byte[][] board)
	{
		int[] counts = new int[6];
		for (byte[] row : board) { for (byte tile : row) { counts[tile]++; } }
		return counts;
	}

	private byte[][] board() { return Phone.copy((byte[][]) phone.get("board")); }

	private byte[] queue() { return (byte[]) phone.get("inputQueue"); }

	@Test public void levelStartScramblesTheBoardAndScrollsTheIntroList() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		phone.tap(Phone.FIRE);
		phone.press(Phone.FIRE);
		phone.game.update(10);
		assertEquals(6, phone.i("screenState"));
		assertTrue(phone.game.loadRequested);
		phone.step(10);
		phone.release(Phone.FIRE);
		assertEquals(4, phone.i("screenState"));
		assertEquals(100, phone.i("loadProgress"));
		byte[][] goal = (byte[][]) phone.get("goalBoard");
		assertArrayEquals(tileCounts(goal), tileCounts(board()));
		assertFalse(java.util.Arrays.deepEquals(goal, board()));
		assertEquals(33, phone.i("cursorCell"));
		// The list opens after 250 ms; line 18 has more than 11 lines, so 8 and 2 step it.
		phone.step(300);
		assertTrue(phone.b("scrolling"));
		assertTrue(phone.i("scrollMax") > 0);
		phone.tap('8');
		phone.tap('8');
		assertEquals(2, phone.i("scrollIndex"));
		phone.tap('2');
		assertEquals(1, phone.i("scrollIndex"));
		// Keys other than 2, 5 and 8 do not reach the puzzle while the list is up.
		phone.tap('6');
		assertEquals(0, queue()[0]);
		phone.closeList();
		assertFalse(phone.b("scrolling"));
		// Select in play opens the second list, which slides away again.
		phone.tap(Phone.LEFT_SOFT);
		assertTrue(phone.b("scrollingBack"));
		phone.closeList();
		assertFalse(phone.b("scrollingBack"));
	}

	@Test public void playMovesTheCursorTurnsTilesAndCountsTime() throws Exception
	{
		levelZero().closeList();
		// Level 0's centres are 22..24, 32..34 and 42..44.
		phone.tap('6');
		phone.run(250);
		assertEquals(34, phone.i("cursorCell"));
		phone.tap('1');
		phone.run(250);
		assertEquals(23, phone.i("cursorCell"));
		phone.tap('8');
		phone.run(250);
		assertEquals(33, phone.i("cursorCell"));

		byte[][] before = board();
		// Each of the five cells ends a turn one quarter further: 180 becomes 270.
		int[][] cross = {{2, 3}, {3, 2}, {3, 3}, {3, 4}, {4, 3}};
		int[][] rotation = (int[][]) phone.get("rotation");
		for (int[] cell : cross) { rotation[cell[0]][cell[1]] = 180; }
		phone.tap('5');
		phone.run(140);
		assertTrue(phone.b("isRotating"));
		assertTrue(phone.i("rotateFrame") > 0);
		assertArrayEquals(before, board());
		phone.run(200);
		assertFalse(phone.b("isRotating"));
		byte[][] after = board();
		assertEquals(before[3][2], after[2][3]);
		assertEquals(before[2][3], after[3][4]);
		assertEquals(before[3][4], after[4][3]);
		assertEquals(before[4][3], after[3][2]);
		assertEquals(before[3][3], after[3][3]);
		for (int[] cell : cross) { assertEquals(270, rotation[cell[0]][cell[1]]); }

		// A held key repeats every 400 ms until it is released.
		phone.tap('4');
		phone.run(250);
		phone.press('6');
		phone.run(250);
		assertEquals(33, phone.i("cursorCell"));
		Thread.sleep(450);
		phone.run(250);
		assertEquals(34, phone.i("cursorCell"));
		phone.release('6');
		Thread.sleep(450);
		phone.run(250);
		assertEquals(34, phone.i("cursorCell"));

		// The clock counts whole seconds of play and stops at 9999.
		int start = phone.i("score");
		phone.step(1000);
		phone.step(1000);
		assertEquals(start + 2, phone.i("score"));
		phone.set("playTime", Long.valueOf(9998500L));
		phone.step(1000);
		phone.step(1000);
		assertEquals(9999, phone.i("score"));
		assertTrue(phone.b("scoreCapped"));
	}

	@Test public void movesOffTheCentresAreRejectedAndTheQueueHoldsFive() throws Exception
	{
		levelZero().closeList();
		// 33 -> 34, then 35 is no centre: the cursor stays and the entry is dropped.
		phone.tap('6');
		phone.tap('6');
		phone.run(500);
		assertEquals(34, phone.i("cursorCell"));
		assertEquals(0, queue()[0]);
		// Seven quick presses: five queue, the rest are dropped.
		for (int i = 0; i < 7; i++) { phone.press('4'); phone.release('4'); }
		assertArrayEquals(new byte[] {4, 4, 4, 4, 4}, queue());
		phone.run(2000);
		assertEquals(32, phone.i("cursorCell"));
		assertEquals(0, queue()[0]);
	}

	@Test public void elementAnimationsRunInTurnOnTheFirstLevels() throws Exception
	{
		levelZero().closeList();
		assertEquals(ElementPuzzle.fireCount + 1, phone.i("fireIndex"));
		phone.set("fireDelay", Long.valueOf(0));
		phone.step(10);
		assertEquals(0, phone.i("fireIndex"));
		boolean water = false, air = false, earth = false, coin = false;
		for (int t = 0; t < 200; t++)
		{
			phone.step(50);
			water |= phone.i("waterIndex") < ElementPuzzle.waterCount;
			air |= phone.i("airIndex") < ElementPuzzle.airCount;
			earth |= phone.i("earthIndex") < ElementPuzzle.earthCount;
			coin |= phone.i("coinIndex") < ElementPuzzle.coinCount;
		}
		assertTrue(water && air && earth && coin);
		assertEquals(ElementPuzzle.coinCount, phone.i("coinIndex"));
	}

	@Test public void inLevelMenuResumesRestartsAndChangesLevel() throws Exception
	{
		phone = Phone.bootStopped(true);
		new SaveData().saveUnlocked(new boolean[] {true, true, false, true, false, false, false, false, false});
		phone.toMenu();
		phone.startLevel(0);
		phone.closeList();
		// The menu slides in with Continue (resume) chosen, which slides it away again.
		phone.tap(Phone.RIGHT_SOFT);
		phone.run(600);
		assertTrue(phone.b("transitioning"));
		assertTrue(phone.b("hasProgress"));
		assertEquals(-1, phone.i("menuCursor"));
		phone.tap(Phone.FIRE);
		phone.run(600);
		assertFalse(phone.b("transitioning"));
		// Restart asks first; No keeps the board, Yes scrambles again with the clock at 0.
		phone.step(5000);
		byte[][] before = board();
		phone.levelMenu(1);
		assertEquals(5, phone.i("menuState"));
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));
		phone.tap(Phone.FIRE);
		phone.tap(Phone.LEFT_SOFT);
		assertFalse(phone.b("transitioning"));
		assertTrue(((Long) phone.get("playTime")).longValue() < 100);
		assertEquals(33, phone.i("cursorCell"));
		assertFalse(java.util.Arrays.deepEquals(before, board()));
		// Levels: the list, a level, then the confirmation loads it.
		phone.levelMenu(2);
		assertEquals(1, phone.i("menuState"));
		phone.taps(Phone.DOWN, 2);
		phone.tap(Phone.FIRE);
		assertEquals(6, phone.i("menuState"));
		phone.tap(Phone.LEFT_SOFT);
		assertEquals(3, phone.i("currentLevel"));
		assertEquals(4, phone.i("screenState"));
		assertEquals(44, phone.i("cursorCell"));
	}

	@Test public void inLevelMenuSavesOnMainMenuAndExit() throws Exception
	{
		levelZero().closeList();
		phone.step(3000);
		phone.levelMenu(5);
		assertEquals(3, phone.i("screenState"));
		assertEquals(0, phone.i("menuCursor"));
		SaveData save = new SaveData();
		save.load();
		assertTrue(save.hasProgress());
		assertEquals(3, save.getSavedTime());
		assertArrayEquals(board(), save.loadBoard());

		// Continue, then Exit from the in-level menu with confirmation.
		phone.tap(Phone.FIRE);
		phone.step(300);
		phone.closeList();
		phone.step(2000);
		phone.levelMenu(6);
		assertEquals(7, phone.i("menuState"));
		phone.press(Phone.LEFT_SOFT);
		phone.step(10);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		save = new SaveData();
		save.load();
		assertTrue(save.hasProgress());
		assertEquals(5, save.getSavedTime());
	}
}
