/*
 * A changer entity that turns the hero into a wisp. It draws a base sprite with a glow whose
 * strength follows the inherited atch handler or its own home-sensor handler. The constructor adds
 * a second circle fixture, registers it with the simulator's contact listener and keeps the
 * returned handler, which update then ticks every frame. changeTo runs the inherited change first
 * and then immediately creates a wisp just below the nest through the WispFactory and hands it
 * control.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;

import entities.factories.WispFactory;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class WispNest extends Changer<WispNest.WispNestData> {
    public static class WispNestData extends ChangerData {

        public WispNestData(@Element(name = "position") Vector2 position,
                            @Attribute(name = "sid") long sid,
                            @Attribute(name = "script", required = false) String script) {
            // Every nest passes 6 as the fourth ChangerData value; the XML supplies only position,
            // sid and the optional script.
            super(position, sid, script, 6f);
        }
    }

    private class WispNestRepresentation extends Representation {
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "wispHouseGlow");

        private final TextureRegion base = TextureLoader.loadPacked("entities", "wispHouse");

        public WispNestRepresentation() {
            visualArea = new StaticVisualArea(d.position, 1f, 1f);

            // Starts the "wispNest1" particle effect at the nest. Both checkers return false, so
            // this code never asks the manager to remove or pause it.
            SL.get(ParticleManager.class).add("wispNest1", d.position.x, d.position.y,
                    new ParticleManager.RemoveChecker() {

                        @Override
                        public boolean shouldRemove() {
                            return false;
                        }
                    }
                    , new ParticleManager.PauseChecker() {

                        @Override
                        public boolean isPaused() {
                            return false;
                        }
                    }
            );
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            final float ox = -4;
            final float oy = -5;
            final float px = getPP(d.position.x, ox);
            final float py = getPP(d.position.y, oy);

            DrawUtils.draw(sb, base, px, py);

            // The glow shows if either handler is highlighted, and its alpha is the larger of the
            // two percentages, e.g. 0.3 and 0.8 give 0.8. Resetting to white afterwards keeps
            // later draws in the batch untinted.
            if (atch.isHighlighted() || atchHome.isHighlighted()) {
                sb.setColor(1, 1, 1, Math.max(atch.getHighlightPercentage(), atchHome.getHighlightPercentage()));
                DrawUtils.draw(sb, glow, px - 5, py - 5);
                sb.setColor(Color.WHITE);
            }

        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public class ChangerHomeActionToken implements IActor.IActionToken {
        public final WispNest source;


        public ChangerHomeActionToken(WispNest source) {
            this.source = source;
        }

        /**
         * Always true, so any IActor that touches the home sensor may act on this token.
         */
        @Override
        public boolean canBeActedOn(IActor actor) {
            return true;
        }
    }

    public class ChangeToWispToken implements IChangeToken {
        private final Vector2 position = new Vector2();
        private final WispFactory wf;
        private final Hero h;

        public ChangeToWispToken(Hero h, WispFactory wf, Vector2 position) {
            this.wf = wf;
            this.h = h;
            // Copies the vector, so later changes to the caller's vector do not move the spawn
            // point.
            this.position.set(position);
        }

        @Override
        public void change() {
            // Builds the wisp for the given hero at the stored position, then makes it the
            // controlled entity via the Control service.
            Wisp w = wf.create(h, new Wisp.WispData(position));
            SL.get(Control.class).setControl(w);
        }
    }

    private final WispFactory wf;
    private final SimpleActionTokenContactHandler atchHome;

    public WispNest(WispNestData d, WispFactory wf) {
        super(d);
        setRepresentation(new WispNestRepresentation());
        this.wf = wf;
        // A circle of radius 2.5 centred on the body, with FC.Neutral and FC.Wisp as the filter
        // arguments; its contact handler carries a home token pointing back at this nest.
        Fixture homeSensor = Box2DUtils.createCircleFixture(body, 2.5f, 0, 0, FC.Neutral, new FC[]{FC.Wisp}, true, null);
        this.atchHome = SL.get(Simulator.class).getContactListener().addHandler(
                new SimpleActionTokenContactHandler(homeSensor, IActor.class, new ChangerHomeActionToken(this))
        );
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // The home handler is held separately from the inherited one, so it has to be ticked here
        // on every frame.
        atchHome.update(dTime);
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        super.changeTo(h, soul);
        // Spawns 0.7 below the nest, e.g. a nest at (10, 5) gives a wisp at (10, 4.3).
        IChangeToken ct = new ChangeToWispToken(h, wf, new Vector2(d.position.x, d.position.y - 0.7f));
        ct.change();
    }

    @Override
    public float getZoomMultiplicator() {
        return 1f;
    }
}
