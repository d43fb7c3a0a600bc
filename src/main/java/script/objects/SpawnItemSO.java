package script.objects;

import script.ScriptObject;

/**
 * Parsed only: nothing acts on it.
 */
public class SpawnItemSO extends ScriptObject {
}
