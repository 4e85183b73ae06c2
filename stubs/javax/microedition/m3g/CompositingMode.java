/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class CompositingMode
{
  private boolean depthTest = true;
  private boolean depthWrite = true;
  private int blending;

  public void setDepthTestEnable(boolean enable)
  {
    depthTest = enable;
  }

  public void setDepthWriteEnable(boolean enable)
  {
    depthWrite = enable;
  }

  public void setBlending(int mode)
  {
    blending = mode;
  }
}
