/*
 * Defines no members, so it acts only as MapeditorMode does.
 */
package mapeditor.modes;

public class ScriptTriggerMode extends MapeditorMode {
}
