/*
 * Builds one square block of fluid tiles in a CPU-side pixmap and later draws it as a single
 * texture. The drawTo overloads, drawPixel and getPixel write or read the pixmap, and each throws
 * once finish has run. finish uploads the pixmap to a texture and releases it, and draw throws
 * until finish has run. dispose releases whichever of texture and pixmap still exists.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.DrawUtils;
import utils.MathUtils;

/**
 * Draw canvas block for batching on fluids
 */
public class FluidBlock
{
    // In world units
    public static final int SIZE = 8;

    /**
     * pixmap size, scaled up to fit appropriately
     */
    public static final int SIZE_PIXEL = MathUtils.nextPow2(FluidBlock.SIZE * 8);

    /**
     * Only the two drawTo overloads clear this; drawPixel leaves it set, so a block touched only
     * through drawPixel is still skipped by draw.
     */
    private boolean isEmpty = true;

    private Texture texture = null;
    private TextureRegion tr = null;
    /**
     * Holds the pixels until finish turns them into the texture, then becomes null.
     */
    private Pixmap pixmap = new Pixmap(SIZE_PIXEL, SIZE_PIXEL, Pixmap.Format.RGBA8888);

    public FluidBlock()
    {
        // Alpha 0 leaves every pixel that no tile is drawn over fully transparent.
        pixmap.setColor(48/255.0f, 65/255.0f, 86/255.0f, 0.0f);
        pixmap.fill();
    }

    /**
     * @param sx in pixels
     * @param sy in pixels
     */
    public void drawTo(Pixmap src, int x, int y, int sx, int sy, int w, int h)
    {
        // Pixmap access is only allowed before finish, because finish disposes the pixmap once the
        // texture exists.
        if (texture != null)
        {
            throw new RuntimeException();
        }

        pixmap.drawPixmap(src, x, y, sx, sy, w, h);

        isEmpty = false;
    }

    /**
     * @param dstx in pixels
     * @param dsty in pixels
     */
    public void drawTo(Pixmap src, int dstx, int dsty)
    {
        if (texture != null)
        {
            throw new RuntimeException();
        }

        pixmap.drawPixmap(src, dstx, dsty);

        isEmpty = false;
    }

    public void finish()
    {
        if (texture != null)
        {
            throw new RuntimeException();
        }

        // A libGDX Texture uploads the pixmap's pixels, which is why the pixmap can be disposed
        // straight after; the guard above makes this run at most once per block.
        texture = new Texture(pixmap);
        tr = new TextureRegion(texture, 0, 0, SIZE_PIXEL, SIZE_PIXEL);

        pixmap.dispose();
        pixmap = null;
    }

    public void draw(SpriteBatch sb, float x, float y)
    {
        // tr is only set by finish, so drawing an unfinished block throws.
        if (tr == null)
        {
            throw new RuntimeException();
        }

        // Blocks that never received a drawTo are skipped to save a batch draw.
        if (!isEmpty)
        {
            DrawUtils.draw(sb, tr, x, y);
        }
    }

    public void dispose()
    {
        if (texture != null)
        {
            texture.dispose();
        }
        texture = null;
        if (pixmap != null)
        {
            pixmap.dispose();
        }
        pixmap = null;
        tr = null;
    }

    public int getPixel(int locX, int locY)
    {
        if (texture != null)
        {
            throw new RuntimeException();
        }

        return pixmap.getPixel(locX, locY);
    }

    public void drawPixel(int locX, int locY, int pix)
    {
        if (texture != null)
        {
            throw new RuntimeException();
        }

        pixmap.drawPixel(locX, locY, pix);
    }
}
