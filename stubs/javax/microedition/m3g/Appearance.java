/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class Appearance
{
  private PolygonMode polygonMode;
  private CompositingMode compositingMode;
  private Material material;
  private Texture2D[] textures = new Texture2D[2];

  public void setPolygonMode(PolygonMode polygonMode)
  {
    this.polygonMode = polygonMode;
  }

  public PolygonMode getPolygonMode()
  {
    return polygonMode;
  }

  public void setCompositingMode(CompositingMode compositingMode)
  {
    this.compositingMode = compositingMode;
  }

  public CompositingMode getCompositingMode()
  {
    return compositingMode;
  }

  public void setMaterial(Material material)
  {
    this.material = material;
  }

  public Material getMaterial()
  {
    return material;
  }

  public void setTexture(int index, Texture2D texture)
  {
    textures[index] = texture;
  }

  public Texture2D getTexture(int index)
  {
    return textures[index];
  }
}
