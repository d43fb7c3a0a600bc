/*
 * Each except flag is an optional XML attribute that stays false when omitted, so a bare element
 * disables all five inputs.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Turns off every input whose except flag is false.
 */
public class DisableControlsSO extends ScriptObject {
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
