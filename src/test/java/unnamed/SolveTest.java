package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 and 7: solving a level, its unlocks and records, and the name entry. */
public class SolveTest
{
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	/**
	 * Saves level 0 one quarter turn at 33 short of its goal with the given time, restarts the
	 * MIDlet, continues it and turns; the phone is left where the solve leads.
	 */
	private void solveLevelZero(int seconds, int record) throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		phone.startLevel(0);
		byte[][] board = Phone.copy((byte[][]) phone.get("goalBoard"));
		phone.end();
		for (int turn = 0; turn < 3; turn++)
		{
			byte top = board[2][3];
			board[2][3] = board[3][2];
			board[3][2] = board[4][3];
			board[4][3] = board[3][4];
			board[3][4] = top;
		}
		SaveData save = new SaveData();
		save.load();
		save.saveProgress(0, seconds, board);
		int[] scores = new int[9];
		scores[0] = record;
		save.saveBestScores(scores);

		phone = Phone.bootStopped(false).toMenu();
		phone.tap(Phone.FIRE);
		phone.step(300);
		phone.closeList();
		phone.tap('5');
		phone.run(400);
		assertTrue(phone.b("solved"));
		phone.run(600);
		assertTrue(phone.b("outroShown"));
		// The outro waits for 5 s or a key.
		phone.run(4000);
		assertEquals(4, phone.i("screenState"));
		phone.tap('7');
		phone.step(10);
	}

	@Test public void solvingUnlocksLevelsAndAsksForANameWithoutRecord() throws Exception
	{
		solveLevelZero(30, 0);
		assertEquals(5, phone.i("screenState"));
		SaveData save = new SaveData();
		save.load();
		assertArrayEquals(new boolean[] {true, true, false, true, false, false, false, false, false}, save.loadUnlocked());
		assertFalse(save.hasProgress());
	}

	@Test public void nameEntryTypesWithMultiTapAndStoresTheRecord() throws Exception
	{
		solveLevelZero(30, 0);
		int score = phone.i("score");
		// 2 twice is B; another key commits it; 3 waits 700 ms to commit D.
		phone.taps('2', 2);
		phone.tap('3');
		phone.run(800);
		assertEquals("\u0001\u0003", phone.get("nameInput"));
		// Left moves the caret before B, 4 types G there, Backspace deletes it again.
		phone.tap(Phone.LEFT);
		assertEquals(1, phone.i("nameCursor"));
		phone.tap('4');
		phone.run(800);
		assertEquals("\u0001\u0006\u0003", phone.get("nameInput"));
		phone.tap(Phone.BACKSPACE);
		assertEquals("\u0001\u0003", phone.get("nameInput"));
		phone.tap(Phone.RIGHT);
		phone.tap(Phone.HASH);
		phone.run(800);
		assertEquals("\u0001\u0003\u0040", phone.get("nameInput"));
		phone.tap(Phone.LEFT_SOFT);
		assertEquals(3, phone.i("screenState"));
		assertEquals(1, phone.i("menuState"));
		SaveData save = new SaveData();
		save.load();
		assertEquals(score, save.loadBestScores()[0]);
		assertEquals("\u0001\u0003\u0040\u0040\u0040\u0040\u0040\u0040\u0040", save.loadBestNames()[0]);
	}

	/** Enters the name entry after a finished level, as the outro's end does. */
	private void finish(int level, int score, int record)
	{
		phone.set("currentLevel", Integer.valueOf(level));
		phone.set("score", Integer.valueOf(score));
		phone.set("targetScore", Integer.valueOf(record));
		phone.set("nameInput", "");
		phone.set("stateEntered", Boolean.FALSE);
		phone.set("screenState", Integer.valueOf(5));
		phone.step(10);
	}

	@Test public void unlockRulesAndRecordCheck() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		boolean[] open = (boolean[]) phone.get("unlockedLevels");
		finish(1, 50, 0);
		assertEquals(5, phone.i("screenState"));
		assertArrayEquals(new boolean[] {true, false, true, false, true, true, false, false, false}, open);
		// A time that does not beat the record goes back to the menu on the level list.
		finish(2, 50, 50);
		assertEquals(3, phone.i("screenState"));
		assertEquals(1, phone.i("menuState"));
		assertArrayEquals(new boolean[] {true, false, true, false, true, true, true, true, true}, open);
		finish(5, 9999, 0);
		assertEquals(3, phone.i("screenState"));
		finish(4, 49, 50);
		assertEquals(5, phone.i("screenState"));
		assertFalse(open[1] || open[3]);
		SaveData save = new SaveData();
		save.load();
		assertArrayEquals(open, save.loadUnlocked());
		// An empty name stores nothing.
		phone.tap(Phone.FIRE);
		assertEquals(3, phone.i("screenState"));
		assertEquals(0, ((int[]) phone.get("bestScores"))[4]);
	}

	@Test public void multiTapWrapsAndNamesStopAtNineCharacters() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		finish(0, 20, 0);
		// 2 offers A, B, C, 2 and then wraps to A.
		phone.taps('2', 5);
		phone.run(800);
		assertEquals("\u0000", phone.get("nameInput"));
		for (int i = 0; i < 10; i++) { phone.tap('5'); phone.tap('6'); }
		phone.run(800);
		assertEquals(9, ((String) phone.get("nameInput")).length());
		assertEquals(10, phone.i("charSet"));
		phone.tap('7');
		phone.run(800);
		assertEquals(9, ((String) phone.get("nameInput")).length());
	}
}
