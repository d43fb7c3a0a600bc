package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Scripted camera zoom.
 */
public class CameraZoomSO extends ScriptObject {
    /** A multiplier on the normal zoom; 1 is normal. */
    @Attribute
    public float zoom;
}
