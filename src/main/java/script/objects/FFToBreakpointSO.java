package script.objects;

import script.ScriptObject;

/**
 * Runs the game fast until the next BreakpointSO.
 */
public class FFToBreakpointSO extends ScriptObject {
}
