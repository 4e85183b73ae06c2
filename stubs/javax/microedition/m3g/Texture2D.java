/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class Texture2D
{
  private Image2D image;
  private int blending;
  private int wrapS;
  private int wrapT;

  public Texture2D(Image2D image)
  {
    this.image = image;
  }

  public void setImage(Image2D image)
  {
    this.image = image;
  }

  public void setBlending(int func)
  {
    blending = func;
  }

  public void setWrapping(int wrapS, int wrapT)
  {
    this.wrapS = wrapS;
    this.wrapT = wrapT;
  }
}
