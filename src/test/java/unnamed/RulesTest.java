/*
 * Checks the pure helpers the game logic rests on, with no emulator or game state involved.
 * AnimTable entries are walked by the set bits of their mask. MathUtil works in 16.16 fixed point
 * with 16-bit angles. LineOfSight.angleBetween gives a bearing, and Entity.getBounds gives the min
 * and max of the joint coordinates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs rest on: the segment table's layout, the fixed-point maths, the bearing
 * between two points and a fighter's bounds.
 */
public class RulesTest
{
  @Test
  public void blocksFollowTheSetBitsOfTheMask()
  {
    // Segment 4 has blocks for bits 2 (6 words), 10 (1 word) and 31, after the 4 header words.
    int entry = AnimTable.lookup(4);
    assertEquals(4, AnimTable.offsetOf(entry, 2));
    assertEquals(10, AnimTable.offsetOf(entry, 10));
    // Each block follows the one before: bit 2's six words start at 4, so bit 10's block is at 10
    // and bit 31's at 11.
    assertEquals(11, AnimTable.offsetOf(entry, 31));
    // The third word of bit 2's block holds 2.
    assertEquals(2, AnimTable.readValue(entry, AnimTable.offsetOf(entry, 2) + 2));
    // Bits 14 and 15 of a code are flags, not part of the entry's number.
    assertEquals(entry, AnimTable.lookup(4 | 49152));
    assertTrue(AnimTable.isValid(4));
    assertTrue(!AnimTable.isValid(800));
  }

  @Test
  public void sineAndCosineTakeSixteenBitAngles()
  {
    assertEquals(0, MathUtil.sin(0));
    // A full turn is 65536 and results are 16.16, so a quarter turn gives 1.0. An eighth turn
    // gives 0.70711 * 65536, which is 46341 after rounding.
    assertEquals(65536, MathUtil.sin(16384));
    assertEquals(-65536, MathUtil.cos(32768));
    assertEquals(46341, MathUtil.sin(8192));
    // Negative angles are accepted and wrap the same way as positive ones.
    assertEquals(-65536, MathUtil.sin(-16384));
  }

  @Test
  public void squareRootAndArctangent()
  {
    assertEquals(131072, MathUtil.sqrt(262144));
    // sqrt(4.0) is 2.0 in 16.16; sqrt(2.0) is 1.41421 * 65536, which is 92681. Negative inputs
    // give 0.
    assertEquals(92681, MathUtil.sqrt(131072));
    assertEquals(0, MathUtil.sqrt(-65536));
    // atan takes a float ratio and returns radians, within 1e-5 of Math.atan, below 1, above 1 and
    // negative.
    assertEquals(Math.PI / 4, MathUtil.atan(1.0F), 1e-5);
    assertEquals(Math.atan(0.2), MathUtil.atan(0.2F), 1e-5);
    assertEquals(Math.atan(0.6), MathUtil.atan(0.6F), 1e-5);
    assertEquals(Math.atan(5.0), MathUtil.atan(5.0F), 1e-5);
    assertEquals(Math.atan(-3.0), MathUtil.atan(-3.0F), 1e-5);
  }

  @Test
  public void bearingsFallInTheirQuadrants()
  {
    // Straight along +y is 0, and the bearing rises a quarter turn at a time through -x, -y and
    // +x. The diagonals fall on the eighths between them, for example (1, 1) at 57344, seven
    // eighths of a turn.
    assertEquals(0, LineOfSight.angleBetween(0, 0, 0, 65536));
    assertEquals(32768, LineOfSight.angleBetween(0, 0, 0, -65536));
    assertEquals(49152, LineOfSight.angleBetween(0, 0, 65536, 0));
    assertEquals(16384, LineOfSight.angleBetween(0, 0, -65536, 0));
    assertEquals(57344, LineOfSight.angleBetween(0, 0, 65536, 65536));
    assertEquals(40960, LineOfSight.angleBetween(0, 0, 65536, -65536));
    assertEquals(8192, LineOfSight.angleBetween(0, 0, -65536, 65536));
    assertEquals(24576, LineOfSight.angleBetween(0, 0, -65536, -65536));
  }

  @Test
  public void boundsSpanEveryJoint()
  {
    // Joints 0, 3, 9, 12 and 15 all count. Joints left at 0 keep the Y minimum at 0.
    Entity fighter = new PlayerEntity();
    fighter.jointX[3] = -5;
    fighter.jointX[15] = 7;
    fighter.jointY[9] = 4;
    fighter.jointZ[0] = -2;
    fighter.jointZ[12] = 3;
    int[] box = new int[6];
    fighter.getBounds(box);
    assertEquals(-5, box[0]);
    assertEquals(7, box[1]);
    assertEquals(0, box[2]);
    assertEquals(4, box[3]);
    assertEquals(-2, box[4]);
    assertEquals(3, box[5]);
  }
}
