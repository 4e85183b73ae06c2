/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class VertexArray
{
  private byte[] values;
  private int componentCount;

  public VertexArray(int numVertices, int numComponents, int componentSize)
  {
    values = new byte[numVertices * numComponents];
    componentCount = numComponents;
  }

  public void set(int firstVertex, int numVertices, byte[] values)
  {
    System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
  }
}
