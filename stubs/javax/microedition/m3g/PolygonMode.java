/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class PolygonMode
{
  private int shading;
  private int culling;
  private boolean localCameraLighting;
  private boolean perspectiveCorrection;
  private boolean twoSidedLighting;

  public void setShading(int mode)
  {
    shading = mode;
  }

  public void setCulling(int mode)
  {
    culling = mode;
  }

  public void setLocalCameraLightingEnable(boolean enable)
  {
    localCameraLighting = enable;
  }

  public void setPerspectiveCorrectionEnable(boolean enable)
  {
    perspectiveCorrection = enable;
  }

  public void setTwoSidedLightingEnable(boolean enable)
  {
    twoSidedLighting = enable;
  }
}
