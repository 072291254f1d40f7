package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 11 and 13: the saved game, unlocks and records across restarts of the MIDlet. */
public class SaveTest
{
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	/** Exit from the main menu, confirmed, as a player leaves the game. */
	private void exitFromMenu() throws Exception
	{
		phone.tap(Phone.UP);
		phone.tap(Phone.FIRE);
		assertEquals(7, phone.i("menuState"));
		phone.press(Phone.LEFT_SOFT);
		phone.step(10);
		phone = null;
	}

	@Test public void continueReopensTheSavedLevelAfterRestarts() throws Exception
	{
		phone = Phone.bootStopped(true);
		new SaveData().saveUnlocked(new boolean[] {true, true, false, true, false, false, false, false, false});
		phone.toMenu();
		phone.startLevel(2);
		phone.closeList();
		phone.step(7000);
		byte[][] board = Phone.copy((byte[][]) phone.get("board"));
		// Main menu in the in-level menu saves; then exit, restart, exit again from the menu.
		phone.levelMenu(5);
		assertEquals(3, phone.i("screenState"));
		exitFromMenu();
		phone = Phone.bootStopped(false).toMenu();
		assertEquals(0, phone.i("menuCursor"));
		exitFromMenu();
		phone = Phone.bootStopped(false).toMenu();
		phone.tap(Phone.FIRE);
		assertEquals(3, phone.i("currentLevel"));
		assertTrue(phone.b("continueSaved"));
		assertArrayEquals(board, (byte[][]) phone.get("board"));
		phone.step(300);
		assertEquals(7000L, ((Long) phone.get("playTime")).longValue());
		phone.closeList();
		phone.step(1000);
		assertEquals(8, phone.i("score"));
	}

	@Test public void firstRunOpensLevelZeroAndUnlocksAndRecordsSurviveARestart() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		assertArrayEquals(new boolean[] {true, false, false, false, false, false, false, false, false},
				(boolean[]) phone.get("unlockedLevels"));
		assertFalse(phone.b("hasProgress"));
		assertArrayEquals(new int[9], (int[]) phone.get("bestScores"));
		// The game's own store, as the end of a level writes it.
		SaveData save = (SaveData) phone.get("saveData");
		boolean[] open = {true, true, false, true, false, false, false, false, false};
		int[] scores = {0, 0, 0, 77, 0, 0, 0, 0, 0};
		String[] names = {"", "", "", "\u0000\u003b\u0040\u0040\u0040\u0040\u0040\u0040\u0040", "", "", "", "", ""};
		save.saveUnlocked(open);
		save.saveBestScores(scores);
		save.saveBestNames(names);
		exitFromMenu();
		phone = Phone.bootStopped(false).toMenu();
		assertArrayEquals(open, (boolean[]) phone.get("unlockedLevels"));
		assertArrayEquals(scores, (int[]) phone.get("bestScores"));
		assertArrayEquals(names, (String[]) phone.get("bestNames"));
		assertFalse(phone.b("hasProgress"));
	}
}
