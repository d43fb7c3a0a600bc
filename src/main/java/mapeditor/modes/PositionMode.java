/*
 * An empty subclass of MapeditorMode, adding no state or commands.
 */
package mapeditor.modes;

public class PositionMode extends MapeditorMode {
}
