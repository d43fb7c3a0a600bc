/*
 * Checks Timer, which counts its time down from a duration: started and finished states,
 * percentage done, reset and zeroing, starting finished, and when its delegate fires.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

	@Test
	public void countsDownToFinished() {
		Timer t = new Timer(1f);
		assertFalse(t.hasStarted());
		t.update(0.25f);
		assertTrue(t.hasStartedButNotFinished());
		// 0.25 of the 1-second duration has run.
		assertEquals(0.25f, t.percentageFinished(), 0.0001f);
		t.update(2f);
		assertTrue(t.isFinished());
		// Overshooting by 2 seconds leaves time at 0 and the percentage at 1.
		assertEquals(0, t.time, 0);
		assertEquals(1, t.percentageFinished(), 0);
		t.reset();
		assertFalse(t.hasStarted());
		t.setToZero();
		assertTrue(t.isFinished());
	}

	@Test
	public void startFinishedUntilReset() {
		Timer t = new Timer(0.5f, true);
		assertTrue(t.isFinished());
		// reset(2f) sets the time to 2, not the constructed 0.5.
		t.reset(2f);
		assertEquals(2f, t.time, 0);
		assertFalse(t.isFinished());
	}

	/**
	 * The delegate fires on the update after the timer finished, so the finished state is seen once.
	 */
	@Test
	public void delegateFiresOnUpdateAfterFinishing() {
		final int[] fired = new int[1];
		Timer t = new Timer(0.1f, new Timer.Delegate() {
			@Override
			public void fire(Timer timer) {
				fired[0]++;
				timer.reset();
			}
		});
		// The timer finishes exactly on this update, yet the delegate has not fired.
		t.update(0.1f);
		assertTrue(t.isFinished());
		assertEquals(0, fired[0]);
		t.update(0.02f);
		assertEquals(1, fired[0]);
		// 0.08 is the 0.1 restored by the delegate's reset minus this update's 0.02.
		assertEquals(0.08f, t.time, 0.0001f);
	}
}
