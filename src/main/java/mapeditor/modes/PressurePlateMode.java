/*
 * Holds no code of its own beyond extending MapeditorMode.
 */
package mapeditor.modes;

public class PressurePlateMode extends MapeditorMode {
}
