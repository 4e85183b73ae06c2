/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

/**
 * A 4x4 row-major matrix.
 */
public class Transform
{
  private float[] matrix = new float[16];

  public Transform()
  {
    setIdentity();
  }

  public void set(float[] matrix)
  {
    System.arraycopy(matrix, 0, this.matrix, 0, 16);
  }

  public void setIdentity()
  {
    for (int i = 0; i < 16; i++)
    {
      matrix[i] = (i % 5 == 0) ? 1.0F : 0.0F;
    }
  }

  public void postTranslate(float tx, float ty, float tz)
  {
    for (int row = 0; row < 4; row++)
    {
      matrix[row * 4 + 3] += matrix[row * 4] * tx + matrix[row * 4 + 1] * ty + matrix[row * 4 + 2] * tz;
    }
  }
}
