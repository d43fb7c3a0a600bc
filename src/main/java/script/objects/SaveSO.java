package script.objects;

import script.ScriptObject;

/**
 * Saves the game.
 */
public class SaveSO extends ScriptObject {
}
