package mapeditor.modes;

public class PusherMode extends MapeditorMode {
}
