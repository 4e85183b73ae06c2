package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The fight view and the move-list views of the HUD, and the * key that steps through them.
 */
public class StatusHudTest
{
  private GameState game;
  private StatusHud hud;
  private Image screen;

  @Before
  public void setUp()
  {
    Emulator.setUp();
    game = new GameState();
    hud = new StatusHud(game, 100);
    screen = Image.createImage(320, 240);
    GameState.hudMode = 1;
  }

  private int pixel(int x, int y)
  {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void theClockBecomesTheTimerDigits()
  {
    Timing.roundTime = 1234;
    hud.update(0, 0, 200, 200, 0, 0);
    assertEquals(4, StatusHud.timerDigits[0]);
    assertEquals(1, StatusHud.timerDigits[1]);
    assertEquals(1, hud.timerOnesSprite.getFrame());
  }

  @Test
  public void bothBarsDrainExactlyToTheirTargets()
  {
    hud.setGauges(200, 200, 2, 0, 0);
    for (int i = 0; i < 60; i++)
    {
      hud.update(0, 0, 6, 6, 0, 0);
    }
    assertEquals(3, StatusHud.barLengths[0]);
    assertEquals(3, StatusHud.barLengths[1]);
  }

  @Test
  public void theFightViewDrawsTheBarsAtTheirLengths()
  {
    hud.setGauges(100, 50, 2, 1, 0);
    hud.paint(screen.getGraphics());
    // The left bar fills 50 px leftward from 145, the right one 25 px rightward from 175.
    assertEquals(0x00FF00, pixel(100, 17));
    assertEquals(0xFF0000, pixel(90, 17));
    assertEquals(0x00FF00, pixel(195, 17));
    assertEquals(0xFF0000, pixel(205, 17));
    // Player 0 has won one round: its first pip is filled.
    assertEquals(0xFF0000, pixel(142, 26));
    assertEquals(0x818DB0, pixel(134, 26));
  }

  /**
   * Paints view mode with player 0's move slot selected and gives the last icon frame drawn.
   */
  private int lastIconIn(int mode, int slot)
  {
    GameState.hudMode = mode;
    StatusHud.selectedSlots[0] = slot;
    Match.currentMove = slot;
    hud.iconSprite.setFrame(23);
    hud.paint(screen.getGraphics());
    return hud.iconSprite.getFrame();
  }

  @Test
  public void theMoveListViewsDrawTheSelectedMove()
  {
    // Slot 2 is the attack, button bit 25: frame 9, or 21 in the second set.
    assertEquals(9, lastIconIn(3, 2));
    assertEquals(21, lastIconIn(0, 2));
    // Slot 0 is the forward jump, direction bit 17: frame 1, 7 when mirrored.
    assertEquals(1, lastIconIn(3, 0));
    game.players[0].stateBits |= 0x100000;
    assertEquals(7, lastIconIn(3, 0));
  }

  @Test
  public void thePracticeViewDrawsEnteredRowsWithTheFirstFrames()
  {
    GameState.completedInputs = 1;
    assertEquals(21, lastIconIn(4, 2));
    GameState.completedInputs = 2;
    assertEquals(9, lastIconIn(4, 2));
  }

  @Test
  public void theStarKeyStepsTheViewsAndTrainingRefillsTheOtherFighter()
  {
    game.keyPressed(Canvas.KEY_STAR);
    assertEquals(3, GameState.hudMode);
    assertEquals(3, GameState.getMode());
    // The attack is selected; as the practice move and the last one, practice goes back to the first.
    Match.currentMove = 2;
    game.keyPressed(Canvas.KEY_NUM5);
    assertEquals(2, StatusHud.selectedSlots[0]);
    assertEquals(0, Match.currentMove);
    int lowest = 200;
    for (int i = 0; i < 80; i++)
    {
      game.match.tick();
      lowest = Math.min(lowest, game.players[1].health);
    }
    assertTrue(lowest < 200);
    assertEquals(200, game.players[1].health);
    // Then practice, the move lists and the fight again, all in mode 1.
    int[] views = {4, 0, 1};
    for (int i = 0; i < views.length; i++)
    {
      game.keyPressed(Canvas.KEY_STAR);
      assertEquals(views[i], GameState.hudMode);
      assertEquals(1, GameState.getMode());
    }
  }
}
