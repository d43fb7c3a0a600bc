package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.FileUtils;

/**
 * Represents a complex sound that can track its own location and update.
 */
public abstract class DynamicSound {
    /**
     * The music that represents the sound; ogg, or aac on iOS
     */
    protected Music music;

    // Whether the snd has started yet
    private boolean hasStarted = false;

    // Callback from which we get the position of the sound
    private final IPositionCallback pcb;

    // Base volume of the sound
    private final float baseVolume;

    // Name of the snd
    private final String filename;

    /**
     * Creates a new dynamic sound; the music is loaded when it starts
     */
    public DynamicSound(String filename, IPositionCallback pcb, float baseVolume) {
        // The stored name carries the dotted extension (".ogg", or ".aac" on iOS), so start() only
        // prepends the folder.
        filename = filename + SoundManager.getExtension(true);
        this.pcb = pcb;
        this.baseVolume = baseVolume;
        this.filename = filename;
    }

    /**
     * Start the sound, should be called once when it begins
     */
    protected void start() {
        // The folder uses the extension without a dot, e.g. "sounds/ogg/" + "name.ogg" on non-iOS
        // platforms.
        FileHandle fh = FileUtils.internal("sounds/" + SoundManager.getExtension(false) + "/" + filename);
        music = Gdx.audio.newMusic(fh);
        music.play();
    }

    /**
     * Updates the sound, should be called every frame
     */
    public void update() {
        // The music is loaded on the first update, not in the constructor, so music stays null
        // until update() has run once.
        if (!hasStarted) {
            start();
            hasStarted = true;
        }
        Vector2 pos = pcb.getPosition();
        float modifier = SoundManager.getDistanceVolumeModifier(pos.x, pos.y);
        // Example: baseVolume 0.8 at distance 10 gives modifier 0.5 and volume 0.4; baseVolume 2
        // next to the listener clamps to 1.
        float volume = MathUtils.clamp(baseVolume * modifier, 0.0f, 1.0f);
        music.setVolume(volume);
    }

    /**
     * Should dispose the music and any other disposable objects used
     */
    public void dispose() {
        // Null when the sound was disposed before its first update.
        if (music != null) {
            music.dispose();
        }
    }

    /**
     * Returns true if the sound has finished and can be removed
     *
     * @return  if the sound has finished
     */
    public abstract boolean isFinished();

    /**
     * Sets if the sound is paused or not
     *
     * @param paused    whether the sound is paused or not
     */
    public abstract void setPaused(boolean paused);

    /**
     * Stops the sound from playing; called when the sound should end early
     *		(NOTE: should set finished to true)
     */
    public abstract void stop();

    /**
     * Used to get the (current) position of the sound
     */
    public interface IPositionCallback {
        /**
         * Returns the current position of the sound
         *
         * @return the current position of the sound
         */
        Vector2 getPosition();
    }
}
