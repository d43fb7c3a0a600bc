package mapeditor.modes;

import bg.BGManager;
import map.Map;

public class CloudStripMode extends MapeditorMode {
	public CloudStripMode(BGManager bgm, Map map) {
		throw new UnsupportedOperationException("unwritten");
	}
}
