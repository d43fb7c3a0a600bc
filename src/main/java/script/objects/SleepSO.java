package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Holds the script for time in-game seconds.
 */
public class SleepSO extends ScriptObject {
    @Attribute
    public float time;
}
