/*
 * All behaviour comes from MapeditorMode; no members are added.
 */
package mapeditor.modes;

public class AreaTriggerMode extends MapeditorMode {
}
