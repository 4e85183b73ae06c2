/*
 * Checks CameraController's views against a real GameState. setUp builds the game and ticks its
 * match once, so the fighters stand in place and the camera has run a frame before each test. Each
 * test picks a mode, runs updateCamera a set number of times, then reads the mode, distance or
 * yaw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CameraControllerTest
{
  private GameState game;

  @Before
  public void setUp()
  {
    Emulator.setUp();
    game = new GameState();
    game.match.tick();
  }

  private static void updates(int count)
  {
    for (int i = 0; i < count; i++)
    {
      CameraController.updateCamera();
    }
  }

  @Test
  public void theIntroHandsOverToTheFightViewAfterItsFrames()
  {
    CameraController.setMode(3);
    updates(72);
    assertEquals(3, CameraController.getMode());
    int before = CameraController.distance;
    updates(1);
    assertEquals(0, CameraController.getMode());
    // The fight view's goal, at least four units, is taken on the handover frame itself.
    assertTrue(CameraController.distance > before);
  }

  @Test
  public void theFightViewKeepsAtLeastFourUnitsFromTheFighters()
  {
    // Sets the fighters about 0.1 apart (6554 in 16.16), far closer than the four-unit minimum
    // tested below.
    game.players[1].posX = game.players[0].posX + 6554;
    game.players[1].commit();
    CameraController.setMode(0);
    updates(200);
    // 262144 is 4.0 in 16.16; the 64 allows a small shortfall in the approach.
    assertTrue(CameraController.distance >= 262144 - 64);
  }

  @Test
  public void theFightViewAimsAcrossTheLineBetweenTheFighters()
  {
    CameraController.setMode(0);
    CameraController.requestReset();
    updates(1);
    // The fighters stand on the x axis, so the camera looks along z.
    assertEquals(0, CameraController.getYaw());
  }

  @Test
  public void theOrbitTurnsWithSpin()
  {
    CameraController.setMode(4);
    updates(10);
    assertEquals(1430, CameraController.getYaw());
  }
}
