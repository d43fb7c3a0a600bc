/*
 * Has no members of its own and relies wholly on MapeditorMode.
 */
package mapeditor.modes;

public class LockedDoorMode extends MapeditorMode {
}
