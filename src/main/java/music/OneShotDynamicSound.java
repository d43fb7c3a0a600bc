/*
 * Plays its file once and reports finished when playback completes or stop is called, so
 * SoundManager's per-frame update then removes and disposes it; pause requests are ignored.
 */
package music;

import com.badlogic.gdx.audio.Music;

/**
 * A dynamic sound that only plays once
 */
public class OneShotDynamicSound extends DynamicSound {
    // Whether the sound has finished playing
    private boolean finished = false;

    /**
     * Creates a new OneShotDynamicSound
     */
    public OneShotDynamicSound(String filename, float baseVolume, IPositionCallback iPositionCallback) {
        super(filename, iPositionCallback, baseVolume);
    }

    @Override
    protected void start() {
        super.start();
        // Registered only after super.start creates the music; without it isFinished would stay
        // false after playback ends on its own.
        music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music completedMusic) {
                finished = true;
            }
        });
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public void stop() {
        // music stays null until the first update calls start.
        if (music != null) {
            music.stop();
        }
        finished = true;
    }
}
