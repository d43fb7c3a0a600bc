package script.objects;

import script.ScriptObject;

/**
 * Ends a fast-forward begun by FFToBreakpointSO.
 */
public class BreakpointSO extends ScriptObject {
}
