/*
 * Each click assembles another InstantDeath zone spanning the map's full width, centred
 * horizontally and placed at y -5.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.InstantDeath;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

import utils.Screen;

public class InstantDeathMode extends MapeditorMode {
    private final Map map;
    /**
     * Read once in the constructor, so a later change to the map's width is not picked up.
     */
    private final int width;

    public InstantDeathMode(Map map) {
        this.map = map;
        width = map.getWidth();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public utils.Screen handleClick(Camera c) {
        // width / 2 is integer division: a width of 25 puts the centre at x 12.
        SL.get(EntityAssembler.class).assemble(new InstantDeath.InstantDeathData(new Vector2(width / 2 , -5), width, 0));
        return null;
    }
}
