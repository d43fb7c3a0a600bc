package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Turns on every input whose except flag is false and ends scripted input.
 */
public class EnableControlsSO extends ScriptObject {
    @Attribute(required = false)
    public boolean exceptLeft;

    @Attribute(required = false)
    public boolean exceptRight;

    @Attribute(required = false)
    public boolean exceptActionA;

    @Attribute(required = false)
    public boolean exceptActionB;

    @Attribute(required = false)
    public boolean exceptMinimap;
}
