package utils;

/**
 * Counts down from its duration. A delegate is fired by the first update after the timer finished,
 * so the finished state stays visible for one update.
 */
public class Timer {

	public interface Delegate {
		void fire(Timer t);
	}

	public float time;
	private float duration;
	private final Delegate delegate;

	public Timer(float duration) {
		this(duration, false, null);
	}

	public Timer(float duration, boolean startFinished) {
		this(duration, startFinished, null);
	}

	public Timer(float duration, Delegate d) {
		this(duration, false, d);
	}

	public Timer(float duration, boolean startFinished, Delegate d) {
		this.duration = duration;
		this.delegate = d;
		this.time = startFinished ? 0 : duration;
	}

	public void update(float dTime) {
		if(delegate != null && isFinished()) {
			delegate.fire(this);
		}
		time = Math.max(0, time - dTime);
	}

	public boolean isFinished() {
		return time <= 0;
	}

	public void reset() {
		time = duration;
	}

	/**
	 * Restarts with a new duration.
	 */
	public void reset(float duration) {
		this.duration = duration;
		time = duration;
	}

	public void setToZero() {
		time = 0;
	}

	public float percentageFinished() {
		if(duration <= 0) {
			return 1;
		}
		return MathUtils.clamp(1 - time / duration, 0, 1);
	}

	public boolean hasStarted() {
		return time < duration;
	}

	public boolean hasStartedButNotFinished() {
		return hasStarted() && !isFinished();
	}
}
