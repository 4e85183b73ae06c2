package unnamed;

/**
 * Fixed-point helpers. Angles are 16-bit (65536 is a full turn) and values are 16.16, so 65536 is
 * 1.0. The direction of angle a is (sin(-a), cos(-a)).
 */
public final class MathUtil
{
  private static final double TURN_TO_RADIANS = Math.PI / 32768.0D;

  public static int sin(int angle)
  {
    return (int) Math.floor(Math.sin((angle & 65535) * TURN_TO_RADIANS) * 65536.0D + 0.5D);
  }

  public static int cos(int angle)
  {
    return (int) Math.floor(Math.cos((angle & 65535) * TURN_TO_RADIANS) * 65536.0D + 0.5D);
  }

  /**
   * Square root of a 16.16 value, as 16.16; 0 for a negative value.
   */
  public static int sqrt(int value)
  {
    if (value <= 0)
    {
      return 0;
    }
    return (int) Math.sqrt(value * 65536.0D);
  }

  /**
   * Arctangent in radians; CLDC 1.1 has no Math.atan. Values above 1 use atan(x) = pi/2 -
   * atan(1/x), values above tan(pi/8) use atan(x) = pi/4 + atan((x - 1)/(x + 1)), and what is
   * left, at most 0.4143, takes the series x - x^3/3 + x^5/5 - ...
   */
  public static float atan(float x)
  {
    if (x < 0.0F)
    {
      return -atan(-x);
    }
    if (x > 1.0F)
    {
      return (float) (Math.PI / 2.0D) - atan(1.0F / x);
    }
    if (x > 0.41421356F)
    {
      return (float) (Math.PI / 4.0D) + atan((x - 1.0F) / (x + 1.0F));
    }
    float square = x * x;
    float term = x;
    float sum = 0.0F;
    for (int n = 1; n < 16; n += 2)
    {
      sum += term / n;
      term *= -square;
    }
    return sum;
  }

  /**
   * matrix is a 3x4 16.16 matrix: rotation in 0-2, 4-6 and 8-10, translation in 3, 7 and 11. out
   * receives the matrix with offset turned by the rotation and added to the translation.
   */
  public static void transformJoint(int[] matrix, int[] out, int[] offset)
  {
    for (int row = 0; row < 3; row++)
    {
      int base = row * 4;
      out[base] = matrix[base];
      out[base + 1] = matrix[base + 1];
      out[base + 2] = matrix[base + 2];
      out[base + 3] = matrix[base + 3] + LineOfSight.mulFixed(matrix[base], offset[0]) + LineOfSight.mulFixed(matrix[base + 1], offset[1]) + LineOfSight.mulFixed(matrix[base + 2], offset[2]);
    }
  }
}
