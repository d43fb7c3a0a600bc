package music;

/**
 * A dynamic sound that repeats forever until told to stop or disable.
 */
public class RepeatingDynamicSound extends DynamicSound {

    // Whether the sound should be interrupted
    private boolean finished = false;
    // Whether the sound should be paused or not
    private boolean paused = false;
    // Callback to determine if our sound should be paused
    private final IPauseCallback pauseCB;
    // Callback to determine if our sound should be stopped
    private final IStopCallback stopCB;

    public RepeatingDynamicSound(String filename, float baseVolume, IPositionCallback pcb,
                                 IPauseCallback pauseCB, IStopCallback stopCB) {
        super(filename, pcb, baseVolume);
        this.pauseCB = pauseCB;
        this.stopCB = stopCB;
    }

    @Override
    protected void start() {
        super.start();
        // Looping keeps it playing until stop() or the stop callback ends it.
        music.setLooping(true);
    }

    @Override
    public void update() {
        // Must run first: it loads the music on the first call, and the code below uses music
        // without a null check.
        super.update();
        if (pauseCB != null) {
            if (pauseCB.isPaused() && music.isPlaying()) {
                music.pause();
            } else if (!pauseCB.isPaused() && !music.isPlaying() && !paused) {
                music.play();
            }
        } else if (!paused && !finished && !music.isPlaying()) {
            music.play();
        }

        // The global pause applies whatever the pause callback says.
        if (music.isPlaying() && paused) {
            music.pause();
        }

        // stopCB must not be null; it is called every update.
        if (stopCB.shouldStop()) {
            music.stop();
            finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void stop() {
        // Null when stopped before the first update.
        if (music != null) {
            music.stop();
        }
        finished = true;
    }

    /**
     * Used to determine if the sound should be paused
     */
    public interface IPauseCallback {
        /**
         * Returns true if the sound should be paused
         *
         * @return if the sound should be paused
         */
        boolean isPaused();
    }

    /**
     * Used to determine if the sound should be stopped
     */
    public interface IStopCallback {
        /**
         * Returns true if the sound should be stopped
         *
         * @return true if the sound should be stopped
         */
        boolean shouldStop();
    }
}
