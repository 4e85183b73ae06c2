package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: loads the sound, shows the game's Canvas and starts its thread.
 */
public final class GenericMIDlet
        extends MIDlet
{
  public static boolean musicEnabled = true;
  public static boolean soundEnabled = true;
  public static boolean paused;
  /**
   * The track that resumeMusic restarts, or -1 for none.
   */
  public static int loopingTrack = -1;
  private GameState game;

  protected void startApp()
  {
    if (game == null)
    {
      DeviceSound.loadPlayers();
      game = new GameState();
      Display.getDisplay(this).setCurrent(game);
      new Thread(game).start();
    }
    else
    {
      paused = false;
      DeviceSound.resumeMusic();
    }
  }

  protected void pauseApp()
  {
    paused = true;
    DeviceSound.stopMusic();
  }

  protected void destroyApp(boolean unconditional)
  {
    DeviceSound.stopMusic();
  }
}
