package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 2, 3, 8 and 9: the main menu, the level list, the records table and the help page. */
public class MenuTest
{
	private static final int FONT = 0xEBDCBE, NAME_FONT = 0xEBDCBE, RECORD_DIGITS = 0xE6D2A0;
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	private static boolean rowHas(Image image, int y, int colour)
	{
		for (int x = 0; x < 240; x++) { if (Phone.pixel(image, x, y) == colour) { return true; } }
		return false;
	}

	@Test public void mainMenuWrapsOverItsEntries() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		// Without a saved game Continue is skipped: Levels, Records, Help, Exit.
		assertEquals(1, phone.i("menuCursor"));
		int[] downs = {2, 3, 4, 1};
		for (int expected : downs) { phone.tap(Phone.DOWN); assertEquals(expected, phone.i("menuCursor")); }
		phone.tap(Phone.UP);
		assertEquals(4, phone.i("menuCursor"));
		phone.end();

		new SaveData().saveProgress(0, 5, new byte[10][10]);
		phone = Phone.bootStopped(false).toMenu();
		assertEquals(0, phone.i("menuCursor"));
		phone.tap(Phone.UP);
		assertEquals(4, phone.i("menuCursor"));
		phone.tap(Phone.DOWN);
		assertEquals(0, phone.i("menuCursor"));
	}

	@Test public void levelListSkipsLockedLevelsAndStartsTheChosenOne() throws Exception
	{
		phone = Phone.bootStopped(true);
		new SaveData().saveUnlocked(new boolean[] {true, true, false, true, false, false, false, false, false});
		phone.toMenu();
		phone.tap(Phone.FIRE);
		assertEquals(1, phone.i("menuState"));
		assertEquals(0, phone.i("menuCursor"));
		int[] downs = {1, 3, 0};
		for (int expected : downs) { phone.tap(Phone.DOWN); assertEquals(expected, phone.i("menuCursor")); }
		phone.tap(Phone.UP);
		assertEquals(3, phone.i("menuCursor"));
		// Locked levels are greyed, open ones drawn plain.
		Image list = phone.render();
		assertEquals(0x787878, Phone.pixel(list, 45, 133));
		assertEquals(FONT, Phone.pixel(list, 45, 113));
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));
		assertEquals(1, phone.i("menuCursor"));

		phone.tap(Phone.FIRE);
		phone.taps(Phone.DOWN, 2);
		phone.tap(Phone.LEFT_SOFT);
		assertEquals(3, phone.i("currentLevel"));
		assertEquals(4, phone.i("screenState"));
		assertFalse(phone.b("continueSaved"));
	}

	@Test public void recordsTableShowsTimeAndNameFromMenuAndLevel() throws Exception
	{
		phone = Phone.bootStopped(true);
		SaveData save = new SaveData();
		save.load();
		int[] scores = new int[9];
		scores[3] = 42;
		save.saveBestScores(scores);
		String[] names = save.loadBestNames();
		names[3] = "\u0000\u0001\u0002\u0040\u0040\u0040\u0040\u0040\u0040";
		save.saveBestNames(names);
		phone.toMenu();
		phone.tap(Phone.DOWN);
		phone.tap(Phone.FIRE);
		assertEquals(2, phone.i("menuState"));
		checkRecordRows(phone.render());
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));

		phone.startLevel(0);
		phone.closeList();
		phone.levelMenu(3);
		assertEquals(2, phone.i("menuState"));
		assertTrue(phone.b("transitioning"));
		checkRecordRows(phone.render());
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));
	}

	private static void checkRecordRows(Image table)
	{
		// Level 4 (row 3) has the name at x 85 and 42 s at the right; level 1 has no record.
		assertEquals(NAME_FONT, Phone.pixel(table, 86, 123 + 3 * 15 + 2));
		assertEquals(RECORD_DIGITS, Phone.pixel(table, 194, 125 + 3 * 15 + 2));
		assertEquals(RECORD_DIGITS, Phone.pixel(table, 201, 125 + 3 * 15 + 2));
		assertNotEquals(NAME_FONT, Phone.pixel(table, 86, 123 + 2));
		assertNotEquals(RECORD_DIGITS, Phone.pixel(table, 201, 125 + 2));
	}

	@Test public void helpPageOpensFromMenuAndLevel() throws Exception
	{
		phone = Phone.bootStopped(true).toMenu();
		assertFalse(rowHas(phone.render(), 85, FONT));
		phone.taps(Phone.DOWN, 2);
		phone.tap(Phone.FIRE);
		assertEquals(3, phone.i("menuState"));
		assertTrue(rowHas(phone.render(), 85, FONT));
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));

		phone.startLevel(0);
		phone.closeList();
		phone.levelMenu(4);
		assertEquals(3, phone.i("menuState"));
		assertTrue(rowHas(phone.render(), 8 + 45, FONT));
		phone.tap(Phone.RIGHT_SOFT);
		assertEquals(0, phone.i("menuState"));
	}
}
