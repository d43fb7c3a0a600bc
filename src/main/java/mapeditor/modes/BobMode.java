/*
 * Adds nothing to MapeditorMode; it behaves just as that base class does.
 */
package mapeditor.modes;

public class BobMode extends MapeditorMode {
}
