package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The conventions that the sweep and RotatingSprite rely on. */
public class FixedMathTest
{
	@Test public void anglesInDegreesAndRatiosTimesAThousand()
	{
		assertEquals(1000, FixedMath.cos(0));
		assertEquals(0, FixedMath.sin(0));
		assertEquals(1000, FixedMath.sin(90));
		assertEquals(0, FixedMath.cos(90));
		assertEquals(-469, FixedMath.sin(-28));
		assertEquals(883, FixedMath.cos(-28));
		assertEquals(-438, FixedMath.cos(116));
		assertEquals(899, FixedMath.sin(116));
		assertEquals(-1000, FixedMath.sin(270));
		// The diagonal of a 30x40 frame and its angle, and back.
		assertEquals(50, FixedMath.sqrt(2500));
		assertEquals(21, FixedMath.sqrt(450));
		assertEquals(37, FixedMath.asin(600));
		assertEquals(37, FixedMath.acos(800));
		assertEquals(44, FixedMath.acos(714));
		assertEquals(0, FixedMath.asin(0));
		assertEquals(90, FixedMath.asin(1000));
		assertEquals(600, FixedMath.sin(FixedMath.asin(600)) / 10 * 10);
	}
}
