package script.objects;

import script.ScriptObject;

/**
 * Ends the camera shakes that are running.
 */
public class CameraCalmSO extends ScriptObject {
}
