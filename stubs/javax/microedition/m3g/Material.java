/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

/**
 * Colors are kept by target: AMBIENT 1024, DIFFUSE 2048, EMISSIVE 4096 and SPECULAR 8192.
 */
public class Material
{
  private int[] colors = new int[4];

  public void setColor(int target, int argb)
  {
    colors[slot(target)] = argb;
  }

  public int getColor(int target)
  {
    return colors[slot(target)];
  }

  private static int slot(int target)
  {
    return Integer.numberOfTrailingZeros(target) - 10;
  }
}
