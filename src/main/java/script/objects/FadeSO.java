package script.objects;

import curtain.Curtain;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Fades the curtain over time seconds.
 */
public class FadeSO extends ScriptObject {
    @Attribute
    public float time;

    @Attribute
    public Curtain.FadeType fadeType;
}
