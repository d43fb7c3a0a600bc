package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Destroys the entity with this sid.
 */
public class RemoveSO extends ScriptObject {
    @Attribute
    public long sid;
}
