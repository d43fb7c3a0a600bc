/*
 * Sends one data object of each of many entity kinds, plus a connection between two of them,
 * through the sector file serializer and back. The check is by output: the list read back must
 * write out to exactly the same text as the original, so any field dropped or changed on reading
 * shows up as a difference.
 */
package entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

import entities.deco.Deco;
import entities.trigger.Combiner;
import entities.trigger.Connection;

import persistence.sectors.EntityContainer;

import utils.FileUtils;

public class EntityDataFileTest {

	/**
	 * The data of the entity kinds placed in sector files goes out and back through the sector
	 * file serializer unchanged, and a connection comes back linked to the very ends read with it.
	 */
	@Test
	public void sectorFileKeepsEveryFieldAndTheConnectionEnds() throws Exception {
		Vector2 p = new Vector2(3, 4);
		List<MyEntity.MyEntityData> list = new ArrayList<MyEntity.MyEntityData>();
		Lever.LeverData lever = new Lever.LeverData(p, 11);
		Combiner.CombinerData combiner = new Combiner.CombinerData(p, 2, 12);
		list.add(lever);
		list.add(combiner);
		list.add(new PullSwitch.PullSwitchData(p, 13, true));
		list.add(new InstantDeath.InstantDeathData(p, 63, 14));
		list.add(new SkyElevatorMain.SkyElevatorMainData(p, 15, 10, 0.5f));
		list.add(new SkyElevatorBasket.SkyElevatorBasketData(p, 16, 10));
		list.add(new Beamer.BeamerData(p, 17, "North"));
		list.add(new BeamerConsole.BeamerConsoleData(p, 18));
		list.add(new Sign.SignData(p, 19, 2, true));
		list.add(new SignGate.SignGateData(p, 20, 2));
		list.add(new Riddle.RiddleData(p, 21, new Vector2[] {new Vector2(1, 2), new Vector2(5, 2)}));
		list.add(new HandElevator.HandElevatorData(p, 22, new Vector2(3, 9)));
		list.add(new ManualGate.ManualGateData(p, 23));
		list.add(new HangingRope.HangingRopeData(p, 24, 6.5f));
		list.add(new Sliver.SliverData(p, 25));
		list.add(new Deco.DecoData(p, 26, 2, 1));
		list.add(new AnimatedEntity.AnimatedEntityData(p, 27, "torchFlame", true));
		list.add(new BoomerangItem.BoomerangItemData(p, 28, "found"));
		// The connection is built from the combiner and lever objects already in the list, with
		// the triggerable first: the checks below find the lever at index 0 as its trigger and the
		// combiner at index 1 as its triggerable.
		list.add(new Connection.ConnectionData(p, combiner, lever, 29));

		StringWriter w = new StringWriter();
		FileUtils.getSerializer(true).write(new EntityContainer(list), w);
		EntityContainer back = FileUtils.getSerializer(true).read(EntityContainer.class, w.toString());
		StringWriter again = new StringWriter();
		FileUtils.getSerializer(true).write(back, again);
		assertEquals(w.toString(), again.toString());

		List<MyEntity.MyEntityData> read = back.getList();
		Connection.ConnectionData c = (Connection.ConnectionData) read.get(read.size() - 1);
		// assertSame rather than assertEquals: the ends must be the very instances in the read
		// list, not copies made while reading.
		assertSame(read.get(0), c.getTriggerData());
		assertSame(read.get(1), c.getTriggerableData());
	}
}
