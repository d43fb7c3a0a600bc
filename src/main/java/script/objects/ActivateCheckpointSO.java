package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Activates the checkpoint with this sid, which the hero then takes.
 */
public class ActivateCheckpointSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public boolean activate;
}
