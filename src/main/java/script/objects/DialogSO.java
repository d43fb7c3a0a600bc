package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows the dialog text stored under the key id in a dialog box and holds the script until it is
 * closed.
 */
public class DialogSO extends ScriptObject {
    /** A dialog text key. */
    @Attribute
    public String id;

    @Attribute(required = false)
    public boolean avatarRight;

    @Attribute(required = false)
    public String avatar;

    @Attribute(required = false)
    public String avatarName;

    @Attribute(required = false)
    public Float avatarScalefactor;

    /** In-game seconds; absent waits for the player. */
    @Attribute(required = false)
    public Float autoContinueAfter;
}
