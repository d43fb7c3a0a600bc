/*
 * Stomper mode with no members of its own; all behaviour comes from MapeditorMode.
 */
package mapeditor.modes;

public class StomperMode extends MapeditorMode {
}
