package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Holds the named buttons of an entity for time seconds.
 */
public class ControlSO extends ScriptObject {
    /** 0 means the entity the player controls. */
    @Attribute(required = false)
    public long sid;

    @Attribute
    public float time;

    @Attribute(required = false)
    public boolean left;

    @Attribute(required = false)
    public boolean right;

    @Attribute(required = false)
    public boolean actionA;

    @Attribute(required = false)
    public boolean actionB;
}
