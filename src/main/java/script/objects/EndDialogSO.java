package script.objects;

import script.ScriptObject;

/**
 * Takes the current dialog off the screen.
 */
public class EndDialogSO extends ScriptObject {
}
