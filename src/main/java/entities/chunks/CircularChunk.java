/*
 * Builds a round chunk whose fixture, spin, velocity, bounce and gravity come from a
 * CircularChunkData, and draws its texture with a fade and an optional size change. The data
 * constructors fill each field they don't take with a default. The entity constructor then
 * attaches the circle fixture and applies the starting transform and motion to the body the base
 * class created. Each update grows or shrinks sizeMultiplier according to moveZ, and the inner
 * representation reads that value when it draws in either the normal pass or the front pass.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class CircularChunk extends Chunk<CircularChunk.CircularChunkData> {
	private float sizeMultiplier = 1f;
	private final Fixture f;
	
	public CircularChunk(final CircularChunkData d) {
		super(d);
		// The fixture is attached after super(d) so that the body already exists; FC.Chunk and the
		// data's fc list go with it, and this entity is passed along as well.
		f = Box2DUtils.createCircleFixture(body,d.radius,d.density,d.friction,FC.Chunk,d.fc,false,this);
		f.setRestitution(d.restitution);
		// Keeps the current position and only sets the starting angle from rot.
		body.setTransform(body.getPosition(),d.rot);
		body.applyAngularImpulse(d.angularImpulse,true);
		body.setLinearVelocity(d.velocity.x,d.velocity.y);
		body.setGravityScale(d.gravityScale);
		setRepresentation(new CCRepresentation(d.radius));
	}
	
	public Fixture getFixture() {
		return f;
	}
	
	@Override public void update(final float dTime) {
		super.update(dTime);
		// Growth runs at one unit per second until the multiplier reaches 3, so from 1 it takes
		// two seconds. The check comes before the add, so the value can end slightly above 3, e.g.
		// 2.99 plus 0.05 gives 3.04.
		if(d.moveZ==MoveZ.ComeToFront) {
			if(sizeMultiplier<3f) {
				sizeMultiplier+=dTime;
			}
		} else if(d.moveZ==MoveZ.GoBack) {
			// Shrinking runs at a third of a unit per second, so falling from 1 to 0.3 takes about
			// 2.1 seconds, and it can stop just under 0.3.
			if(sizeMultiplier>0.3f) {
				sizeMultiplier-=dTime/3f;
			}
		}
	}
	
	public class CCRepresentation extends Representation {
		
		public CCRepresentation(final float radius) {
			// The callback reads d.position on every call, so the area follows the chunk; each
			// side is four radii, twice the diameter.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() { @Override public float getY() {return d.position.y;} @Override public float getX() {return d.position.x;}},4*radius,4*radius);
		}
		
		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			// drawFront picks one of the two passes, so a chunk is drawn in the normal pass or the
			// front pass, never in both.
			if(!d.drawFront) {
				draw(sb);
			}
		}
		
		private void draw(final SpriteBatch sb) {
			// Once ttl.time drops below 1, the alpha follows it, clamped at 0; e.g. a time of 0.4
			// gives 40% opacity.
			if(ttl.time<1) {
				sb.setColor(1,1,1,Math.max(0,ttl.time));
			}
			if(d.moveZ==MoveZ.Stay) {
				DrawUtils.draw(sb,d.tr,getPP(d.position.x,0),getPP(d.position.y,0),body.getAngle(),d.flipX,false);
			} else {
				// Stretched drawing scales the region's pixel size by sizeMultiplier, e.g. a 32 by
				// 16 region at multiplier 2 is drawn 64 by 32; Stay skips this and draws at the
				// region's own size.
				DrawUtils.drawStretched(sb,d.tr,getPP(d.position.x,0),getPP(d.position.y,0),sizeMultiplier*d.tr.getRegionWidth(),sizeMultiplier*d.tr.getRegionHeight(),body.getAngle(),d.flipX,false);
			}
			if(ttl.time<1) {
				// The batch color carries over to later draws, so it is set back to white after
				// the faded draw.
				sb.setColor(Color.WHITE);
			}
		}
		
		@Override
		public void drawFront(final MySpriteBatch sb, final Camera c) {
			super.drawFront(sb, c);
			if(d.drawFront) {
				draw(sb);
			}
		}
	}
	
	public static enum MoveZ {
		Stay,
		ComeToFront,
		GoBack
	}
	
	public static class CircularChunkData extends ChunkData {
		private final Vector2 velocity = new Vector2();
		private final TextureRegion tr;
		private final float radius;
		private final FC[] fc;
		private final float rot;
		private final boolean drawFront;
		public final float restitution;
		private final  float density;
		private final boolean flipX;
		private final float friction;
		private final MoveZ moveZ;
		private final float angularImpulse;
		private final float gravityScale;
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final TextureRegion tr, final float radius) {
			super(position,ttl);
			// Only the components are copied, so the caller may reuse its vector afterwards.
			this.velocity.set(velocity);
			this.tr = tr;
			this.radius = radius;
			// Default collision list; only the last constructor takes fc from the caller instead.
			fc = new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral};
			rot = 0;
			drawFront = false;
			restitution = 0f;
			density = 1f;
			flipX = false;
			friction = 1f;
			moveZ = MoveZ.Stay;
			angularImpulse = 0f;
			gravityScale = 1f;
		}
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final TextureRegion tr, final float radius, final float rot, final float angularImpulse) {
			super(position,ttl);
			this.velocity.set(velocity);
			this.tr = tr;
			this.radius = radius;
			fc = new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral};
			this.rot = rot;
			drawFront = false;
			restitution = 0f;
			density = 1f;
			flipX = false;
			friction = 1f;
			moveZ = MoveZ.Stay;
			this.angularImpulse = angularImpulse;
			gravityScale = 1f;
		}
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final TextureRegion tr, final float radius, final float rot, final float angularImpulse, final float gravityScale) {
			super(position,ttl);
			this.velocity.set(velocity);
			this.tr = tr;
			this.radius = radius;
			fc = new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral};
			this.rot = rot;
			drawFront = false;
			restitution = 0f;
			density = 1f;
			flipX = false;
			friction = 1f;
			moveZ = MoveZ.Stay;
			this.angularImpulse = angularImpulse;
			this.gravityScale = gravityScale;
		}
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final String texture, final float radius) {
			super(position,ttl);
			this.velocity.set(velocity);
			// The String constructors look the region up in the entities pack instead of taking a
			// region directly.
			tr = TextureLoader.loadPacked("entities",texture);
			this.radius = radius;
			fc = new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral};
			rot = 0;
			drawFront = false;
			restitution = 0f;
			density = 1f;
			flipX = false;
			friction = 1f;
			moveZ = MoveZ.Stay;
			angularImpulse = 0f;
			gravityScale = 1f;
		}
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final String texture, final float radius, final float density, final float friction, final boolean flipX) {
			super(position,ttl);
			this.velocity.set(velocity);
			tr = TextureLoader.loadPacked("entities",texture);
			this.radius = radius;
			fc = new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral};
			rot = 0;
			drawFront = false;
			restitution = 0f;
			this.density = density;
			this.flipX = flipX;
			this.friction = friction;
			moveZ = MoveZ.Stay;
			angularImpulse = 0f;
			gravityScale = 1f;
		}
		
		public CircularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final String texture, final float radius, final FC[] fc, final float rot, final boolean drawFront, final float restitution, final MoveZ moveZ) {
			super(position,ttl);
			this.velocity.set(velocity);
			tr = TextureLoader.loadPacked("entities",texture);
			this.radius = radius;
			this.fc = fc;
			this.rot = rot;
			this.drawFront = drawFront;
			this.restitution = restitution;
			density = 1f;
			flipX = false;
			friction = 1f;
			this.moveZ = moveZ;
			angularImpulse = 0f;
			gravityScale = 1f;
		}
	}
}
