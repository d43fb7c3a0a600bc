package script.objects;

import hud.ControlTip;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows a control tip across the top of the screen. The text is a dialog key.
 */
public class ControlTipSO extends ScriptObject {
    @Attribute
    public ControlTip.ControlTipType type;

    @Attribute
    public ControlTip.ControlTipButton button;

    @Attribute
    public String text;
}
