/*
 * Declares nothing beyond its name, so MapeditorMode's behaviour applies unchanged.
 */
package mapeditor.modes;

public class MockingBirdMode extends MapeditorMode {
}
