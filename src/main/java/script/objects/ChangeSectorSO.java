package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Moves the hero to the default spawnpoint of another sector at once.
 */
public class ChangeSectorSO extends ScriptObject {
    @Attribute
    public int toX;

    @Attribute
    public int toY;
}
