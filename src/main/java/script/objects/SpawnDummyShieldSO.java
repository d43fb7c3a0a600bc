/*
 * Spawn command read from XML; sid, position and facingRight are all required, so a script lacking
 * any of them fails to parse.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Spawns a DummyShield.
 */
public class SpawnDummyShieldSO extends ScriptObject {
    @Attribute
    public long sid;

    @Element
    public Vector2 position;

    @Attribute
    public boolean facingRight;
}
