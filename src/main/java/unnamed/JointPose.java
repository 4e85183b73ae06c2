package unnamed;

/**
 * Joint rows shared with LineOfSight.updateJoints, 13 rows of x, y and z each. Side 0 keeps last
 * tick's rows in baseA and this tick's in baseB; side 1 uses curA and curB.
 */
public final class JointPose
{
  public static int[][] baseA = new int[13][3];
  public static int[][] baseB = new int[13][3];
  public static int[][] curA = new int[13][3];
  public static int[][] curB = new int[13][3];
  /**
   * Height taken off each row before the floor tests in markJoint.
   */
  public static int[] weight = new int[13];
  /**
   * Each side's rows as they stood when it was last hit.
   */
  private static int[][][] hitPose = new int[2][13][3];

  public static void record(int side)
  {
    int[][] current = (side == 0) ? baseB : curB;
    for (int row = 0; row < 13; row++)
    {
      System.arraycopy(current[row], 0, hitPose[side][row], 0, 3);
    }
  }
}
