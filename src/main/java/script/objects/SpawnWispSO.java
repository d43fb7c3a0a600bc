/*
 * Spawn command whose only field is the required position element.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Spawns a wisp.
 */
public class SpawnWispSO extends ScriptObject {
    @Element
    public Vector2 position;
}
