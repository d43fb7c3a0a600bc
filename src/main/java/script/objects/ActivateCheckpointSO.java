package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Activates or deactivates the checkpoint with this sid; the hero takes an activated one.
 */
public class ActivateCheckpointSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public boolean activate;
}
