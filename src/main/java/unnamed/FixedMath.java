package unnamed;

/**
 * Integer trigonometry in degrees. Ratios are scaled by 1000, so sin 90 gives 1000.
 */
public final class FixedMath
{
	private FixedMath() { }
	
	/**
	 * Rounds half away from zero, since CLDC's Math has no round.
	 */
	private static int round(double value)
	{
		if (value < 0) { return -(int)(-value + 0.5); }
		return (int)(value + 0.5);
	}
	public static int sin(int deg)
	{
		return round(Math.sin(Math.toRadians(deg)) * 1000);
	}
	public static int cos(int deg)
	{
		return round(Math.cos(Math.toRadians(deg)) * 1000);
	}
	/**
	 * Whole degrees 0..90 whose sine lies nearest v (v scaled by 1000), e.g. 600 gives 37.
	 */
	public static int asin(int v)
	{
		int best = 0;
		double bestError = 2000;
		for (int deg = 0; deg <= 90; deg++)
		{
			double error = Math.abs(Math.sin(Math.toRadians(deg)) * 1000 - v);
			if (error < bestError) { best = deg; bestError = error; }
		}
		return best;
	}
	/**
	 * The complement of asin, e.g. 714 gives 44.
	 */
	public static int acos(int v)
	{
		return 90 - asin(v);
	}
	/**
	 * Whole square root, rounded down: 450 gives 21.
	 */
	public static int sqrt(int n)
	{
		return (int)Math.sqrt(n);
	}
}
