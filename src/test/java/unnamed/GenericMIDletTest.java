/*
 * Starts the whole MIDlet through MicroEmulator's Headless launcher and checks that both fighters
 * are players and that the round clock counts down by itself.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class GenericMIDletTest
{
  @Test
  public void headlessStartShowsTheGameAndRunsItsClock() throws Exception
  {
    Headless.main(new String[]{"--resizableDevice", "320", "240", "--appclassloader", "system", "unnamed.GenericMIDlet"});
    // Polls for up to five seconds, 100 waits of 50 ms, for the MIDlet to create its GameState.
    for (int wait = 0; wait < 100 && GameState.getInstance() == null; wait++)
    {
      Thread.sleep(50);
    }
    GameState game = GameState.getInstance();
    assertTrue(game.players[0] instanceof PlayerEntity);
    assertTrue(game.players[1] instanceof PlayerEntity);
    int before = Timing.roundTime;
    // With no ticks driven by the test, the clock must still fall within half a second.
    Thread.sleep(500);
    assertTrue(Timing.roundTime < before);
  }
}
