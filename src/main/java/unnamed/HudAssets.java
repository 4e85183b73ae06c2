package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * HUD images: the fighters' portraits, and getImage for any image resource by its number.
 */
public final class HudAssets
{
  /**
   * Image number of the first portrait; portrait k is FIRST_PORTRAIT + k.
   */
  private static final int FIRST_PORTRAIT = 32;
  public static HudAssets[] portraits;
  /**
   * Portrait index by characterId.
   */
  public static int[] portraitIndices = {0, 1};
  /**
   * True once the portraits have loaded.
   */
  public static boolean showPortraits;
  public int width;
  public int height;
  private Image image;

  static
  {
    try
    {
      portraits = new HudAssets[]{new HudAssets(getImage(FIRST_PORTRAIT)), new HudAssets(getImage(FIRST_PORTRAIT + 1))};
      showPortraits = true;
    }
    catch (Exception e)
    {
      System.out.println("Failed loading portraits");
      e.printStackTrace();
    }
  }

  private HudAssets(Image image)
  {
    this.image = image;
    width = image.getWidth();
    height = image.getHeight();
  }

  /**
   * Image n is resource 65536 + n.
   */
  public static Image getImage(int n)
  {
    byte[] data = ResourceLoader.load(65536 + n);
    return Image.createImage(data, 0, data.length);
  }

  public final void draw(Graphics graphics, int x, int y)
  {
    graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * transform is a Sprite transform; 2 mirrors the portrait.
   */
  public final void drawTransformed(Graphics graphics, int transform, int x, int y)
  {
    graphics.drawRegion(image, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
