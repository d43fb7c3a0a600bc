package utils;

/**
 * Real frame time and the in-game time scale. The scale moves toward its target at "speed" units
 * per real second (speed <= 0 jumps at once); an enabled override wins over it.
 */
public class TimeManager {

	private float deltaTime = 0;
	private float scale = 1;
	private float targetScale = 1;
	private float speed = 0;
	private float override = 1;
	private boolean overrideEnabled = false;
	private boolean paused = false;

	public void update(float realDTime) {
		deltaTime = realDTime;
		if(scale < targetScale) {
			scale = Math.min(targetScale, scale + speed * realDTime);
		} else if(scale > targetScale) {
			scale = Math.max(targetScale, scale - speed * realDTime);
		}
	}

	public float getDeltaTime() {
		return paused ? 0 : deltaTime;
	}

	public float getTimeScale() {
		return overrideEnabled ? override : scale;
	}

	public void setTimeScale(float target, float speed) {
		this.targetScale = target;
		this.speed = speed;
		if(speed <= 0) {
			scale = target;
		}
	}

	public void enableTimeScaleOverride(float scale) {
		override = scale;
		overrideEnabled = true;
	}

	public void disableTimeScaleOverride() {
		overrideEnabled = false;
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}
}
