/*
 * Loads each file in the internal scripts directory whose name ends in xml, keyed by the full file
 * name. The loading happens once, until reload is called. get appends ".xml", so get("intro")
 * finds intro.xml, and an unknown name returns null.
 */
package script;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

import utils.FileUtils;

public class ScriptRepository {
    private final ScriptParser scriptParser = new ScriptParser();
    private final Map<String, Script> map = new HashMap<>();
    private boolean isSetup = false;

    public void setup() {
        if (!isSetup) {
            final FileHandle dir = FileUtils.internal("scripts/");
            for (final FileHandle fh : dir.list()) {
                if (fh.name().endsWith("xml")) {
                    try {
                        final Script script = scriptParser.read(fh);
                        map.put(fh.name(), script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            isSetup = true;
        }
    }

    public void reload() {
        // The assert is checked only when assertions are enabled; reload then clears the map and
        // loads again.
        assert isSetup;
        isSetup = false;
        map.clear();
        setup();
    }

    public Script get(final String name) {
        return map.get(name + ".xml");
    }
}
