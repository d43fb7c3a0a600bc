/*
 * Overlays the screen with a full-screen colour fade, sliding letterbox bars and a fading house
 * picture, driven either directly or by script objects through actOn. setFade and setLetterbox
 * only arm timers and targets. update advances them each frame and computes curColor, and draw
 * paints from that state, so update must run between a setter and draw for a change to show. A
 * null colour means fully invisible. The fade blends among old, current and target colours held in
 * reused Color instances rather than new allocations.
 */
package curtain;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.FadeSO;
import script.objects.SetLetterboxSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Curtain implements IScriptable {

    /**
     * Both timers are null when idle. The setters point them at the reused tmp timers below, so
     * starting a new fade restarts the running one instead of creating another.
     */
    private Timer fadeTimer;
    private Timer letterboxTimer;

    private boolean toLetterbox;

    private final Timer tmpLetterboxTimer = new Timer(1f);
    private final Timer tmpFadeTimer = new Timer(1f);

    /**
     * Null stands for transparent. When non-null, oldColor and curColor point at the tmp
     * instances, so values are copied into them and never shared with a caller.
     */
    private Color oldColor = null;
    private Color curColor = null;
    private Color targetColor = null;

    private final TextureRegion letterbox = TextureLoader.loadPacked("entities", "letterbox");
    private final TextureRegion tr = TextureLoader.loadPacked("entities", "curtain");
    private final TextureRegion house = new TextureRegion(TextureLoader.loadPacked("entities", "house"), 37, 192, 55, 48);
    private final Color tmpCurColor = new Color();
    private final Color tmpTargetColor = new Color();
    private final Color tmpOldColor = new Color();
    private boolean toHouse = false;
    private float houseAlpha = 0f;

    /**
     * Captures the colour shown now as the start of the fade, so a fade begun midway continues
     * from whatever partial colour is on screen.
     */
    public void setFade(float time, FadeType fd) {
        fadeTimer = tmpFadeTimer;
        fadeTimer.reset(time);
        toHouse = false;
        if(curColor == null) {
            oldColor = null;
        } else {
            // Copied rather than referenced, because update overwrites curColor every frame while
            // oldColor must stay fixed for the whole fade.
            oldColor = tmpOldColor;
            oldColor.set(curColor);
        }
        switch(fd) {
            case ToInv:
                targetColor = null;
                break;
            case ToBlack:
                targetColor = Color.BLACK;
                break;
            case ToWhite:
                targetColor = Color.WHITE;
                break;
            // Fades to white like ToWhite, and also makes update raise houseAlpha so the house
            // appears over the white.
            case ToHouse:
                targetColor = Color.WHITE;
                toHouse = true;
                break;
        }
    }

    public void setLetterbox(boolean to, boolean instant) {
        letterboxTimer = tmpLetterboxTimer;
        letterboxTimer.reset(instant ? 0f : 1f);
        toLetterbox = to;
    }

    public void update(float dTime) {
        if(fadeTimer != null) {
            // Four cases, chosen by which end is transparent. Invisible to invisible stays null,
            // from invisible fades the target in by alpha, to invisible fades the old colour out,
            // and otherwise the colour is lerped. Example: black to invisible at 25% done gives
            // black with alpha 0.75.
            if(oldColor == null && targetColor == null) {
                curColor = null;
            } else if(oldColor == null && targetColor != null) {
                if(curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(targetColor);
                curColor.a = fadeTimer.percentageFinished();
            } else if(oldColor != null && targetColor == null) {
                if(curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(oldColor);
                curColor.a = 1f - fadeTimer.percentageFinished();
            } else {
                if(curColor == null) {
                    curColor = tmpCurColor;
                }
                curColor.set(oldColor);
                curColor.lerp(targetColor, fadeTimer.percentageFinished());
            }
            // Finished is tested before the timer advances, so the snap to the exact target
            // happens on the call after the timer completes. curColor then becomes null for a
            // transparent target, or a copy of the target otherwise.
            if(fadeTimer.isFinished()) {
                fadeTimer = null;
                if(targetColor == null) {
                    curColor = targetColor;
                } else {
                    if(curColor == null) {
                        curColor = tmpCurColor;
                    }
                    curColor.set(targetColor);
                }
            } else {
                fadeTimer.update(dTime);
            }
        }
        // House alpha moves independently of the fade timer. It climbs 0.3 per unit of dTime,
        // reaching 1 from 0 after about 3.3 units, and falls at 0.5, taking 2 units to vanish.
        if(toHouse) {
            houseAlpha += 0.3f * dTime;
            houseAlpha = Math.min(1f, houseAlpha);
        } else {
            houseAlpha -= 0.5f * dTime;
            houseAlpha = Math.max(0f, houseAlpha);
        }
        if(letterboxTimer != null) {
            letterboxTimer.update(dTime);
            if(letterboxTimer.isFinished()) {
                letterboxTimer = null;
            }
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        // Bars are drawn while sliding in either direction or while held on, and ratio 1 means
        // fully in.
        if((letterboxTimer != null && !letterboxTimer.isFinished()) || toLetterbox) {
            float ratio = 1f;
            if(letterboxTimer != null) {
                if(toLetterbox) {
                    ratio = letterboxTimer.percentageFinished();
                } else {
                    ratio = 1f - letterboxTimer.percentageFinished();
                }
            }
            // Each bar is 10% of screen height, in coordinates centred on the screen. The top bar
            // slides down from above the top edge while the bottom one grows upward. Example: at
            // height 720 and ratio 0.5, the top bar starts at y 324 and the bottom bar is 36 tall.
            DrawUtils.drawStretched(sb, letterbox, -Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - Gdx.graphics.getHeight() * 0.1f * ratio, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f);
            DrawUtils.drawStretched(sb, letterbox, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f * ratio);
        }
        if(curColor != null) {
            sb.setColor(curColor);
            // Drawn one pixel past each side so no screen edge is left uncovered.
            DrawUtils.drawStretched(sb, tr, -Gdx.graphics.getWidth() / 2 - 1, -Gdx.graphics.getHeight() / 2 - 1, Gdx.graphics.getWidth() + 2, Gdx.graphics.getHeight() + 2);
            // Resets the batch tint so later draws are not coloured.
            sb.setColor(Color.WHITE);
        }
        if(houseAlpha > 0f) {
            sb.setColor(1f, 1f, 1f, houseAlpha);
            // The house is sized by the camera zoom factor and lifted above centre by h/6.8.
            float sizeFactor = c.getZoomfactor();
            float w = house.getRegionWidth() * sizeFactor;
            float h = house.getRegionHeight() * sizeFactor;
            DrawUtils.drawStretched(sb, house, -w / 2f, (h / 6.8f) + (-h / 2f), w, h);
            sb.setColor(Color.WHITE);
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if(so instanceof FadeSO) {
            FadeSO fso = (FadeSO) so;
            setFade(fso.time, fso.fadeType);
        } else if(so instanceof SetLetterboxSO) {
            SetLetterboxSO slso = (SetLetterboxSO) so;
            setLetterbox(slso.enable, slso.instant);
        }
        return null;
    }

    public enum FadeType {
        ToInv, ToBlack, ToWhite, ToHouse
    }

    public boolean isFading() {
        return this.fadeTimer != null;
    }

    /**
     * Sets old, current and target to the same colour, so a running fade's blend yields c until
     * the next setFade. The fade timer itself is left untouched.
     */
    public void setColor(Color c) {
        curColor = tmpCurColor;
        curColor.set(c);
        oldColor = tmpOldColor;
        oldColor.set(c);
        targetColor = tmpTargetColor;
        targetColor.set(c);
    }
}
