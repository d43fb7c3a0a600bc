package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows an image above the entity with this sid for ttl seconds.
 */
public class ShowMarkSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public String image;

    @Attribute
    public float ttl;
}
