/*
 * Carries one required string attribute, handed unchanged to scriptables through actOn.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class EventSO extends ScriptObject {
    @Attribute
    public String value;
}
