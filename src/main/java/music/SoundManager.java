package music;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import debug.DSM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.FileUtils;

/**
 * Manages both static and dynamic sounds, playing them as needed and updating them.
 */
public class SoundManager {

    // Whether sounds are muted or not
    private static boolean soundsMute;

    // Global volume level for sounds
    private static float soundVolume = 1.0f;

    // Map of filename - Sound
    private static final Map<String, Sound> soundCache = new ConcurrentHashMap<>();

    // List of all currently playing dynamic sounds
    private static final List<DynamicSound> dynamicSounds = new ArrayList<>();

    // Whether the sounds are paused or not
    private static boolean paused = false;
    // Center point of sounds, set on each update
    private static final Vector2 cp = new Vector2();

    // Async executor
    private static final AsyncExecutor exec = new AsyncExecutor(1);

    // Set of sounds that aren't loaded (use Music instead)
    private static final Set<String> ignoredSounds = new HashSet<String>() {{
        // These are played through Music (dynamic sounds), never as Sound. The keys use the same
        // form as cache keys: a path relative to the sound folder plus the extension.
        add("cutscenes/title/houseBurning.ogg");
        add("hero/underwater.ogg");
        add("wisp/background.ogg");
        add("cutscenes/title/houseBurning.aac");
        add("hero/underwater.aac");
        add("wisp/background.aac");
    }};

    /**
     * Asset unloading.
     */
    public static void unload() {
        stopDynamicSounds();
        dynamicSounds.clear();
        clearSoundCache();
    }

    /**
     * Stops all dynamic sounds and clears the list
     */
    public static void stopDynamicSounds() {
        for (DynamicSound ds : dynamicSounds) {
            ds.stop();
            ds.dispose();
        }
        dynamicSounds.clear();
    }

    /**
     * Disposes all sounds in the cache
     */
    public static void clearSoundCache() {
        for (Sound s : soundCache.values()) {
            s.dispose();
        }
        soundCache.clear();
    }

    /**
     * Mutes or unmutes all sounds.
     *
     * @param mute  if all sounds should be muted
     */
    public static void muteSounds(boolean mute) {
        soundsMute = mute;
    }

    /**
     * Play a new dynamic sound.
     *
     * @param ds    dynamic sound to play
     */
    public static void playDynamicSound(DynamicSound ds) {
        // While muted or disabled, the sound is dropped and never loaded or started.
        if (!soundsMute && !DSM.areSoundsDisabled()) {
            dynamicSounds.add(ds);
        }
    }

    /**
     * Plays a sound with the given volume modifier, position, and loop.
     *
     * @param filename  name of the sound file
     * @param volume    volume of the sound
     * @param pos       position of the sound
     * @param loop      if the sound should loop
     * @return          the id of the sound in LibGDX system
     */
    public static long playSound(String filename, float volume, Vector2 pos, boolean loop) {
        return playSound(filename, volume, pos.x, pos.y, loop);
    }

    /**
     * Plays a sound with the given volume modifier and position.
     *
     * @param filename  name of the sound file
     * @param volume    volume of the sound
     * @param pos       position of the sound
     * @return          the id of the sound in LibGDX system
     */
    public static long playSound(String filename, float volume, Vector2 pos) {
        return playSound(filename, volume, pos.x, pos.y);
    }

    /**
     * Plays a sound with the given volume modifier and position.
     *
     * @param filename  name of the sound file
     * @param volume    volume of the sound
     * @param x         x position of the sound
     * @param y         y position of the sound
     * @return          the id of the sound in LibGDX system
     */
    public static long playSound(String filename, float volume, float x, float y) {
        return playSound(filename, volume, x, y, false);
    }

