/*
 * Drives player 0 of a fresh GameState, one synchronous match tick at a time, and checks each move
 * from key press to outcome. A press is fed to GameState.keyPressed and shows up first as the
 * fighter's pendingAction. Later ticks turn that action into motion, hits, health and round
 * results. The tests reach straight into Entity fields, such as the position, state bits, flags
 * and frame window, to set up a case or read its result. They also read static counters on Timing,
 * LineOfSight, StatusHud and CameraController.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Player 0's moves, from the key press through the round's ticks: the jumps, the attack and its
 * damage by distance, the frame windows of a segment, and the end of a round.
 */
public class FighterTest
{
  /**
   * The action codes are compared as they stand with pendingAction; they are not split into parts
   * here.
   */
  private static final int JUMP_FORWARD = 327682;
  private static final int JUMP_BACK = 393218;
  private static final int ATTACK = 2490371;
  /**
   * Bit in stateBits that the jump tests expect to be set in mid-air and clear after landing.
   */
  private static final int AIRBORNE = 0x20000000;
  private GameState game;

  @Before
  public void setUp()
  {
    Emulator.setUp();
    game = new GameState();
    // Each test starts five ticks into the round, not on the tick GameState was built.
    ticks(5);
  }

  private void ticks(int count)
  {
    for (int i = 0; i < count; i++)
    {
      // Time moves only when a test calls this, so the tick counts in the assertions are exact.
      game.match.tick();
    }
  }

  private void press(int keyCode) throws InterruptedException
  {
    // More than a third of a second apart, so each press is a move of its own.
    Thread.sleep(350);
    game.keyPressed(keyCode);
  }

  @Test
  public void aKeyThatMatchesAMoveQueuesItsAction() throws Exception
  {
    press(Canvas.KEY_NUM5);
    assertEquals(ATTACK, game.players[0].pendingAction);
    press(Canvas.KEY_NUM1);
    assertEquals(JUMP_BACK, game.players[0].pendingAction);
  }

  @Test
  public void aMirroredFighterHasForwardAndBackSwapped() throws Exception
  {
    // Mirrors player 0, so key 3, the forward jump in the next test, now queues the back jump.
    game.players[0].stateBits |= 0x100000;
    press(Canvas.KEY_NUM3);
    assertEquals(JUMP_BACK, game.players[0].pendingAction);
  }

  @Test
  public void theForwardJumpLeavesTheFloorMovesAlongXAndLands() throws Exception
  {
    Entity fighter = game.players[0];
    int startX = fighter.posX;
    press(Canvas.KEY_NUM3);
    int highest = 0;
    // Samples the height every tick to catch the peak, which would be missed by a single read at
    // the end.
    for (int i = 0; i < 30; i++)
    {
      ticks(1);
      highest = Math.max(highest, fighter.posY);
    }
    assertTrue((fighter.stateBits & AIRBORNE) != 0);
    ticks(30);
    // The peak must pass 32768, half of 65536, and the fighter must be back at height 0 by tick 60
    // with the airborne bit clear.
    assertTrue(highest > 32768);
    assertEquals(0, fighter.posY);
    assertEquals(0, fighter.stateBits & AIRBORNE);
    // Across the 60 ticks the jump must carry the fighter more than 3 * 65536 forward.
    assertTrue(fighter.posX - startX > 3 * 65536);
  }

  @Test
  public void theBackJumpMovesAwayFromTheOtherFighter() throws Exception
  {
    int startX = game.players[0].posX;
    press(Canvas.KEY_NUM1);
    ticks(60);
    assertTrue(startX - game.players[0].posX > 3 * 65536);
    assertEquals(0, game.players[0].posY);
  }

  /**
   * Puts player 1 distance away from player 0, attacks, and gives the health it lost.
   */
  private int damageAt(int distance) throws Exception
  {
    game.players[1].posX = game.players[0].posX + distance;
    // One tick lets the new position take effect before the starting health is read.
    ticks(1);
    int health = game.players[1].health;
    press(Canvas.KEY_NUM5);
    // The struck fighter is thrown back and lands before the next attack.
    ticks(40);
    // The loss is measured from this call's own start, so calls in one test don't add up, as long
    // as health stays above zero.
    return health - game.players[1].health;
  }

