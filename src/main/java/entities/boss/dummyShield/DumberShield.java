package entities.boss.dummyShield;

import com.badlogic.gdx.math.Vector2;

/**
 * A sturdier shield dummy: it takes three hits from behind.
 */
public class DumberShield extends DummyShield {

	public static class DumberShieldData extends DummyShieldData {
		public DumberShieldData(Vector2 position, boolean facingRight, long sid) {
			super(position, facingRight, sid);
		}
	}

	public DumberShield(DumberShieldData d) {
		super(d, 3, "dumber");
	}
}
