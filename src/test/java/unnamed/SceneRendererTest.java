/*
 * Draws one full frame of a fresh game into a 320x240 image, then checks which fighter models a
 * scene renderer keeps. With the camera in mode 1 on player 0, part 1 is dropped. The renderer
 * here is a separate instance, yet CameraController changes what it reports, so the hidden parts
 * live in state shared beyond one renderer.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SceneRendererTest
{
  @Test
  public void aFrameDrawsBothFightersAndTheCloseUpHidesTheOther()
  {
    Emulator.setUp();
    GameState game = new GameState();
    // One tick first, so the fighters have been updated before the frame is painted.
    game.match.tick();
    // The frame as GameState.paint draws it: the scene, then the HUD.
    game.paint(Image.createImage(320, 240).getGraphics());

    SceneRenderer scene = new SceneRenderer();
    scene.setPart(game.players[0].model, 0);
    scene.setPart(game.players[1].model, 1);
    assertTrue(scene.hasPart(0) && scene.hasPart(1));
    CameraController.setTargetIndex(0);
    CameraController.setMode(1);
    CameraController.updateCamera();
    // The camera is updated twice before the parts are checked.
    CameraController.updateCamera();
    assertTrue(scene.hasPart(0));
    assertFalse(scene.hasPart(1));
  }
}