  @Test
  public void theAttackHitsWithinReachAndMissesBeyond() throws Exception
  {
    assertEquals(20, damageAt(3 * 65536));
    // At 3 * 65536 the hit lands for 20; at 4 * 65536 it misses entirely.
    assertEquals(0, damageAt(4 * 65536));
  }

  @Test
  public void damageGrowsAsTheAttackLandsCloser() throws Exception
  {
    assertEquals(25, damageAt(2 * 65536));
    assertEquals(30, damageAt(65536 / 2));
    // 3 * 65536 + 26214 still hits for 20, so the edge of reach lies between that and 4 * 65536.
    // Damage rises to 25 at two units and to 30 at half a unit.
    assertEquals(20, damageAt(3 * 65536 + 26214));
  }

  @Test
  public void noHealthLeftEndsTheRoundAndTheNextOneCountsIt() throws Exception
  {
    // Leaves so little health that the first landed attack must empty it.
    game.players[1].health = 10;
    press(Canvas.KEY_NUM5);
    ticks(10);
    assertTrue((game.players[1].stateBits & 0x8000000) != 0);
    assertEquals(1, CameraController.getMode());
    // At most 100 ticks, so a round that never ends fails the assertion below instead of hanging
    // the test.
    for (int i = 0; i < 100 && !LineOfSight.gameOver; i++)
    {
      ticks(1);
    }
    assertTrue(LineOfSight.gameOver);
    // The tick after gameOver starts the next round: the flag clears, health is back to 200, the
    // camera is in mode 3 and player 0 is credited with one round.
    ticks(1);
    assertFalse(LineOfSight.gameOver);
    assertEquals(200, game.players[1].health);
    assertEquals(3, CameraController.getMode());
    assertEquals(1, StatusHud.roundsWon[0]);
    assertEquals(0, StatusHud.roundsWon[1]);
  }

  @Test
  public void whenTimeIsUpTheFighterWithMoreHealthWins() throws Exception
  {
    game.players[0].health = 50;
    // A clock of 1 runs out within a tick or so. Player 0, at 50 health against 200, loses the
    // round on time.
    Timing.roundTime = 1;
    for (int i = 0; i < 100 && !LineOfSight.gameOver; i++)
    {
      ticks(1);
    }
    ticks(1);
    assertEquals(0, StatusHud.roundsWon[0]);
    assertEquals(1, StatusHud.roundsWon[1]);
  }

  @Test
  public void theAttackMirrorsByTheStruckFightersFlagBit8() throws Exception
  {
    press(Canvas.KEY_NUM5);
    // Setting the flag after the press but before the tick shows that the struck fighter's flag,
    // read during the tick, sets bit 0x200000 on the attacker.
    game.players[1].flags |= 256;
    ticks(1);
    assertTrue((game.players[0].stateBits & 0x200000) != 0);
  }

  @Test
  public void theWindowPhasesRunOnceEachInOrder()
  {
    Entity fighter = game.players[0];
    fighter.phase = 2;
    // Phase 2 with a three-frame loop: one tick moves it to phase 3, and two more bring it to 0
    // with bit 128 of stateBits cleared.
    fighter.windowEnd = 1;
    fighter.loopStart = fighter.frame;
    fighter.loopEnd = fighter.frame + 3;
    ticks(1);
    assertEquals(3, fighter.phase);
    ticks(2);
    assertEquals(0, fighter.phase);
    assertEquals(0, fighter.stateBits & 128);
  }

  @Test
  public void aFollowSpreadsTheFramesLeftOverTheOtherFightersWindow()
  {
    Entity fighter = game.players[0];
    fighter.action = 7 << 16;
    fighter.flags |= 16 | 4;
    game.players[1].flags |= 8192;
    game.players[1].windowEnd = game.players[1].frame + 4;
    int start = fighter.frame;
    ticks(1);
    // The frames left are spread over the other fighter's four-frame window. For example, frame 0
    // with duration 20 lands on frame 5 after one tick; the division truncates.
    assertEquals(start + (fighter.duration - start) / 4, fighter.frame);
  }

  @Test
  public void anUnknownSegmentFallsBackToTheStand() throws Exception
  {
    // RulesTest shows 800 is not a valid segment code, so the tick falls back to the stand code in
    // stateCodes[1] and resets Timing.lastIdx to -1.
    game.players[0].pendingAction = 800;
    ticks(1);
    assertEquals(game.players[0].stateCodes[1], game.players[0].lastCode);
    assertEquals(-1, Timing.lastIdx);
  }
}
