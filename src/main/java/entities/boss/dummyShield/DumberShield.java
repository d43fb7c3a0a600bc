/*
 * A shield dummy that takes three boomerang hits from behind instead of one and uses the "dumber"
 * animation prefix. Its data class only passes the loaded fields through to the parent data.
 */
package entities.boss.dummyShield;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A sturdier shield dummy: it takes three hits from behind.
 */
public class DumberShield extends DummyShield {

    public static class DumberShieldData extends DummyShieldData {
        public DumberShieldData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
            super(position, facingRight, sid);
        }
    }

    public DumberShield(DumberShieldData d) {
        super(d, 3, "dumber");
    }
}
