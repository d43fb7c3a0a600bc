package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Turns highlighting on or off for all entities.
 */
public class HighlightSO extends ScriptObject {
    @Attribute
    public boolean enable;
}
