package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Spawns the boomerang item.
 */
public class SpawnBoomerangItemSO extends ScriptObject {
    @Element
    public Vector2 position;

    /** Run when the item is picked up. */
    @Attribute(required = false)
    public String script;
}
