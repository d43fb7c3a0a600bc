package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Throws a boomerang from position to target and back.
 */
public class SpawnBoomerangSO extends ScriptObject {
    @Element
    public Vector2 position;

    @Element
    public Vector2 target;
}
