package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Records the named script as finished.
 */
public class FinishScriptSO extends ScriptObject {
    @Attribute
    public String name;
}
