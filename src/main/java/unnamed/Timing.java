package unnamed;

/**
 * Tuning values read by LineOfSight, in 16.16 per tick, and the round clock. The game ticks 30
 * times a second.
 */
public final class Timing
{
  /**
   * With 400 (about 0.006 a tick), a jump of 36 ticks, about a second, rises 1.0.
   */
  public static int gravity = 400;
  /**
   * Ground friction: with gravity 400, 48.0 slows a body by about 0.005 a tick.
   */
  public static int frictionScale = 48 << 16;
  public static int dragScale = 65536;
  public static int chargeVelScale = 65536;
  public static int chargeAccScale = 32768;
  public static int chargeAnimStep = 2184;
  public static int burstVelScale = 65536;
  public static int burstAccScale = 32768;
  public static int burstAnimStep = 2184;
  /**
   * Ticks left in the round.
   */
  public static int roundTime;
  public static int modeFlags;
  /**
   * Set to -1 when a segment code is rejected.
   */
  public static int lastIdx;
}
