package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Moves the entity with this sid, in units a second.
 */
public class MoveSO extends ScriptObject {
    @Attribute
    public long sid;

    /** Absent keeps the current heading. */
    @Element(required = false)
    public Vector2 direction;

    /** 0 moves without end. */
    @Attribute(required = false)
    public float length;

    @Attribute
    public float speed;

    /** Radians a second. */
    @Attribute(required = false)
    public float turnSpeed;
}