    /**
     * Gets the volume modifier based on the given location; used by static and dynamic sounds to determine
     *      appropriate volume level.
     *
     * @param x x position of the source
     * @param y y position of the source
     * @return  volume multiplier
     */
    static float getDistanceVolumeModifier(float x, float y) {
        // The modifier is 5 / distance, clamped to 0..1. Within 5 units it is 1, at 10 it is 0.5,
        // at 20 it is 0.25. At distance 0 the division gives infinity, which clamps to 1.
        return MathUtils.clamp(1.0f / (cp.dst(x, y) / 5.0f), 0.0f, 1.0f);
    }

    /**
     * Plays a sound with the given volume modifier, position, and loop.
     *
     * @param filename  name of the sound file
     * @param volume    volume of the sound
     * @param x         x position of the sound
     * @param y         y position of the sound
     * @param loop      if the sound should loop
     * @return          the id of the sound in LibGDX system
     */
    public static long playSound(String filename, float volume, float x, float y, boolean loop) {
        float modifier = getDistanceVolumeModifier(x, y);
        float scaledVolume = volume * modifier;
        // -1 means nothing was played; the distance modifier stays above 0 for finite distances,
        // so this mainly catches a volume of 0 or less.
        return scaledVolume <= 0.0f ? -1 : playOmnipresentSound(filename, scaledVolume, loop);
    }

    /**
     * Plays a sound that is everywhere.
     *
     * @param filename  name of the sound file
     * @param volume    volume of the sound
     * @return          the id of the sound in LibGDX system
     */
    public static long playOmnipresentSound(String filename, float volume) {
        return playOmnipresentSound(filename, volume, false);
    }

