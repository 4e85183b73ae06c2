/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class Mesh
        extends Node
{
  private VertexBuffer vertexBuffer;
  private Appearance[] appearances;

  public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances)
  {
    this.vertexBuffer = vertices;
    this.appearances = appearances;
  }

  public VertexBuffer getVertexBuffer()
  {
    return vertexBuffer;
  }

  public int getSubmeshCount()
  {
    return appearances.length;
  }

  public Appearance getAppearance(int index)
  {
    return appearances[index];
  }

  public void setAppearance(int index, Appearance appearance)
  {
    appearances[index] = appearance;
  }
}
