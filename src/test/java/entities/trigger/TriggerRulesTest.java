package entities.trigger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

import physics.Simulator;

import servicelocator.SL;

public class TriggerRulesTest {
	private static final Vector2 P = new Vector2(5, 5);

	/** Records what reaches it. */
	private static class Receiver implements ITriggerable, ITriggerableData {
		final List<ITrigger.TriggerState> got = new ArrayList<ITrigger.TriggerState>();

		@Override
		public void trigger(ITrigger.TriggerState ts, ITrigger source) {
			got.add(ts);
		}

		@Override
		public ITriggerable getTriggerable() {
			return this;
		}
	}

	/** A source whose state the test sets, through the one callback a connection adds. */
	private static class Source implements ITrigger, ITriggerData {
		ITriggerCallback cb;

		@Override
		public void addCallback(ITriggerCallback cb) {
			this.cb = cb;
		}

		@Override
		public ITrigger getTrigger() {
			return this;
		}
	}

	@Before
	public void world() {
		SL.register(Simulator.class, new Simulator());
	}

	@After
	public void clear() {
		SL.clear();
	}

	private static void connect(ITriggerData from, ITriggerableData to) {
		new Connection(new Connection.ConnectionData(P, to, from, 0));
	}

	private static Combiner combiner(int required) {
		Combiner.CombinerData d = new Combiner.CombinerData(P, required, 0);
		new Combiner(d);
		return (Combiner) d.getTrigger();
	}

	/** Every state a trigger sends reaches each triggerable connected to it, in order. */
	@Test
	public void aTriggerReachesEveryConnectedTriggerable() {
		Source s = new Source();
		Combiner c = combiner(1);
		connect(s, (ITriggerableData) c.getData());
		Receiver a = new Receiver(), b = new Receiver();
		connect((ITriggerData) c.getData(), a);
		connect((ITriggerData) c.getData(), b);

		s.cb.onTrigger(ITrigger.TriggerState.On);
		s.cb.onTrigger(ITrigger.TriggerState.Off);
		assertEquals(List.of(ITrigger.TriggerState.On, ITrigger.TriggerState.Off), a.got);
		assertEquals(a.got, b.got);
	}

	/**
	 * A combiner passes On only once all the sources it needs are on, counts a source that sends
	 * On twice once, treats Switch as a toggle and passes Off as soon as one goes off again.
	 */
	@Test
	public void aCombinerPassesOnOnlyWhileAllItsSourcesAreOn() {
		Source s1 = new Source(), s2 = new Source();
		Combiner c = combiner(2);
		connect(s1, (ITriggerableData) c.getData());
		connect(s2, (ITriggerableData) c.getData());
		Receiver r = new Receiver();
		connect((ITriggerData) c.getData(), r);

		s1.cb.onTrigger(ITrigger.TriggerState.On);
		s1.cb.onTrigger(ITrigger.TriggerState.On);
		assertEquals(List.of(), r.got);
		s2.cb.onTrigger(ITrigger.TriggerState.Switch);
		assertEquals(List.of(ITrigger.TriggerState.On), r.got);
		s2.cb.onTrigger(ITrigger.TriggerState.Switch);
		assertEquals(List.of(ITrigger.TriggerState.On, ITrigger.TriggerState.Off), r.got);
		s1.cb.onTrigger(ITrigger.TriggerState.Off);
		assertEquals(2, r.got.size());
	}

	/** The editor can make a connection with no triggerable; it connects nothing. */
	@Test
	public void aConnectionWithoutTriggerableConnectsNothing() {
		Source s = new Source();
		connect(s, null);
		assertEquals(null, s.cb);
	}
}
