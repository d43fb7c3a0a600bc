/*
 * Builds a box-shaped chunk with a centered polygon fixture, a small random spin and the data's
 * starting velocity, then draws its texture at the body's angle, fading it near the end of its
 * lifetime. Unlike the circular chunk, it sets no gravity scale, restitution or starting angle,
 * and it always draws in the normal pass.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class RectangularChunk extends Chunk<RectangularChunk.RectangularChunkData> {

	public RectangularChunk(final RectangularChunkData d) {
		super(d);
		// The collision list is fixed here instead of being read from the data, and the zero
		// vector puts the box at the body's origin.
		Box2DUtils.createPolygonFixture(body,d.width,d.height,new Vector2(),d.density,d.friction,FC.Chunk,new FC[]{FC.Solid,FC.Chunk,FC.Enemy,FC.Fluid,FC.Neutral},false,this);
		// The spin is random between -0.3 and 0.3, so identical data can still tumble differently.
		body.applyAngularImpulse(MathUtils.random(-0.3f,0.3f),true);
		body.setLinearVelocity(d.velocity.x,d.velocity.y);
		setRepresentation(new CCRepresentation(d.width,d.height));
	}
	
	public class CCRepresentation extends Representation {
		
		public CCRepresentation(final float width, final float height) {
			// Unlike the circular version, the visual area matches the physical width and height.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() { @Override public float getY() {return d.position.y;} @Override public float getX() {return d.position.x;}},width,height);
		}
		
		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			// Same fade as the circular chunk: below 1 the alpha equals ttl.time clamped at 0, and
			// white is restored afterwards so later draws are not tinted.
			if(ttl.time<1) {
				sb.setColor(1,1,1,Math.max(0,ttl.time));
			}
			DrawUtils.draw(sb,d.tr,getPP(d.position.x,0),getPP(d.position.y,0),body.getAngle());
			if(ttl.time<1) {
				sb.setColor(Color.WHITE);
			}
		}
	}
	
	public static class RectangularChunkData extends ChunkData {
		private final Vector2 velocity = new Vector2();
		private final TextureRegion tr;
		private final float width,height;
		private final float friction;
		private final float density;
		
		public RectangularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final TextureRegion tr, final float width, final float height, final float friction, final float density) {
			super(position,ttl);
			this.velocity.set(velocity);
			this.tr = tr;
			this.width = width;
			this.height = height;
			this.friction = friction;
			this.density = density;
		}
		
		public RectangularChunkData(final Vector2 position, final Vector2 velocity, final float ttl, final String texture, final float width, final float height, final float friction, final float density) {
			super(position,ttl);
			this.velocity.set(velocity);
			tr = TextureLoader.loadPacked("entities",texture);
			this.width = width;
			this.height = height;
			this.friction = friction;
			this.density = density;
		}
	}
}
