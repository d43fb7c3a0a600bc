/*
 * An empty mode: every call it answers falls to MapeditorMode.
 */
package mapeditor.modes;

public class LocationMode extends MapeditorMode {
}
