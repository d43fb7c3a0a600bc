/*
 * Exercises StateMachine through states that append their enter and leave calls to a shared log,
 * so the order of callbacks can be compared as one string. The tests cover switching with a
 * payload, switching on an update's return value, and timed states that move on after their
 * duration or earlier.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty log.
	 */
	private final List<String> log = new ArrayList<String>();

	/**
	 * The returned state asks for next on every update; null keeps the current state.
	 */
	private StateMachine.BaseState logging(final String name, final String next) {
		return new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				log.add("enter " + name + " " + payload);
			}

			@Override
			public String update(float dTime) {
				return next;
			}

			@Override
			public void onLeave() {
				log.add("leave " + name);
			}
		};
	}

	@Test
	public void setStateLeavesOldAndEntersNewAtOnce() {
		StateMachine sm = new StateMachine();
		// The true flag makes "a" the start state, entered at once with a null payload, as the
		// first log entry shows.
		sm.addState("a", logging("a", null), true);
		sm.addState("b", logging("b", null));
		assertTrue(sm.isActive("a"));
		sm.setState("b", 2.5f);
		assertEquals("[enter a null, leave a, enter b 2.5]", log.toString());
		// With several names, isActive is true if any one of them is active; "x" was never added.
		assertTrue(sm.isActive("x", "b"));
		assertFalse(sm.isActive("a"));
		// Setting the active state again re-enters it.
		sm.setState("b", true);
		assertEquals("[enter a null, leave a, enter b 2.5, leave b, enter b true]", log.toString());
	}

	@Test
	public void updateResultSwitchesState() {
		StateMachine sm = new StateMachine();
		sm.addState("a", logging("a", "b"), true);
		sm.addState("b", logging("b", null));
		// "a" returns "b" on its first update; "b" returns null, so the second update stays in
		// "b".
		sm.update(0.02f);
		assertTrue(sm.isActive("b"));
		sm.update(0.02f);
		assertTrue(sm.isActive("b"));
	}

	@Test
	public void timedStateRunsItsDurationThenMovesOn() {
		StateMachine sm = new StateMachine();
		// Moves to "done" once 0.4 seconds have run.
		sm.addState("wait", new StateMachine.TimedState(0.4f, "done") {
			@Override
			public void onEnter(Object payload) {
				// overridden without super, as entities do
			}
		});
		sm.addState("done", new StateMachine.BaseState());
		sm.setState("wait");
		sm.update(0.1f);
		// After 0.1 of 0.4 seconds: 0.25 finished and 0.3 left.
		assertEquals(0.25f, sm.percentageFinished(), 0.001f);
		assertEquals(0.3f, sm.getTimeLeft(), 0.001f);
		assertEquals(0.1f, sm.getTimeRunning(), 0.001f);
		// The total is now 0.3, still short; the next 0.1 reaches 0.4 and switches.
		sm.update(0.2f);
		assertTrue(sm.isActive("wait"));
		sm.update(0.1f);
		assertTrue(sm.isActive("done"));
		// The time running belongs to "done", which has only just started.
		assertEquals(0, sm.getTimeRunning(), 0);
		// Entering again restarts the clock.
		sm.setState("wait");
		// The clock restarts even though onEnter was overridden without calling super.
		assertEquals(0, sm.percentageFinished(), 0);
		// 0.39 is below 0.4, so the state still waits.
		sm.update(0.39f);
		assertTrue(sm.isActive("wait"));
	}

	@Test
	public void timedStateOnUpdateResultWins() {
		StateMachine sm = new StateMachine();
		sm.addState("wait", new StateMachine.TimedState(10f, "late") {
			@Override
			public String onUpdate(float dTime) {
				return "early";
			}
		}, true);
		sm.addState("early", new StateMachine.BaseState());
		// onUpdate's "early" wins on the first update, long before the 10-second timeout.
		sm.update(0.02f);
		assertTrue(sm.isActive("early"));
	}
}
