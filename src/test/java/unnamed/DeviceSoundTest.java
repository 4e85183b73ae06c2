/*
 * Drives DeviceSound against the emulator's players and reads its private fields by reflection.
 * The players load once for the class. After each test the GenericMIDlet flags go back to music
 * on, sound on and not paused, so one test's settings never reach the next. started counts a
 * player as playing only when it is non-null and in the STARTED state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceSoundTest
{
  @BeforeClass
  public static void load()
  {
    Emulator.setUp();
    DeviceSound.loadPlayers();
  }

  @After
  public void reset()
  {
    GenericMIDlet.musicEnabled = true;
    GenericMIDlet.soundEnabled = true;
    GenericMIDlet.paused = false;
  }

  /**
   * Reads a static DeviceSound field by its declared name, private or not; a wrong name makes
   * getDeclaredField throw.
   */
  private static Object field(String name) throws Exception
  {
    Field field = DeviceSound.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  private static boolean started(Object player)
  {
    return player != null && ((Player) player).getState() == Player.STARTED;
  }

  @Test
  public void everyTrackPlaysAndLoops() throws Exception
  {
    for (int track = 0; track < 5; track++)
    {
      DeviceSound.playMusic(track);
      assertEquals(track, GenericMIDlet.loopingTrack);
      assertTrue(started(field("currentMusic")));
    }
  }

  @Test
  public void everyEffectPlays() throws Exception
  {
    for (int id = 0; id < 5; id++)
    {
      DeviceSound.playSound(id);
      assertTrue(started(((Player[]) field("sfxPlayers"))[id]));
      assertTrue(field("currentSfx") == ((Player[]) field("sfxPlayers"))[id]);
    }
  }

  @Test
  public void anEffectThatHasEndedStartsAgain() throws Exception
  {
    DeviceSound.playSound(1);
    // The emulator's player closes itself at the end of its media.
    ((Player[]) field("sfxPlayers"))[1].close();
    DeviceSound.playSound(1);
    assertTrue(started(((Player[]) field("sfxPlayers"))[1]));
  }

  @Test
  public void nothingStartsWhileDisabledOrPaused() throws Exception
  {
    // Stopping first leaves currentMusic null, so the nulls asserted below show that neither
    // playMusic call started a track.
    DeviceSound.stopMusic();
    GenericMIDlet.paused = true;
    DeviceSound.playMusic(2);
    assertNull(field("currentMusic"));
    GenericMIDlet.paused = false;
    GenericMIDlet.musicEnabled = false;
    DeviceSound.playMusic(2);
    assertNull(field("currentMusic"));

    // The effect is stopped by hand, so a STARTED state afterwards could only come from the
    // disabled playSound call.
    Player effect = ((Player[]) field("sfxPlayers"))[3];
    effect.stop();
    GenericMIDlet.soundEnabled = false;
    DeviceSound.playSound(3);
    assertFalse(started(effect));
  }

  @Test
  public void resumeRestartsTheLoopingTrackAfterAPause() throws Exception
  {
    GenericMIDlet.paused = true;
    DeviceSound.playMusic(3);
    GenericMIDlet.paused = false;
    assertTrue(DeviceSound.resumeMusic());
    assertTrue(field("currentMusic") == ((Player[]) field("musicPlayers"))[3]);
  }
}