    /**
     * Plays a sound that is everywhere.
     *
     * @param filename  the name of the sound file
     * @param volume    the volume of the sound
     * @param loop      if the sound should loop
     * @return          the id of the sound
     */
    public static synchronized long playOmnipresentSound(String filename, float volume, boolean loop) {
        long id = -1;

        // The cache key is the relative path with the extension, matching the keys written by
        // preloadSounds().
        filename = filename + getExtension();
        assert !ignoredSounds.contains(filename);

        if (!soundsMute && !DSM.areSoundsDisabled()) {
            Sound sound = soundCache.get(filename);
            if (sound == null) {
                // On Android a sound is only played if it was already cached, which means
                // preloaded; a miss returns -1 without loading.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    return id;
                }
                FileHandle fh = FileUtils.internal("sounds/" + getExtension(false) + "/" + filename);
                sound = Gdx.audio.newSound(fh);
                soundCache.put(filename, sound);
            }
            // The global sound volume is applied on top of the per-call volume.
            id = loop ? sound.loop(soundVolume * volume) : sound.play(soundVolume * volume);
        }
        return id;
    }

    /**
     * Stops the sound.
     *
     * @param filename  name of the sound file
     */
    public static void stopSound(String filename) {
        filename = filename + getExtension();
        // Only cached sounds can be stopped; an unknown name does nothing.
        Sound sound = soundCache.get(filename);
        if (sound != null) {
            sound.stop();
        }
    }

    /**
     * Stops the sound with the given filename.
     *
     * @param filename  name of the sound file
     * @param id        id of the sound
     */
    public static void stopSound(String filename, long id) {
        filename = filename + getExtension();
        Sound sound = soundCache.get(filename);
        if (sound != null) {
            sound.stop(id);
        }
    }

    /**
     * Sets the volume of the sound with the given filename and id.
     *
     * @param filename  filename of the sound
     * @param id        id of the sound
     * @param volume    volume to set
     */
    public static void setVolume(String filename, long id, float volume) {
        filename = filename + getExtension();
        Sound sound = soundCache.get(filename);
        if (sound != null) {
            // The global volume is applied again because this replaces the volume the instance was
            // started with.
            sound.setVolume(id, soundVolume * volume);
        }
    }
    /**
     * Returns the extension to use for audio files.
     *
     * @param includeDot    if the extension should start with a dot
     * @return file extension to use for audio files
     */
    static String getExtension(boolean includeDot) {
        // Example: on iOS, true gives ".aac" and false gives "aac", which is also used as the
        // folder name.
        return (includeDot ? "." : "") + (Gdx.app.getType() == Application.ApplicationType.iOS ? "aac" : "ogg");
    }

    /**
     * Returns the default extension to use for audio files (ie, ".aac" for iOS, ".ogg" otherwise).
     *
     * @return  the default extension to use for audio files
     */
    private static String getExtension() {
        return getExtension(true);
    }

    /**
     * Updates the sound manager.
     *
     * @param position  position to use as center point for distance volume modifiers
     * @param dTime     elapsed time
     */
    public static void update(Vector2 position, float dTime) {
        // The centre is set before the dynamic sounds update, so their distance volumes use this
        // frame's position.
        cp.set(position);
        updateDynamicSounds();
    }

    /**
     * Loads and plays all sounds at volume 0 in order to (hopefully) preload the sounds.
     */
    public static void load() {
        // The executor has one thread, so preloading runs off the calling thread and never runs in
        // parallel with itself.
        exec.submit(new PreloadTask());
    }

    /**
     * Set the global volume for sounds.
     *
     * @param volume    new global sound volume
     */
    public static void setSoundVolume(float volume) {
        soundVolume = volume;
    }

    /**
     * Recursively preloads all sounds that end with specified suffix.
     *
     * @param dir       directory to look for sounds in
     * @param suffix    suffix of sounds to preload
     * @param dirPrefix prefix of the current directory
     */
    private static void preloadSounds(FileHandle dir, String suffix, String dirPrefix) {
        FileHandle[] files = dir.list();
        for (int i = 0, n = files.length; i < n; i++) {
            String name = files[i].name();
            if (name.endsWith(suffix)) {
                // Example: a file at sounds/ogg/a/b.ogg is keyed "a/b.ogg". Sounds played as Music
                // are skipped.
                if (!ignoredSounds.contains(dirPrefix + name)) {
                    synchronized (SoundManager.class) {
                        if (!soundCache.containsKey(dirPrefix + name)) {
                            Sound sound = Gdx.audio.newSound(files[i]);
                            soundCache.put(dirPrefix + name, sound);
                            // Playing at volume 0 forces the sound to load before it is first needed.
                            sound.play(0.0f);
                        }
                    }
                }
            } else if (files[i].isDirectory()) {
                preloadSounds(files[i], suffix, dirPrefix + files[i].name() + "/");
            }
        }
    }

    /**
     * Convenience method to preload all sounds that end with given suffix.
     *
     * @param suffix    suffix to check sound files for
     */
    private static void preloadSounds(String suffix) {
        // The undotted extension serves as both the folder under sounds/ and the file-name suffix.
        preloadSounds(FileUtils.internal("sounds/" + suffix), suffix, "");
    }

    /**
     * Pauses or unpauses all sounds being played.
     *
     * @param pause if all sounds should be paused
     */
    public static void pauseSounds(boolean pause) {
        paused = pause;
    }

    /**
     * Cycles through the dynamic sounds and updates them, removing any that have finished.
     */
    public static void updateDynamicSounds() {
        for (int i = 0, n = dynamicSounds.size(); i < n; i++) {
            DynamicSound ds = dynamicSounds.get(i);
            ds.update();
            if (ds.isFinished()) {
                // Lowering i and n after the removal keeps the next element from being skipped and
                // stays within the shrunk list.
                dynamicSounds.remove(i);
                i--;
                n--;
                ds.dispose();
            } else {
                // The pause flag is pushed every frame; a repeating sound acts on it in its next
                // update.
                ds.setPaused(paused);
            }
        }
    }

    /**
     * Task for preloading and playing all loaded sounds with 0 volume in order to preload them.
     */
    private static class PreloadTask implements AsyncTask<Void> {
        @Override
        public Void call() throws Exception {
            SoundManager.preloadSounds(SoundManager.getExtension(false));
            return null;
        }
    }
}
