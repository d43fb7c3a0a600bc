package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Plays an animation on the walker with this sid.
 */
public class PlayAnimationSO extends ScriptObject {
    @Attribute
    public long sid;

    /** Empty leaves the scripted state. */
    @Attribute
    public String animation;

    @Attribute(required = false)
    public boolean flippedX;
}
