package utils;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Draws per-vertex-coloured triangles (the boomerang trail).
 */
public class MyPolygonRenderer extends ShapeRenderer {
}
