/*
 * Declares no members, so all its behaviour is inherited from MapeditorMode.
 */
package mapeditor.modes;

public class FourthWallMode extends MapeditorMode {
}
