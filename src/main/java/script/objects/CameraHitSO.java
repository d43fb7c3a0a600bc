package script.objects;

import script.ScriptObject;

/**
 * One short camera jolt.
 */
public class CameraHitSO extends ScriptObject {
}
