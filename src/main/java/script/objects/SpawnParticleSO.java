/*
 * Spawn command read from XML; name and position must be present, while fastForwardBegin is
 * optional and false when absent.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Starts the effect particles/<name>.particle at a position.
 */
public class SpawnParticleSO extends ScriptObject {
    @Attribute
    public String name;

    @Element
    public Vector2 position;

    @Attribute(required = false)
    public boolean fastForwardBegin;
}
