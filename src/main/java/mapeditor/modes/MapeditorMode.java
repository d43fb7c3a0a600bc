/*
 * Base for editor modes: subclasses register key commands with addCommand, override the update,
 * click and draw hooks, and use text to stack labelled values under the mode's name on screen.
 * handleKeys runs each command whose key InputUtils reports released. drawScreenSpace must run
 * before any text call in a frame, because it resets the line offset that text advances.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import utils.DrawUtils;
import utils.InputUtils;
import utils.Screen;

public abstract class MapeditorMode {
    private float textY = 0, textX = 0;
    protected final BitmapFont font = new BitmapFont();
    /**
     * One command per key: registering the same key again replaces the earlier command.
     */
    private final Map<Integer, Command> commands = new HashMap<>();

    protected void addCommand(int key, Command c) {
        commands.put(key, c);
    }

    public void update(float dTime, Camera camera){}

    public void onEnter(){}
    public void onLeave(){}

    public void dispose() {
        font.dispose();
    }

    /**
     * The simple class name, which doubles as the default key and the on-screen title.
     */
    public final String getName() {
        return getClass().getSimpleName();
    }

    public String getKey() {
        return getName();
    }

    public void drawScreenSpace(SpriteBatch sb, Camera camera){
        // Coordinates are relative to the screen centre, so -width/2 + 10 is ten pixels in from
        // the left edge.
        DrawUtils.drawText(sb, font, getName(), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 45, Align.left);
        textY = 40;
    }

    public void drawWorldSpace(SpriteBatch sb, Camera camera){}

    protected void text(SpriteBatch sb, String key, String value) {
        // Example: the first line after drawScreenSpace lands at height/2 - 65, the next at
        // height/2 - 85.
        font.draw(sb, key + ": " + value, -Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 25 - textY);
        textY += 20;
    }

    protected void text(SpriteBatch sb, String key, int value) {
        text(sb, key, String.valueOf(value));
    }

    /**
     * Also covers floats and booleans through boxing; a null value prints as "null".
     */
    protected void text(SpriteBatch sb, String key, Object value) {
        text(sb, key, String.valueOf(value));
    }

    public void handleKeys(Camera camera) {
        // HashMap order is unspecified, so commands whose keys are released in the same frame run
        // in no fixed order.
        for (Map.Entry<Integer, Command> c : commands.entrySet()) {
            if (InputUtils.isKeyReleased(c.getKey())) {
                c.getValue().action();
            }
        }
    }

    public utils.Screen handleClick(Camera camera) {
        return null;
    }

    public utils.Screen handleRightClick(Camera camera) {
        return null;
    }

    public void handlePress(Camera camera) {}

    public interface Command {
        void action();
    }
}
