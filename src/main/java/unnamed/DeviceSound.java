package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class DeviceSound {

    // player'ы для музыки.
    // ты их загружаешь в начале игры - они остаются все в памяти
    // а потом просто переключаешь между, когда включаешь музыку или выключаешь

    private static Player[] musicPlayers;
    private static Player[] sfxPlayers;

    // это плеер, который сейчас играет (один!)
    private static Player currentMusic;
    private static Player currentSfx;

    // id мелодий, которые загружаем
    private static int[] musicIds = {65536, 65537, 65540, 65539, 65538};

    // какие мелодии зацикливаются, а какие играются один раз
    private static boolean[] loopFlags = {true, true, true, true, true};
    private static int[] trackIndexes = {0, 1, 2, 3, 4}; // номер мелодии -> индекс в loopFlags

    private static int[] sfxIndexes;
    private static int[] sfxIds;

    static {
        sfxIds = new int[]{65543, 65544, 65541, 65542, 65545};
        sfxIndexes = new int[]{0, 1, 2, 3, 4};
    }

    public static void loadPlayers() {
        try {
            // грузим плееры
            musicPlayers = new Player[musicIds.length];

            for (int i = 0; i < musicPlayers.length; i++) {
                // Every track is realized and prefetched at startup, so switching music later only
                // has to stop one player and start another. A resource that fails to load leaves
                // its slot and all later slots null.
                musicPlayers[i] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.load(musicIds[i])), "audio/midi");
                musicPlayers[i].realize();
                musicPlayers[i].prefetch();

                // выставляем в каждой громкость - она общая у всех
                final Control[] controls = musicPlayers[i].getControls();
                // A player may return no controls at all (MicroEmulator returns null).
                for (int j = 0; controls != null && j < controls.length; j++) {
                    if (controls[j] instanceof VolumeControl) {
                        ((VolumeControl) controls[j]).setLevel(50);
                    }
                }
            }

            // the sound effects are loaded the same way
            sfxPlayers = new Player[sfxIds.length];
            for (int i = 0; i < sfxPlayers.length; i++) {
                loadSound(i);
            }
        } catch (Exception e) {
            // One failure inside the loop is caught here, so later tracks are never created. Any
            // later playMusic on those slots throws inside its own catch and stays silent.
            System.out.println("DeviceSound.init() :: " + e);
            e.printStackTrace();
        }
    }

    private static void loadSound(int i) throws Exception {
        sfxPlayers[i] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.load(sfxIds[i])), "audio/midi");
        sfxPlayers[i].realize();
        sfxPlayers[i].prefetch();
    }

    public static void playDefaultMusic() {
        if (!GenericMIDlet.musicEnabled || GenericMIDlet.paused /* если музыка вообще выключена */) {
            return;
        }

        try {
            // прекратим прошлую мелодию
            stopMusic();

            // берём первую мелодию
            currentMusic = musicPlayers[0];

            // настраиваем громкость
            VolumeControl vc;
            if ((vc = (VolumeControl) currentMusic.getControl("VolumeControl")) != null) {
                vc.setLevel(50);
            }

            // начинаем играть с нуля и запускаем
            currentMusic.setMediaTime(0);
            currentMusic.start();
        } catch (Exception e) {

        }
    }

    ///////////////////////////////
    /**
     *
     * @param nTrack номер мелодии
     */
    public static void playMusic(int nTrack) {
        // запоминаем зацикленную мелодию, чтобы потом её можно было возобновить
        int track = trackIndexes[nTrack];
        // The looping track is recorded before the enabled and paused checks. That way resumeMusic
        // can restart it even when this call played nothing; -1 means no looping track.
        GenericMIDlet.loopingTrack = (loopFlags[track] ? track : -1);

        if (!GenericMIDlet.musicEnabled || GenericMIDlet.paused /* если музыка вообще выключена */) {
            return;
        }

        try {
            // прекратим прошлую мелодию
            stopMusic();

            // musicPlayers is indexed by nTrack, while loopFlags is indexed through trackIndexes.
            // With the identity table {0..4} both pick the same entry.
            currentMusic = musicPlayers[nTrack];

            // настраиваем громкость
            VolumeControl vc;
            if ((vc = (VolumeControl) currentMusic.getControl("VolumeControl")) != null) {
                vc.setLevel(50);
            }

            // настраиваем цикличность
            currentMusic.setLoopCount((loopFlags[track] ? -1 : 1));

            // начинаем играть с нуля и запускаем
            currentMusic.setMediaTime(0);
            currentMusic.start();
        } catch (Exception e) {

        }
    }

    /** play a sfx **/
    public static void playSound(int id) {
        if (!GenericMIDlet.soundEnabled || GenericMIDlet.paused /* если sfx выключен */) {
            return;
        }

        try {
            // Stop any sound that's already playing
            stopSound();

            // The emulator closes an effect's player at the end of its media, so it is created again.
            if (sfxPlayers[id].getState() == Player.CLOSED) {
                loadSound(id);
            }
            currentSfx = sfxPlayers[id];

            // начинаем играть с нуля и запускаем
            currentSfx.setMediaTime(0);
            currentSfx.start();
        } catch (Exception e) {

        }
    }

    private static void stopSound() {
        try {
            if (currentSfx != null) {
                currentSfx.stop();
                currentSfx = null;
            }
        } catch (Exception e) {
        }
    }

    ///////////////////////////////
    /**
     * Wrapper for stop() of the current player
     * Just checks to see if there is a current Player before calling the stop() function.
     */
    public static void stopMusic() {
        try {
            if (currentMusic != null) {
                // stop the current music
                if (currentMusic.getState() == Player.STARTED) {
                    // stop() is only called on a player in the STARTED state. A player that has
                    // already ended is simply dropped.
                    currentMusic.stop();
                }

                currentMusic = null;
            }
        } catch (Exception e) {
        }
    }

    public static boolean resumeMusic() {
        // Stopping first means isMusicPlaying below is always false. So any looping track that is
        // enabled gets restarted from the beginning.
        stopMusic();
        final int nTrack = GenericMIDlet.loopingTrack;

        // Returns true when there is nothing to resume, as well as when music is disabled.
        if (!GenericMIDlet.musicEnabled || nTrack == -1 || isMusicPlaying()) {
            return true;
        }

        playMusic(nTrack);
        // Returns false when playMusic bailed out (paused) or a player failed to start.
        return isMusicPlaying();
    }

    /**
     * Is the current music player playing?
     * @return true if the current music is playing
     */
    private static boolean isMusicPlaying() {
        boolean result;

        // Get current state of the current player
        if (currentMusic != null && currentMusic.getState() == Player.STARTED) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
