package map;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import utils.FileUtils;

/**
 * One layer image of one block. Blocks follow each other every 63 tiles but are 64 tiles wide, so
 * each overlaps its right and top neighbour by one tile.
 */
public class Block {
    public static final int SIZE_PIXEL = 512;

    final Pixmap pixmap;

    /**
     * A transparent block to draw into.
     */
    Block() {
        pixmap = new Pixmap(SIZE_PIXEL, SIZE_PIXEL, Pixmap.Format.RGBA8888);
        pixmap.setBlending(Pixmap.Blending.None);
    }

    /**
     * The file name of a block, in global cell numbers, for the layer "front" or "back".
     */
    static String getFilename(int bx, int by, String layer) {
        return bx + "-" + by + "-" + layer + ".png";
    }

    static FileHandle getFile(int bx, int by, String layer) {
        return FileUtils.internal("blocks/" + getFilename(bx, by, layer));
    }

    public static boolean blockExistsAsFile(int bx, int by, String layer) {
        return getFile(bx, by, layer).exists();
    }

    /**
     * Draws p with its top left corner at x, y (pixmap pixels, y down), colours multiplied by tint,
     * mirrored as asked and blended over what is there.
     */
    public void drawTo(Pixmap p, int x, int y, Color tint, boolean flipX, boolean flipY) {
        Color src = new Color();
        Color dst = new Color();
        for (int sx = 0; sx < p.getWidth(); sx++) {
            int dx = x + sx;
            if (dx < 0 || dx >= SIZE_PIXEL) continue;
            for (int sy = 0; sy < p.getHeight(); sy++) {
                int dy = y + sy;
                if (dy < 0 || dy >= SIZE_PIXEL) continue;

                Color.rgba8888ToColor(src, p.getPixel(flipX ? p.getWidth() - 1 - sx : sx, flipY ? p.getHeight() - 1 - sy : sy));
                src.mul(tint);
                if (src.a <= 0) continue;

                Color.rgba8888ToColor(dst, pixmap.getPixel(dx, dy));
                float a = src.a + dst.a * (1 - src.a);
                dst.set(
                        (src.r * src.a + dst.r * dst.a * (1 - src.a)) / a,
                        (src.g * src.a + dst.g * dst.a * (1 - src.a)) / a,
                        (src.b * src.a + dst.b * dst.a * (1 - src.a)) / a,
                        a);
                pixmap.drawPixel(dx, dy, Color.rgba8888(dst));
            }
        }
    }

    void save(FileHandle file) {
        PixmapIO.writePNG(file, pixmap);
    }
}
