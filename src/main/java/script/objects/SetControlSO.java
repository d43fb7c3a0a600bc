/*
 * Holds one required long attribute named sid, delivered to scriptables through actOn.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SetControlSO extends ScriptObject {
    @Attribute
    public long sid;
}
