/*
 * Plays short sounds through a SoundPool and loops background music through a MediaPlayer. Both
 * obey switches that are read from the game's store on every call. The first request for a sound
 * id starts its load, and the pool's load listener plays it once loading finishes, so that first
 * request is heard late rather than lost. Later requests play the cached sample directly. Music is
 * created lazily in start and paused by stop, and toggleMusic rewrites its switch and then calls
 * refresh so playback follows at once.
 */
package core;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;

import ads.GameContext;
import app.wordgame.R;

/**
 * Sound and music. Sounds are res/raw ids, each loaded into the pool the first time it is played
 * and played once loaded. The music loops while it is on and the activity runs. The switches are
 * kept in the store as "musicOff" and "soundOff".
 */
public class BannerManager {
    private GameContext context;
    private SoundPool pool;
    /**
     * Maps a res/raw id to the sample id the pool returned when loading it.
     */
    private HashMap<Integer, Integer> sounds = new HashMap<>();
    /**
     * Sample ids whose load is under way. The listener removes an id before playing it, so each
     * sample plays only once on load completion.
     */
    private HashSet<Integer> waiting = new HashSet<>();
    private MediaPlayer music;

    public BannerManager(GameContext c) {
        context = c;
        pool = new SoundPool.Builder().setMaxStreams(8).build();
        pool.setOnLoadCompleteListener((p, sampleId, status) -> {
            // A status of 0 means the load succeeded. remove returns false for samples that
            // playSound did not queue, so those stay silent.
            if (status == 0 && waiting.remove(sampleId)) {
                p.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
    }

    public void playSound(int id) {
        if (isSoundOff()) return;
        Integer sampleId = sounds.get(id);
        if (sampleId == null) {
            // The sample id is cached straight away, so each res id is loaded into the pool only
            // once.
            sampleId = pool.load(context.activity, id, 1);
            sounds.put(id, sampleId);
            waiting.add(sampleId);
        } else {
            pool.play(sampleId, 1, 1, 0, 0, 1);
        }
    }

    public void play(int id) {
        playSound(id);
    }

    public boolean isMusicOff() {
        return context.storage.getInt("musicOff") == 1;
    }

    public boolean isSoundOff() {
        return context.storage.getInt("soundOff") == 1;
    }

    public void toggleMusic() {
        context.storage.putInt("musicOff", isMusicOff() ? 0 : 1);
        refresh();
    }

    public void toggleSound() {
        // There is no refresh here: playSound checks the switch on every call, so nothing needs
        // stopping.
        context.storage.putInt("soundOff", isSoundOff() ? 0 : 1);
    }

    /**
     * Plays or pauses the music to match its switch.
     */
    public void refresh() {
        if (isMusicOff()) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Starts the music unless it is switched off. MediaPlayer.create gives null where the file
     * cannot be played.
     */
    public void start() {
        if (isMusicOff()) return;
        if (music == null) {
            music = MediaPlayer.create(context.activity, R.raw.music);
            // Leaves music null, so a later start tries to create the player again.
            if (music == null) return;
            music.setLooping(true);
        }
        // Resumes from the paused position after stop, because stop pauses the player rather than
        // releasing it.
        if (!music.isPlaying()) {
            music.start();
        }
    }

    public void stop() {
        // Pausing keeps the player and its position for the next start.
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public void resume() {
        start();
    }
}
