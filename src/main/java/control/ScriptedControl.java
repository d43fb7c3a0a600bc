package control;

import script.objects.ControlSO;

import utils.Timer;

/**
 * Holds the buttons a control script object names for its time.
 */
public class ScriptedControl {
	private final ControlSO cso;
	private final Timer timer;

	public ScriptedControl(ControlSO cso) {
		this.cso = cso;
		this.timer = new Timer(cso.time);
	}

	/**
	 * Returns true once the time is up.
	 */
	public boolean update(float dTime) {
		timer.update(dTime);
		return timer.isFinished();
	}

	public boolean isLeft() {
		return cso.left;
	}

	public boolean isRight() {
		return cso.right;
	}

	public boolean isActionA() {
		return cso.actionA;
	}

	public boolean isActionB() {
		return cso.actionB;
	}
}
