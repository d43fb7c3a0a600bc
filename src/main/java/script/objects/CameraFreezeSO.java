package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Stops or resumes the camera following its centre.
 */
public class CameraFreezeSO extends ScriptObject {
    @Attribute
    public boolean enable;
}
