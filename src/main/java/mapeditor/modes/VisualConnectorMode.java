/*
 * Editor mode with no members of its own; all its behaviour comes from MapeditorMode.
 */
package mapeditor.modes;

public class VisualConnectorMode extends MapeditorMode {
}
