package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Slides the letterbox bars in or out.
 */
public class SetLetterboxSO extends ScriptObject {
    @Attribute
    public boolean enable;

    @Attribute(required = false)
    public boolean instant;
}
