/*
 * A moving platform that travels back and forth along a list of key points on a kinematic Box2D
 * body, pausing at each end of the path. Each update either steers the body toward the current
 * target point or, after reaching it, picks the next target and reverses direction at the ends.
 * Triggers switch the shared `active` flag on the data object, which stops or resumes motion. Two
 * drawing styles read the same data; the style is picked from `d.style` in the constructor.
 * `createRC` exposes the platform's top edge as a rail.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class MovingPlatform extends MyEntity<MovingPlatform.MovingPlatformData> implements ITriggerable {
	public static final float DEFAULT_SPEED = 4.0f;
	/**
	 * Index into `d.keyPoints` the body is heading for; starting at 0 means the platform first
	 * moves to the first key point.
	 */
	private int curTarget = 0;
	/**
	 * Key point reached most recently; used to ease in when leaving an end of the path.
	 */
	private int lastTarget = 0;
	private boolean forward = true;
	/**
	 * Runs while the platform rests at an end of the path; `update` only moves the body once this
	 * is finished.
	 */
	private final Timer stopTimer = new Timer( 0.5f );
	
	public MovingPlatform(final MovingPlatformData d) {
		super(d, null);
		// Registers this platform with its data object so `getTriggerable` returns it;
		// `setTriggerable` is private to this class.
		this.d.setTriggerable( this );
		this.stopTimer.setToZero();
		switch(d.style) {
		case Cave:
			setRepresentation( new CaveMovingPlatformRepresentation() );
			break;
		case Evening:
			setRepresentation( new PlainMovingPlatformRepresentation() );
			break;
		default:
			break;
		}
		// The solid fixture covers `d.size` centred on the body and collides with the hero, wisps,
		// chunks and boomerangs.
		Box2DUtils.createPolygonFixture(body, d.size, new Vector2(), 80, 1f, FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Chunk, FC.Boomerang}, false, new GroundUserData() {});
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Key points are shifted with the body so the whole path moves along, not just the
		// platform.
		for( Vector2 p : d.keyPoints ) {
			p.add(dx, dy);
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody( position, BodyDef.BodyType.KinematicBody, 0, true );
	}

	@Override
	public boolean isDead() {
		return false;
	}

	/**
	 * The rail runs along the top edge, from the top-left corner to the top-right corner. For
	 * example, position (10,5) and size (4,1) give the points (8,5.5) and (12,5.5).
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> points = new LinkedList<Vector2>();
		float leftX = d.position.x - d.size.x/2.0f;
		float y = d.position.y;
		float topY = y + d.size.y/2.0f;
		points.add( new Vector2( leftX, topY ) );
		float rightX = d.position.x + d.size.x/2.0f;
		y = d.position.y;
		float rightTopY = y + d.size.y/2.0f;
		points.add( new Vector2( rightX, rightTopY ) );
		return SL.get( RailManager.class ).new RailCandidate(points, body, d.position, true, true, Rail.Surface.Grass, null, null, null);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if( d.active ) {
			if( stopTimer.isFinished() ) {
				Vector2 position = body.getPosition();
				Vector2 cur = d.keyPoints[curTarget];
				// When the target is reached, the target index steps in the current direction. At
				// either end it steps back inward, flips `forward` and starts the pause.
				if( cur.epsilonEquals(position, 0.01f) ) {
					lastTarget = curTarget;
					if( forward ) {
						if( curTarget + 1 == d.keyPoints.length ) {
							--curTarget;
							forward = false;
							stopTimer.reset();
						}
						else {
							++curTarget;
						}
					}
					else {
						if( curTarget == 0 ) {
							++curTarget;
							forward = true;
							stopTimer.reset();
						}
						else {
							--curTarget;
						}
					}
				}
				else {
					// `isLast` means the target is the final point in this direction, and
					// `isFirst` means the platform has just left the point at that end.
					boolean isLast = (forward && curTarget + 1 == d.keyPoints.length) || (!forward && curTarget == 0);
					boolean isFirst = (forward && curTarget == 1) || (!forward && curTarget + 2 == d.keyPoints.length);
					float curSpeed = d.speed;
					float distToNext = (float)Math.sqrt(cur.dst(position));
					float distFromLast = (float)Math.sqrt(position.dst(d.keyPoints[lastTarget]));
					// ease in and out near the end points of the path
					if( isLast && distToNext < 1.0f ) {
						curSpeed = Math.max(0.2f, Math.min(d.speed, d.speed*distToNext/1f));
					}
					else if( isFirst && distFromLast < 1.0f ) {
						curSpeed = Math.max(0.2f, Math.min(d.speed, d.speed*distFromLast/1f));
					}
					Box2DUtils.moveByVelocity(body, cur, curSpeed);
				}
			}
			else {
				stopTimer.update(dTime);
				// Velocity is zeroed while paused, because a kinematic body would otherwise keep
				// its last velocity.
				body.setLinearVelocity(0f, 0f);
			}
		}
		else {
			body.setLinearVelocity(0f, 0f);
		}
	}
	
	@Override
	public void trigger(ITrigger.TriggerState ts, ITrigger source) {
		// On and Off set the state outright; any other state toggles it.
		if( ts == ITrigger.TriggerState.On ) {
			d.active = true;
		}
		else if( ts == ITrigger.TriggerState.Off ) {
			d.active = false;
		}
		else {
			d.active = !d.active;
		}
	}

	/**
	 * Serialized settings of a platform; the constructor parameters are bound by name from the
	 * XML.
	 */
	public static class MovingPlatformData extends MyEntityData implements ITriggerableData {
		private ITriggerable t;
		@Element private final Vector2 size = new Vector2();
		@Attribute private boolean active;
		@Attribute private Style style;
		@ElementArray private final Vector2[] keyPoints;
		@Attribute(required=false) private final Float speed;
		@Attribute(required=false) private Boolean tilted;
		
		public MovingPlatformData(
			@Element(name="position") final Vector2 position,
			@Element(name="size") final Vector2 size,
			@ElementArray(name="keyPoints") final Vector2[] keyPoints,
			@Attribute(name="active") boolean active,
			@Attribute(name="speed", required=false) Float speed,
			@Attribute(name="style") Style style,
			@Attribute(name="tilted", required=false) Boolean tilted,
			@Attribute(name="sid") long sid) 
		{
			super( position, sid );
			this.active = active;
			this.style = style;
			this.size.set(size);
			this.keyPoints = keyPoints;
			// Optional attributes left out of the XML fall back to `DEFAULT_SPEED` and to not
			// tilted.
			if( speed == null ) {
				this.speed = DEFAULT_SPEED;
			}
			else {
				this.speed = speed;
			}
			if( tilted == null ) {
				this.tilted = false;
			}
			else {
				this.tilted = tilted;
			}
		}
		
		@Override
		public ITriggerable getTriggerable() {
			return t;
		}
		private void setTriggerable(ITriggerable t) {
			this.t = t;
		}
		
		public static enum Style {
			Evening,
			Cave
		}
	}
	
	/**
	 * Draws the path as repeated rail tiles with a corner sprite at each key point, then the
	 * platform itself as a nine-patch.
	 */
	private class PlainMovingPlatformRepresentation extends Representation {
		private final RepeatedNinePatch rnp = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatform"), 2, 2, 2, 2);
		private final TextureRegion rail = TextureLoader.loadPacked("entities", "movingPlatformRail");
		private final TextureRegion corner = TextureLoader.loadPacked("entities", "movingPlatformCorner");
		public PlainMovingPlatformRepresentation() {
			// The visual area is the box that covers the platform at every key point. Key points
			// (0,0) and (10,0) with size (4,2) give a centre of (5,0) and an extent of 14 by 2.
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
			for( Vector2 kp : d.keyPoints ) {
				minX = Math.min( minX, kp.x - d.size.x/2 );
				maxX = Math.max( maxX, kp.x + d.size.x/2 );
				minY = Math.min( minY, kp.y - d.size.y/2 );
				maxY = Math.max( maxY, kp.y + d.size.y/2 );
			}
			visualArea = new StaticVisualArea( (minX+maxX)/2f, (minY+maxY)/2f, maxX-minX, maxY-minY );
		}
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 last = null;
			for( Vector2 p : d.keyPoints ) {
				if( last != null ) {
					// The scale is 8 pixels per unit, with rail tiles 2 pixels long. A segment 3
					// units long is 24 pixels, so 12 tiles are placed at 1, 3, 5 and so on pixels
					// from its start, rotated to the segment's angle.
					int num = Math.round( p.dst(last)*8 / 2f );
					float rot = (float)Math.atan2( p.y - last.y, p.x - last.x );
					for( int i = 0; i < num; ++i ) {
						float x = last.x*8 + (float)Math.cos(rot)*(i*2+1);
						float y = last.y*8 + (float)Math.sin(rot)*(i*2+1);
						DrawUtils.draw(sb, rail, x, y, rot);
					}
				}
				last = p;
			}
			for( int i = 0; i < d.keyPoints.length; ++i ) {
				DrawUtils.draw(sb, corner, 1 + d.keyPoints[i].x*8, d.keyPoints[i].y*8 - 1);
			}
			// The nine-patch is centred on the current position, scaled to pixels through `getPP`.
			rnp.draw(sb, getPP(d.position.x, 0) - d.size.x/2*8, getPP(d.position.y, 0) - d.size.y/2*8, 8*d.size.x, 8*d.size.y);
			
			// Debug overlay: when the `movingPlatforms` flag is on, the path is drawn as red
			// lines.
			if( DFM.isActive("movingPlatforms") ) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				last = null;
				for( Vector2 p : d.keyPoints ) {
					if( last != null ) {
						ShapeDrawer.line(last.x*8, last.y*8, p.x*8, p.y*8);
					}
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	/**
	 * Cave style draws only the platform, without rails. It uses a different nine-patch when
	 * `tilted` is set.
	 */
	private class CaveMovingPlatformRepresentation extends Representation {
		private final RepeatedNinePatch rnp = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatformCave"), 9, 9, 9, 9);
		private final RepeatedNinePatch rnpTilted = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "movingPlatformCaveTilted"), 4, 4, 4, 4);
		public CaveMovingPlatformRepresentation() {
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
			for( Vector2 kp : d.keyPoints ) {
				minX = Math.min( minX, kp.x - d.size.x/2 );
				maxX = Math.max( maxX, kp.x + d.size.x/2 );
				minY = Math.min( minY, kp.y - d.size.y/2 );
				maxY = Math.max( maxY, kp.y + d.size.y/2 );
			}
			visualArea = new StaticVisualArea( (minX+maxX)/2f, (minY+maxY)/2f, maxX-minX, maxY-minY );
		}
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, 0);
			if( d.tilted != null && d.tilted.booleanValue() ) {
				rnpTilted.draw(sb, px - d.size.x/2*8, py - d.size.y/2*8, d.size.x*8, d.size.y*8);
			}
			else {
				rnp.draw(sb, px - d.size.x/2*8, py - d.size.y/2*8, d.size.x*8, d.size.y*8);
			}
			
			if( DFM.isActive("movingPlatforms") ) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				Vector2 last = null;
				for( Vector2 p : d.keyPoints ) {
					if( last != null ) {
						ShapeDrawer.line(last.x*8, last.y*8, p.x*8, p.y*8);
					}
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
}
