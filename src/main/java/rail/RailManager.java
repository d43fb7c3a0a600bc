/*
 * Collects rail polylines as candidates, then turns them into Rail objects in one harden pass, and
 * keeps those rails for updates, debug drawing and cart creation. Candidates are queued with
 * addCandidate before harden. Harden orients every candidate left to right, joins pieces whose end
 * points meet, widens open ends and raises all points. It then splits the results into static
 * rails and dynamic rails that carry a removal callback. After harden only addLateCandidate adds
 * rails, and reset returns the manager to the collecting state. The lazily created default static
 * body is shared by candidates built without a body and is destroyed only by unload.
 */
package rail;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.ShapeDrawer;

public class RailManager {
	//--- Interfaces ---//
	public interface IRemoveCallback {
		/**
		 * A candidate with one of these becomes a dynamic rail, which update drops once its
		 * checkForRemoval returns true; such candidates are never merged in harden.
		 */
		boolean shouldBeRemoved();
	}
	
	public interface IActiveCallback {
		boolean isActive();
	}
	
	public interface IOnItCallback {
		void onEnter(RailCart c);
		void onLeave(RailCart c);
	}
		
	//--- Inline Classes ---//
	public class RailCandidate {
		public final Rail.Surface surface;
		public final boolean openStart;
		public final boolean openEnd;
		/**
		 * The caller's list itself; orientRC and harden reorder, trim and extend it in place.
		 */
		public final List<Vector2> l;
		public final Body body;
		public final Vector2 bodyPosition;
		public final IRemoveCallback rrc;
		private final IActiveCallback activeCallback;
		private final IOnItCallback onItCallback;
		
		/**
		 * Needs at least two points, which the open-end step in harden relies on; merging further
		 * requires matching body, bodyPosition and surface and all three callbacks to be null.
		 */
		public RailCandidate(List<Vector2> points, Body body, Vector2 bodyPosition, boolean openStart, boolean openEnd, Rail.Surface surface, IRemoveCallback removeCallback, IActiveCallback activeCallback, IOnItCallback onItCallback) {
			assert points != null;
			assert points.size() > 1;
			assert body != null;
			
			this.surface = surface;
			this.openStart = openStart;
			this.openEnd = openEnd;
			this.l = points;
			this.body = body;
			this.bodyPosition = bodyPosition;
			this.rrc = removeCallback;
			this.activeCallback = activeCallback;
			this.onItCallback = onItCallback;
		}
		
		/**
		 * Uses the shared default static body and a zero body position, so candidates made this
		 * way can merge with each other.
		 */
		public RailCandidate(List<Vector2> points, boolean openStart, boolean openEnd, Rail.Surface surface) {
			this(points, getDefaultBody(), new Vector2(), openStart, openEnd, surface, null, null, null);
		}
	}	
	
	//--- Members ---//
	private List<RailCandidate> candidates;
	private List<Rail> staticRails;
	private List<Rail> dynamicRails;
	
