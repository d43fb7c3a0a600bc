/*
 * Adds no fields or methods; MapeditorMode supplies everything it does.
 */
package mapeditor.modes;

public class MineMode extends MapeditorMode {
}
