/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class Background
{
  private boolean colorClear = true;

  public void setColorClearEnable(boolean enable)
  {
    colorClear = enable;
  }
}
