/*
 * Writes a sector's entity list to XML with the serializer from FileUtils and reads it back. The
 * checks cover the written attribute form, the positions and ids read back, a byte-identical
 * second write, and which object the teleport link looks up.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

import entities.MyEntity;
import entities.Pipe;
import entities.TeleportDestination;
import entities.TeleportSource;
import persistence.sectors.EntityContainer;

public class SerializerTest {

	/**
	 * A sector's entity list goes out and back through the serializer the sector files use: the
	 * Vector2 positions and arrays survive, and the teleport source links to the very destination
	 * read with it.
	 */
	@Test
	public void entityListKeepsVector2AndSharedReference() throws Exception {
		TeleportDestination.TeleportDestinationData dest = new TeleportDestination.TeleportDestinationData(new Vector2(10.5f, -3f), 7);
		TeleportSource.TeleportSourceData src = new TeleportSource.TeleportSourceData(new Vector2(2, 4), 8, dest);
		List<MyEntity.MyEntityData> list = new ArrayList<MyEntity.MyEntityData>();
		list.add(dest);
		list.add(src);
		// The pipe adds an array of Vector2 points and a boolean, so arrays are part of the round
		// trip.
		list.add(new Pipe.PipeData(new Vector2(1, 1), 9, new Vector2[] {new Vector2(0, 0), new Vector2(5, 0), new Vector2(5, 5)}, true));

		StringWriter w = new StringWriter();
		FileUtils.getSerializer(true).write(new EntityContainer(list), w);
		// A Vector2 is written as x and y attributes, and -3f prints as "-3.0"; the whole XML is
		// the failure message so a mismatch shows it.
		assertTrue(w.toString(), w.toString().contains("x=\"10.5\" y=\"-3.0\""));
		EntityContainer back = FileUtils.getSerializer(true).read(EntityContainer.class, w.toString());

		MyEntity.MyEntityData readDest = back.getList().get(0);
		MyEntity.MyEntityData readSrc = back.getList().get(1);
		assertEquals(new Vector2(10.5f, -3f), readDest.position);
		assertEquals(new Vector2(2, 4), readSrc.position);
		assertEquals(8, readSrc.sid);
		StringWriter again = new StringWriter();
		FileUtils.getSerializer(true).write(back, again);
		// An identical second write shows that the read kept every value and the order of the
		// list.
		assertEquals(w.toString(), again.toString());
		final Object[] looked = new Object[1];
		// The map only records the key that linking asks for; returning null is enough because the
		// test checks just that key.
		readSrc.incrementalLink(new HashMap<MyEntity.MyEntityData, MyEntity<?>>() {
			@Override
			public MyEntity<?> get(Object key) {
				looked[0] = key;
				return null;
			}
		});
		// assertSame rather than assertEquals: the source must point at the destination instance
		// from the read list, not at an equal copy.
		assertSame(readDest, looked[0]);
	}
}
