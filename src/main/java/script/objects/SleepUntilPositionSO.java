package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Holds the script until a coordinate of the entity with this sid passes value.
 */
public class SleepUntilPositionSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public Coordinate coordinate;

    @Attribute
    public Comparator comparator;

    @Attribute
    public float value;

    public enum Coordinate {
        X, Y
    }

    public enum Comparator {
        GTE, LTE
    }
}
