/*
 * Stand-in for the phone's M3G (JSR-184) renderer, which has no package on any registry. It draws
 * and parses nothing: it only keeps what the game sets, so the game's code runs off the phone.
 */
package javax.microedition.m3g;

public class VertexBuffer
{
  private VertexArray positions;
  private float positionScale;
  private float[] positionBias;
  private VertexArray colors;
  private VertexArray[] texCoords = new VertexArray[2];
  private float[][] texCoordScaleBias = new float[2][3];

  public void setPositions(VertexArray positions, float scale, float[] bias)
  {
    this.positions = positions;
    positionScale = scale;
    positionBias = bias;
  }

  public void setColors(VertexArray colors)
  {
    this.colors = colors;
  }

  public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
  {
    this.texCoords[index] = texCoords;
    texCoordScaleBias[index][0] = scale;
    texCoordScaleBias[index][1] = bias == null ? 0.0F : bias[0];
    texCoordScaleBias[index][2] = bias == null ? 0.0F : bias[1];
  }

  /**
   * Writes the scale and the u and v bias into scaleBias.
   */
  public VertexArray getTexCoords(int index, float[] scaleBias)
  {
    System.arraycopy(texCoordScaleBias[index], 0, scaleBias, 0, 3);
    return texCoords[index];
  }
}
