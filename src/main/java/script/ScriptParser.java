/*
 * Reads a script file's text and deserializes it into a Script with the Simple XML serializer. A
 * read failure or a parse failure prints the stack trace and yields an empty Script, which
 * finishes on its first executor update.
 */
package script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.LinkedList;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class ScriptParser {
    private final Serializer serializer = FileUtils.getSerializer(false);

    public Script read(final FileHandle fh) {
        Script script;

        try {
            final String src = fh.readString();
            try {
                script = serializer.read(Script.class, src);
            } catch (Exception e) {
                e.printStackTrace();
                script = new Script(new LinkedList<>(), false, false, false);
            }
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            script = new Script(new LinkedList<>(), false, false, false);
        }

        return script;
    }
}
