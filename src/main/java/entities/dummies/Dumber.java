/*
 * A walking practice dummy that takes three boomerang hits instead of one and uses the "dumber"
 * animation prefix. It forwards the destroy callback unchanged.
 */
package entities.dummies;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A sturdier dummy: it takes three boomerang hits.
 */
public class Dumber extends Dummy {

	public static class DumberData extends DummyData {
		public DumberData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, facingRight, sid);
		}
	}

	public Dumber(DumberData d, IDestroyCallback<Dumber> dcb) {
		// Three hits and the "dumber" prefix replace the plain dummy's one hit and "dummy" prefix.
		super(d, dcb, 3, "dumber");
	}
}
