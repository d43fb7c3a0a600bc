package entities.dummies;

import com.badlogic.gdx.math.Vector2;

/**
 * A sturdier dummy: it takes three boomerang hits.
 */
public class Dumber extends Dummy {

	public static class DumberData extends DummyData {
		public DumberData(Vector2 position, boolean facingRight, long sid) {
			super(position, facingRight, sid);
		}
	}

	public Dumber(DumberData d, IDestroyCallback<Dumber> dcb) {
		super(d, dcb, 3, "dumber");
	}
}
