package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Spawns the worm for the hero.
 */
public class SpawnWormSO extends ScriptObject {
    @Element
    public Vector2 position;

    /** Radians. */
    @Attribute(required = false)
    public float dir;
}
