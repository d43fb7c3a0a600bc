package mapeditor.modes;

public class AttractorMode extends MapeditorMode {
}
