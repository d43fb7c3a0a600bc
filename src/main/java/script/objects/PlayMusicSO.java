package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Plays a scripted music track.
 */
public class PlayMusicSO extends ScriptObject {
    /** Empty or absent returns to the sector's music. */
    @Attribute(required = false)
    public String name;
}
