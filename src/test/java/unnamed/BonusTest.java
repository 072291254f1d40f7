/*
 * Boots a fresh phone with the game loop stopped, opens all nine levels through SaveData before
 * reaching the menu, and checks that the bonus flag is set. It then starts level 0, reads the
 * frame sizes of two RotatingSprites by reflection and draws them at every angle. Last it checks
 * one snapped angle by its pixels, and plays one turn frame by frame.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** Job 14: with every level open, tiles and cursor get five frames and sweep smoothly. */
public class BonusTest
{
	private Phone phone;

	@After public void end() { if (phone != null) { phone.end(); } }

	/**
	 * Reads a private int array of RotatingSprite, one entry per frame.
	 */
	private static int[] sizes(RotatingSprite sprite, String name) throws Exception
	{
		Field field = RotatingSprite.class.getDeclaredField(name);
		field.setAccessible(true);
		return (int[]) field.get(sprite);
	}

	@Test public void fiveFrameSpritesDrawAtEveryAngleOfASweep() throws Exception
	{
		phone = Phone.bootStopped(true);
		boolean[] all = new boolean[9];
		java.util.Arrays.fill(all, true);
		new SaveData().saveUnlocked(all);
		phone.toMenu();
		assertTrue(phone.b("bonusUnlocked"));
		phone.startLevel(0);
		phone.closeList();
		RotatingSprite[] sprites = {(RotatingSprite) phone.get("tileSprite1"), (RotatingSprite) phone.get("crossSprite")};
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		for (RotatingSprite sprite : sprites)
		{
			int[] widths = sizes(sprite, "widths"), heights = sizes(sprite, "heights");
			assertEquals(5, widths.length);
			for (int i = 1; i < 5; i++)
			{
				assertTrue(widths[i] >= widths[0] && heights[i] >= heights[0]);
			}
			// Angles -1 through 359, so one negative angle is drawn too.
			for (int angle = -1; angle < 360; angle++) { sprite.draw(g, angle, 120, 150); }
		}
		// 330 keeps its last quarter: it snaps to 324 and draws the wider turned frame.
		RotatingSprite tile = sprites[0];
		assertEquals(324, tile.snapAngle(330));
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
		tile.draw(image.getGraphics(), 330, 120, 150);
		// A fresh mutable image is white, so a drawn pixel one past half of frame 0's width from
		// centre 120 proves that a wider frame was used.
		assertNotEquals(0xFFFFFF, Phone.pixel(image, 121 + sizes(tile, "widths")[0] / 2, 150));
		// A turn with 5 draws every step of its sweep.
		byte[][] before = Phone.copy((byte[][]) phone.get("board"));
		phone.tap('5');
		for (int t = 0; t < 12; t++)
		{
			// Twelve 30 ms steps give 360 ms, rendering after each, which is enough for the turn
			// to finish.
			phone.step(30);
			phone.render();
		}
		assertEquals(before[3][2], ((byte[][]) phone.get("board"))[2][3]);
	}
}