	private Body _staticBody = null;
	/**
	 * Creates the static body on first use and hands out the same instance until unload destroys
	 * it; reset keeps it.
	 */
	private Body getDefaultBody() {
		if (_staticBody == null) {
			_staticBody = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody, 0f, true); 
		}
		return _staticBody;
	}
	
	private boolean hardened = false;

	public RailManager() {
		candidates = new LinkedList<RailCandidate>();
		staticRails = new LinkedList<Rail>();
		dynamicRails = new LinkedList<Rail>();
	}
	
	public void addCandidate(RailCandidate rc) {
		assert !hardened;
		assert rc != null;
		
		candidates.add(rc);
	}
	
	/**
	 * The candidate is oriented and raised as in harden, but it is neither merged with other rails
	 * nor extended at its open ends.
	 */
	public void addLateCandidate(RailCandidate rc) {
		assert hardened;
		assert rc != null;
		
		orientRC(rc);
		
		//Raise the rail slightly
		for (Vector2 v : rc.l) {
			v.y += 0.03f;
		}
		
		Rail r = new Rail(rc.body, rc.l, rc.surface, rc.rrc, rc.activeCallback, rc.onItCallback);
		if (rc.rrc != null) {
			dynamicRails.add(r);
		} else {
			staticRails.add(r);
		}
	}
	
	/**
	 * Must run once, after all addCandidate calls; merging compares already oriented end points,
	 * and the end extension reads the first two and last two points of the merged lists.
	 */
	public void harden() {
		assert !hardened;
		
		for (RailCandidate c : candidates) {
			orientRC(c);
		}
		
		//Combine rail pieces
		for (int i = 0; i < candidates.size(); i++) {
			RailCandidate c1 = candidates.get(i);
			
			for (int j = i+1; j < candidates.size(); j++) {
				RailCandidate c2 = candidates.get(j);
				
				if (i == j || 
						!(c1.l.get(c1.l.size()-1).epsilonEquals(c2.l.get(0), 0.01f) 
								| c1.l.get(0).epsilonEquals(c2.l.get(c2.l.size()-1), 0.01f))
						|| c1.body != c2.body
						|| !c1.bodyPosition.epsilonEquals(c2.bodyPosition, 0.0001f) 
						|| c1.rrc != null 
						|| c2.rrc != null
						|| c1.activeCallback != null
						|| c2.activeCallback != null
						|| c1.onItCallback != null
						|| c2.onItCallback != null
						|| c1.surface != c2.surface) {
					continue;
				}
				
				// Removing index i first shifts c2 one slot left, hence j-1.
				candidates.remove(i);
				candidates.remove(j-1);
				
				// Example: c1 (0,0),(1,0) and c2 (1,0),(2,1) give (0,0),(1,0),(2,1); c1's
				// duplicate end point is dropped, openStart comes from c1 and openEnd from c2.
				if (c1.l.get(c1.l.size()-1).epsilonEquals(c2.l.get(0), 0.01f)) {
					c1.l.remove(c1.l.size()-1);
					List<Vector2> merged = new LinkedList<Vector2>();
					merged.addAll(c1.l);
					merged.addAll(c2.l);
					candidates.add(new RailCandidate(merged, c1.body, c1.bodyPosition, c1.openStart, c2.openEnd, c1.surface, null, null, null));
				} else {
					// Here c2 precedes c1, so c2's last point is dropped and the open flags are
					// taken the other way round.
					c2.l.remove(c2.l.size()-1);
					List<Vector2> merged = new LinkedList<Vector2>();
					merged.addAll(c2.l);
					merged.addAll(c1.l);
					candidates.add(new RailCandidate(merged, c1.body, c1.bodyPosition, c2.openStart, c1.openEnd, c1.surface, null, null, null));
				}
				// The indices are stale after the removals, so the scan starts over at index 0
				// (the loop's i++ follows). The merged piece is appended at the end and gets
				// compared again, which lets chains of three or more pieces join into one rail.
				i = -1;
				break;
			}
		}
		
		//Add half box at the open ends
		final float halfWidthRailCart = 0.4f;
		
		for (RailCandidate c : candidates) {
			assert c.l.size() >= 2;
			
			// A point 0.4 to the left goes before the start, dropped by 0.4 only when the rail
			// rises from it: first (0,0), second (1,1) adds (-0.4,-0.4), while first (0,1), second
			// (1,0) adds (-0.4,1).
			if (c.openStart) {
				Vector2 first = c.l.get(0);
				Vector2 second = c.l.get(1);
				if (first.y > second.y) {
					c.l.add(0, new Vector2(first.x-halfWidthRailCart, first.y));
				} else if (first.y < second.y) {
					c.l.add(0, new Vector2(first.x-halfWidthRailCart, first.y-halfWidthRailCart));
				} else {
					c.l.add(0, new Vector2(first.x-halfWidthRailCart, first.y));
				}
			}
			// Mirrors the start with a point 0.4 to the right, dropped by 0.4 only when the rail
			// falls into its last point.
			if (c.openEnd) {
				Vector2 last = c.l.get(c.l.size()-1);
				Vector2 secondLast = c.l.get(c.l.size()-2);
				if (last.y > secondLast.y) {
					c.l.add(new Vector2(last.x+halfWidthRailCart, last.y));
				} else if (last.y < secondLast.y) {
					c.l.add(new Vector2(last.x+halfWidthRailCart, last.y-halfWidthRailCart));
				} else {
					c.l.add(new Vector2(last.x+halfWidthRailCart, last.y));
				}
			}
		}
		
		//Raise the rail slightly
		for (RailCandidate c : candidates) {
			for (Vector2 v : c.l) {
				v.y += 0.03f;
			}
		}
		
		//Build the rail objects
		for (RailCandidate c : candidates) {
			Rail r = new Rail(c.body, c.l, c.surface, c.rrc, c.activeCallback, c.onItCallback);
			if (c.rrc != null) {
				dynamicRails.add(r);
			} else {
				staticRails.add(r);
			}
		}
		
		hardened = true;
	}
	
	/**
	 * Reverses the list in place when the first point lies right of the last; equal x keeps the
	 * order.
	 */
	private void orientRC(RailCandidate c) {
		//Change order if the points are given right-to-left.
		if (c.l.get(0).x > c.l.get(c.l.size()-1).x) {
			List<Vector2> tmp = new LinkedList<Vector2>();
			for (int i = c.l.size()-1; i >= 0; i--) {
				tmp.add(c.l.get(i));
			}
			c.l.clear();
			c.l.addAll(tmp);
		}
	}

	/**
	 * Steps i and s back after each removal so the rail shifted into slot i is still checked;
	 * static rails are never removed here.
	 */
	public void update(float dTime) {
		int s = dynamicRails.size();
		for (int i = 0; i < s; i++) {
			Rail r = dynamicRails.get(i);
			if (r.checkForRemoval()) {
				dynamicRails.remove(i);
				i--;
				s--;
			}
		}
	}

	/**
	 * Draws static rails only, as lines between consecutive vertices and then filled circles at
	 * both end points, with coordinates multiplied by 8 and inactive rails in a lighter red.
	 */
	public void drawDebug(SpriteBatch sb, Camera c) {
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
		
		for (Rail rail : staticRails) {
			
			if (!rail.isActive()) {
				ShapeDrawer.setColor(1f, 0.5f, 0.5f, 1f);
			} else {
				ShapeDrawer.setColor(1f, 0f, 0f, 1f);
			}
			Vector2 last = null;
			int num = rail.getNumVertices();
			for (int i = 0; i < num; i++) {
				Vector2 p = new Vector2();
				rail.getVertex(i, p);

				if (last != null) {
					ShapeDrawer.line(last.x*8, last.y*8, p.x*8, p.y*8);
				}
				last = p;
			}
		}

		ShapeDrawer.endBegin(ShapeRenderer.ShapeType.Filled);
		
		for (Rail rail : staticRails) {
			if (!rail.isActive()) {
				ShapeDrawer.setColor(1f, 0.5f, 0.5f, 1f);
			} else {
				ShapeDrawer.setColor(1f, 0f, 0f, 1f);
			}
			Vector2 p = new Vector2();
			rail.getVertex(0, p);
			ShapeDrawer.circle(p.x*8, p.y*8, 1f);
			rail.getVertex(rail.getNumVertices()-1, p);
			ShapeDrawer.circle(p.x*8, p.y*8, 1f);
		}
		
		ShapeDrawer.end(sb);
	}

	/**
	 * Allows addCandidate again but leaves the default static body alive.
	 */
	public void reset() {
		hardened = false;
		candidates.clear();
		staticRails.clear();
		dynamicRails.clear();
	}
	
	public RailCart requestCart(Body mainBody, Vector2 offsetPos, RailCart.EndBehaviour eb, float edgeThreshold) {
		return new RailCart(mainBody, offsetPos, eb, edgeThreshold);
	}

	public boolean isHardened() {
		return hardened;
	}

	public SimpleRailCart requestSimpleCart(Body mainBody, Vector2 offsetPos, float edgeThreshold) {
		return new SimpleRailCart(mainBody, offsetPos, edgeThreshold);
	}
	
	/**
	 * The next getDefaultBody call after this creates a new body.
	 */
	public void unload() {
		if (_staticBody != null) {
			SL.get(Simulator.class).destroyBody(_staticBody, true);
			_staticBody = null;
		}
	}
}
