/*
 * Simulates and draws an acid pool on top of the Fluid base. Each polygon fixture it creates is
 * kept in fixtures, and each update poisons any Hero swimming in it in proportion to frame time.
 * The inner AcidRep finds bubble lines once, at construction, by raycasting every third column up
 * and down against those fixtures. After that, draw records the visible column range, and update
 * advances only the bubbles in that range.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Pool;

import entities.MyEntity;
import entities.hero.Hero;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Acid extends Fluid<Acid.AcidData> {
	
	private class AcidRep extends MyEntity.Representation {
		/**
		 * Five 10x10 cells stacked in the acid texture; draw picks one by the tile type's ordinal,
		 * so that enum can have at most five constants.
		 */
		private final TextureRegion[] waterTiles = new TextureRegion[] {
			new TextureRegion(TextureLoader.loadPacked("entities", "acid"),  0, 0, 10, 10),
			new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 0, 10, 10, 10),
			new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 0, 20, 10, 10),
			new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 0, 30, 10, 10),
			new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 0, 40, 10, 10),
		};
		private final TextureRegion waterSurface =
			TextureLoader.loadPacked("entities", "acidSurface");
		/**
		 * One slot per column from lx to rx; the constructor fills only every third column, so the
		 * other slots stay null and draw and update skip them.
		 */
		private final BubbleLine[][] bubbleLines = new BubbleLine[rx-lx+1][];
		
		private class Bubble implements Pool.Poolable {
			private float maxSize, size;
			private float speed;
			private final Vector2 position = new Vector2(), end = new Vector2();
			private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticleAcid");
			
			public Bubble() {}
			
			/**
			 * Restarts at start with up to half a unit of sideways jitter, zero size, a target
			 * size of 1 to 2.5 and a rise speed of 1 to 1.5.
			 */
			public void init(Vector2 start, Vector2 end) {
				position.set(start);
				position.x += MathUtils.randomFloat(-0.5f, 0.5f);
				this.end .set(end);
				maxSize = MathUtils.randomFloat(1f, 2.5f);
				size = 0;
				speed = MathUtils.randomFloat(1f, 1.5f);
			}

			/**
			 * Grows by dTime until maxSize and rises; returns true once end.y is reached so
			 * BubbleLine restarts the bubble at the bottom.
			 */
			public boolean update(float dTime) {
				if (size < maxSize) {
					size += dTime;
				}
				position.y += speed * dTime;
				if (position.y >= end.y) {
					return true;
				}
				return false;
			}
			
			public void draw(SpriteBatch sb) {
				DrawUtils.drawStretched(sb, tr,
					position.x * 8f, position.y * 8f - 1.5f,
					size, size);
			}

			@Override
			public void reset() {}
		}
		
		private class BubbleLine {
			private final Vector2 start = new Vector2(), end = new Vector2();
			private final Bubble[] bubbles;
			
			public BubbleLine(Vector2 start, Vector2 end) {
				this.start .set(start);
				this.end .set(end);
				
				// One bubble per 5 units of height, at least one: a 12-unit line gives round(2.4)
				// = 2 bubbles, and a 3-unit line gives 1.
				int numBubbles = Math.round(Math.max(1, Math.abs(start.y - end.y) / 5f));
				bubbles = new Bubble[numBubbles];
				for (int i = 0; i < numBubbles; i++) {
					bubbles[i] = new Bubble();
					bubbles[i].init(start, end);
				}
			}
			
			public void update(float dTime) {
				for (int i = 0; i < bubbles.length; i++) {
					if (bubbles[i].update(dTime)) {
						bubbles[i].init(start, end);
					}
				}
			}
			
			public void draw(SpriteBatch sb) {
				for (int i = 0; i < bubbles.length; i++) {
					bubbles[i].draw(sb);
				}
			}
		}

		public AcidRep(Map map) {
			visualArea = new StaticVisualArea(
				(lx + rx) / 2f,
				(by + ty + .5f) / 2.0f,
				rx - lx,
				ty + .5f - by);
			
			// Assemble the list of bubble launch cannon
			for (int x = lx; x <= rx; x += 3) {
				final float centerX = x+.51f;
				// Collect all vertical propagations of this column
				float lowY = by-1, highY = ty+1;
				Set<Float>
					lowers = new HashSet<Float>(),
					highers = new HashSet<Float>();
				
				// Casts upward from lowY and keeps the lowest hit on this acid's fixtures, with
				// the callback returning 1 so the ray runs past every fixture; each hit is
				// recorded and lowY steps just above it until a cast finds nothing.
				while (true) {
					final Vector2 p1 = new Vector2();
					SL.get(Simulator.class).getWorld().rayCast(
						new RayCastCallback() {
							@Override
							public float reportRayFixture(
									Fixture fixture, Vector2 point, Vector2 normal,
									float fraction) {
								if (fixtures.contains(fixture)) {
									p1.set(
										(p1.epsilonEquals(Vector2.Zero, .01f) || point.y < p1.y) ?
											point : p1);
								}
								return 1f;
							}},
						new Vector2(centerX, lowY),
						new Vector2(centerX, 9999f)
					);
					if (p1.epsilonEquals(Vector2.Zero, .01f)) break;
					// Rounding to tenths lets heights from the upward and downward scans match in
					// the sets, e.g. 5.0001 and 4.9998 both become 5.0.
					lowers.add(Math.round(p1.y * 10f) / 10f);
					lowY = p1.y + .01f;
				}
				while (true) {
					final Vector2 p2 = new Vector2();
					SL.get(Simulator.class).getWorld().rayCast(
						new RayCastCallback() {
							@Override
							public float reportRayFixture(
									Fixture fixture, Vector2 point, Vector2 normal,
									float fraction) {
								if (fixtures.contains(fixture)) {
									p2.set(
										(p2.epsilonEquals(Vector2.Zero, .01f) || point.y > p2.y) ?
											point : p2);
								}
								return 1f;
							}},
						new Vector2(centerX, highY),
						new Vector2(centerX, -9999f)
					);
					if (p2.epsilonEquals(Vector2.Zero, .01f)) break;
					highers.add(Math.round(p2.y * 10f) / 10f);
					highY = p2.y - .01f;
				}
				
				// Heights reached from both directions are removed from both sets, so they neither
				// start nor end a bubble line.
				Set<Float> intersect = new HashSet<Float>(lowers);
				intersect.retainAll(highers);
				
				highers.removeAll(intersect);
				lowers.removeAll(intersect);
				
				List<BubbleLine> tmpLines = new ArrayList<BubbleLine>();
				while (!highers.isEmpty()) {
					// Find the lowest highest point!
					Float curLowestHighest = Float.MAX_VALUE;
					for (Float h : highers) if (h < curLowestHighest) curLowestHighest = h;
					highers.remove(curLowestHighest);
					// Find the lowest lowest point!
					Float curLowest = Float.MAX_VALUE;
					for (Float l : lowers) if (l < curLowest) curLowest = l;
					lowers.remove(curLowest);
					if (curLowestHighest < Float.MAX_VALUE && curLowest < Float.MAX_VALUE) {
						tmpLines.add(new BubbleLine(
							new Vector2(centerX, curLowest),
							new Vector2(centerX, curLowestHighest)));
					}
				}
				
				bubbleLines[x - lx] = new BubbleLine[tmpLines.size()];
				for (int i = 0; i < bubbleLines[x - lx].length; i++) {
					bubbleLines[x - lx][i] = tmpLines.get(i);
				}
			}
			
			// 3000 steps of 0.1 spread the bubbles along their lines before the first frame; minX
			// and maxX are still -1, since field initializers run before this body, so every
			// column is updated.
			for (int i = 0; i < 3000; i++) update(.1f);
		}
		
		/**
		 * Visible column range written by draw and read by update; -1 means nothing has been drawn
		 * yet.
		 */
		private int minX = -1, maxX = -1;

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			// Find from where to where we're supposed to draw by looking at the camera...
			int slx = (int)Math.floor(c.getScreenLocationInWorldCoordsX(0));
			// The bottom world row comes from screen y at the screen height and the top row from
			// screen y 0.
			int srx = (int)Math.ceil(c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()));
			int sby = (int)Math.floor(c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()));
			int sty = (int)Math.ceil(c.getScreenLocationInWorldCoordsY(0));
			
			// Draw the bubbles
			minX = Math.max(slx, lx);
			maxX = Math.min(srx, rx);
			for (int x = minX; x < maxX; x++) {
				final int columnIndex = x - lx;
				if (bubbleLines[columnIndex] == null) continue;
				for (int s = bubbleLines[columnIndex].length, i = 0; i < s; i++) {
					bubbleLines[columnIndex][i].draw(sb);
				}
			}
			
			int ax = Math.max(slx, lx);
			int bx = Math.min(srx, rx);
			int ay = Math.max(sby, by);
			int _by = Math.min(sty, ty);

			for (int x = ax; x < bx; x++) {
				for (int y = ay; y < _by; y++) {
					FType t = tileMap[x-lx][y-by];
					if (t == null) continue;
					int index = t.ordinal();
					// Each 10-pixel tile is drawn one pixel left of and below its 8-pixel cell, so
					// it overlaps its neighbours by one pixel on each side.
					DrawUtils.draw(sb, waterTiles[index], x * 8 - 1, y * 8 - 1);
				}
			}
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// Draw the surface
			for (int s = d.surfaces.size(), i = 0; i < s; i++) {
				Surface surface = d.surfaces.get(i);
				DrawUtils.drawStretched(sb, waterSurface,
					getPPR(surface.startX, 0), getPPR(surface.y, -2.5f),
					waterSurface.getRegionWidth() * (surface.endX - surface.startX), 3);
			}
		}
		
		@Override
		public void update(float dTime) {
			// Before the first draw the -1 values fall back to the full lx to rx range; rx itself
			// is excluded, as in draw.
			int vlx = minX == -1 ? lx : minX;
			int vrx = maxX == -1 ? rx : maxX;
			for (int x = vlx; x < vrx; x++) {
				final int columnIndex = x - lx;
				if (bubbleLines[columnIndex] == null) continue;
				for (int s = bubbleLines[columnIndex].length, i = 0; i < s; i++) {
					bubbleLines[columnIndex][i].update(dTime);
				}
			}
		}
	}
	
	@Override
	public int getZ() {
		return 10;
	}

	/**
	 * AcidRep reads the inherited bounds and fixtures and casts rays against them while it is
	 * built, so it is created only after super(d).
	 */
	public Acid(AcidData d, Map map) {
		super(d);
		setRepresentation(new AcidRep(map));
	}
	
	@Override
	protected void onCreatePolygonFixture(Vector2[] p) {
		Fixture pf = Box2DUtils.createPolygonFixture(body,
			p, 0, 0, FC.Fluid, new FC[] { FC.Wisp }, false, this);
		
		fixtures.add(pf);
	}

	@Override
	public float getLinearDampening() {
		return 3f;
	}

	@Override
	public float getAngularDampening() {
		return 5f;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Only Hero swimmers are poisoned, at 2 per unit of dTime: a 0.5 step poisons by 1.
		for (ISwimmer s : swimmers.keySet()) {
			if (s instanceof Hero) {
				((Hero)s).poison(4f/2f * dTime);
			}
		}
	}

	public static class AcidData extends FluidData {
		public AcidData(
			@ElementArray(name="absoluteVertices") Vector2[] absoluteVertices,
			@Attribute(name="sid") long sid,
			@ElementList(name="surfaces", required=false) List<Surface> surfaces,
			@Element(name="position") Vector2 defunctPosition) 
		{
			super(absoluteVertices, sid, surfaces, defunctPosition);
		}
	}
}
