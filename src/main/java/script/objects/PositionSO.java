package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Puts the entity with this sid at a position.
 */
public class PositionSO extends ScriptObject {
    @Attribute
    public long sid;

    @Element
    public Vector2 position;
}
