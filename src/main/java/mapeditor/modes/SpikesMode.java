/*
 * Spikes mode with no members of its own; all behaviour comes from MapeditorMode.
 */
package mapeditor.modes;

public class SpikesMode extends MapeditorMode {
}
