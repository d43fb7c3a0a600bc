package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shakes the camera for time seconds.
 */
public class CameraShakeSO extends ScriptObject {
    @Attribute
    public float time;

    @Attribute
    public float strength;
}
