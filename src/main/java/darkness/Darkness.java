/*
 * Implements a lighting pass: lights keyed by id are drawn as masks into the stencil buffer so
 * later drawing is limited to lit areas, then glowing light sprites are added on top.
 * setStencilBuffer turns on the stencil test and leaves it active until clearStencilBuffer flushes
 * and disables it, so stencil-limited drawing must happen between those two calls. Paused lights
 * are moved to a second map, so they neither mask nor glow until unpaused. Every drawing method
 * does nothing while the system is disabled.
 */
package darkness;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import shaders.AlphaTestShader;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class Darkness {

    /**
     * pauseLight and unpauseLight move a light between these maps, and removeLight clears the id
     * from both.
     */
    private Map<Long, Light> lights = new HashMap<Long, Light>();
    private Map<Long, Light> pausedLights = new HashMap<Long, Light>();
    private final TextureRegion maskSmall = TextureLoader.loadPacked("entities", "lightMaskSmall");
    private final TextureRegion maskMedium = TextureLoader.loadPacked("entities", "lightMaskMedium");
    private final TextureRegion maskBig = TextureLoader.loadPacked("entities", "lightMaskBig");
    private final Map<String, TextureRegion> lightsTR = new HashMap<String, TextureRegion>();

    private boolean enabled = false;
    private AlphaTestShader shader = null;

    /**
     * An id that is already active is ignored, keeping the existing light and its position.
     */
    public void addLight(float px, float py, LightSize size, String light, long id) {
        if(!lights.containsKey(id)) {
            lights.put(id, new Light(px, py, size, light));
        }
    }

    public void removeLight(long id) {
        lights.remove(id);
        pausedLights.remove(id);
    }

    public void pauseLight(long id) {
        Light tmp = lights.remove(id);
        if(tmp != null) {
            pausedLights.put(id, tmp);
        }
    }

    public void unpauseLight(long id) {
        Light tmp = pausedLights.remove(id);
        if(tmp != null) {
            lights.put(id, tmp);
        }
    }

    public void positionLight(float x, float y, long id) {
        Light l = lights.get(id);
        if(l != null) {
            l.position.x = x;
            l.position.y = y;
        }
    }

    public void setStencilBuffer(MySpriteBatch sb, Camera c) {
        if(!enabled) return;
        // With the stencil cleared to 0, EQUAL 1 fails for every fragment and REPLACE on failure
        // writes 1, so each mask fragment the shader keeps marks its pixel. Colour and depth
        // writes are off, so the masks stay invisible.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
        Gdx.gl.glColorMask(false, false, false, false);
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 0x1, 0xFF);
        Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_KEEP, GL20.GL_KEEP);
        Gdx.gl.glStencilMask(0xFF);
        Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);

        // write the light masks into the stencil buffer
        if(shader == null) {
            // Created once on first use and reused for later passes.
            shader = new AlphaTestShader();
        }
        sb.setShader(shader);
        // Only active lights write masks. The size picks the mask texture, with medium as the
        // fallback.
        for(Light l : lights.values()) {
            TextureRegion tr;
            switch(l.radius) {
            case Medium:
                tr = maskMedium;
                break;
            case Small:
                tr = maskSmall;
                break;
            case Big:
                tr = maskBig;
                break;
            default:
                tr = maskMedium;
                break;

            }
            // Positions are scaled by 8 and the mask is centred on the light.
            DrawUtils.draw(sb, tr, l.position.x * 8f - tr.getRegionWidth() / 2, //origin is bot left for lights
                                        l.position.y * 8f - tr.getRegionHeight() / 2);
        }
        sb.setDefaultShader();

        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glDepthMask(true);
        // Freezes the stencil and keeps only pixels marked 1, so anything drawn after this appears
        // only inside light masks.
        Gdx.gl.glStencilMask(0x00);
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 0x1, 0xFF);
    }

    public void drawLights(SpriteBatch sb, float dTime) {
        if(!enabled) return;
        // Additive blending brightens whatever lies under each glow. The standard alpha blend is
        // restored after the loop.
        sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for(Map.Entry<Long, Light> el : lights.entrySet()) {
            Light l = el.getValue();
            if(pausedLights.containsKey(el.getKey())) continue;
            if(l.light == null) continue;

            // Glow textures are loaded by name on first use and cached for later frames.
            TextureRegion tr = lightsTR.get(l.light);
            if(tr == null) {
                tr = TextureLoader.loadPacked("entities", l.light);
                lightsTR.put(l.light, tr);
            }
            float width = tr.getRegionWidth();
            float height = tr.getRegionHeight();
            // The offset pulses the glow a few pixels larger than its texture.
            width += l.sizeOffset;
            height += l.sizeOffset;
            DrawUtils.drawStretched(sb, tr, l.position.x * 8f - width / 2, //origin is bot left for lights
                                            l.position.y * 8f - height / 2, width,  height);
            // Grows 10 per unit of dTime and wraps back into the 0 to 3 range. Example: 2.5 plus
            // 1.0 gives 3.5, which wraps to 0.5.
            l.sizeOffset += 10 * dTime;
            while(l.sizeOffset > 3f) {
                l.sizeOffset -= 3f;
            }
        }
        sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void clearStencilBuffer(SpriteBatch sb) {
        if(!enabled) return;
        // Flushes first so batched sprites are still clipped by the stencil before the test is
        // switched off.
        sb.flush();
        Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    private class Light {
        private final Vector2 position = new Vector2();
        private final LightSize radius;
        private final String light;
        private float sizeOffset;

        public Light(float px, float py, LightSize size, String light) {
            position.x = px;
            position.y = py;
            radius = size;
            this.light = light;
            // A random starting offset staggers the pulsing so lights do not grow in step.
            this.sizeOffset = (float) Math.random() * 3f;
        }
    }

    public enum LightSize {
        Small, Medium, Big
    }
}
