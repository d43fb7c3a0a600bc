/*
 * Two required float attributes, scale and speed, passed to scriptables through actOn.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class TimeScaleSO extends ScriptObject {
    @Attribute
    public float scale;

    @Attribute
    public float speed;
}
