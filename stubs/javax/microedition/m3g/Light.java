/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class Light
{
  private int mode;
  private float intensity;
  private int color;

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void setIntensity(float intensity)
  {
    this.intensity = intensity;
  }

  public void setColor(int rgb)
  {
    color = rgb;
  }
}
