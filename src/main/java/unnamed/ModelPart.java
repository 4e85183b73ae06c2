package unnamed;

import java.io.IOException;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A fighter's model: 14 meshes, each loaded from its own resource, placed by the joint rows of
 * table. Row k is a 3x4 16.16 matrix, rotation in 0-2, 4-6 and 8-10 and translation in 3, 7 and
 * 11; mesh i (1..13) stands on row i.
 */
public final class ModelPart
{
  /**
   * Resource id of mesh 0; mesh i is FIRST_MESH_ID + i.
   */
  private static final int FIRST_MESH_ID = 65570;
  public Mesh[] meshes = new Mesh[14];
  public int[][] table = new int[16][12];
  private Transform transform = new Transform();
  private float[] matrix = new float[16];

  public ModelPart()
  {
    for (int i = 0; i < meshes.length; i++)
    {
      try
      {
        meshes[i] = (Mesh) Loader.load(ResourceLoader.load(FIRST_MESH_ID + i), 0)[0];
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  public Node getNode(int i)
  {
    return meshes[i];
  }

  /**
   * The placement of node i from row i of table. The returned Transform is reused by the next
   * call.
   */
  public Transform getTransform(int i)
  {
    for (int k = 0; k < 12; k++)
    {
      matrix[k] = table[i][k] / 65536.0F;
    }
    matrix[15] = 1.0F;
    transform.set(matrix);
    return transform;
  }
}
