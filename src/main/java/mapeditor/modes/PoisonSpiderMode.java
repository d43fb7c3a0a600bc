/*
 * Carries no members; its behaviour is exactly that of MapeditorMode.
 */
package mapeditor.modes;

public class PoisonSpiderMode extends MapeditorMode {
}
