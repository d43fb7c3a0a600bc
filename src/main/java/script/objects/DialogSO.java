package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows a dialog box and holds the script until it is closed. id is a dialog key: the box shows
 * the dialog text stored under it (id itself if there is none), with "%money" turned into "for"
 * and the full game's price (dropped when there is no price), and "avatarName: " in front when
 * avatarName is set.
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
