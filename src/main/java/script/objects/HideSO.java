package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Hides or shows the entity with this sid.
 */
public class HideSO extends ScriptObject {
    @Attribute
    public long sid;

    /** True hides the entity. */
    @Attribute
    public boolean enable;
}
