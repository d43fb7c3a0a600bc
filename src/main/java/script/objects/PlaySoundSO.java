package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Plays a sound once.
 */
public class PlaySoundSO extends ScriptObject {
    @Attribute
    public String name;

    @Attribute(required = false)
    public float volume = 1;

    /** Absent plays the sound everywhere. */
    @Element(required = false)
    public Vector2 position;
}
