package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows a bubble with an image above the speaker with this sid for ttl in-game seconds.
 */
public class SpeechBubbleSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public String image;

    @Attribute
    public float ttl;

    @Attribute(required = false)
    public Type type = Type.Speech;

    public enum Type {
        Speech, Thought
    }
}
