/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

/**
 * Parses nothing: every load gives one new Mesh with a texture-coordinate array and one submesh
 * whose Appearance holds a Material, a PolygonMode, a CompositingMode and a Texture2D.
 */
public class Loader
{
  public static Object3D[] load(byte[] data, int offset) throws java.io.IOException
  {
    VertexBuffer vertices = new VertexBuffer();
    vertices.setTexCoords(0, new VertexArray(4, 2, 1), 1.0F, null);
    Appearance appearance = new Appearance();
    appearance.setMaterial(new Material());
    appearance.setPolygonMode(new PolygonMode());
    appearance.setCompositingMode(new CompositingMode());
    appearance.setTexture(0, new Texture2D(null));
    return new Object3D[]{new Mesh(vertices, new IndexBuffer[1], new Appearance[]{appearance})};
  }
}
