package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Holds the camera centre at a world position.
 */
public class CameraPositionSO extends ScriptObject {
    @Element
    public Vector2 position;

    @Attribute(required = false)
    public boolean instant;
}
