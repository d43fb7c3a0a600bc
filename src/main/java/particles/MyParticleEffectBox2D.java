package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A copy of a master effect whose particles bounce off the fixtures the callback accepts. Particles
 * move in pixels, the world in units of 8 pixels.
 */
public class MyParticleEffectBox2D extends ParticleEffect {
	
	public MyParticleEffectBox2D(World world, CollideWithCallback cwc, ParticleEffect master) {
		super();
		// The copy constructor would call newEmitter before these fields exist, so the emitters
		// are added here.
		for (ParticleEmitter e : master.getEmitters()) {
			getEmitters().add(new Emitter(world, cwc, e));
		}
	}
	
	private static class Emitter extends ParticleEmitter {
		private final World world;
		private final CollideWithCallback cwc;
		private final Vector2 start = new Vector2();
		private final Vector2 end = new Vector2();
		private boolean collided;
		private float normalAngle;
		private final RayCastCallback rayCallback = new RayCastCallback() {
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				if (!cwc.collide(fixture)) {
					return -1;
				}
				collided = true;
				normalAngle = MathUtils.atan2(normal.y, normal.x) * MathUtils.radiansToDegrees;
				return fraction;
			}
		};
		
		Emitter(World world, CollideWithCallback cwc, ParticleEmitter emitter) {
			super(emitter);
			this.world = world;
			this.cwc = cwc;
		}
		
		@Override
		protected Particle newParticle(Sprite sprite) {
			return new Particle(sprite) {
				@Override
				public void translate(float velocityX, float velocityY) {
					if (velocityX * velocityX + velocityY * velocityY < 0.001f) {
						return;
					}
					float x = getX() + getWidth() / 2f, y = getY() + getHeight() / 2f;
					collided = false;
					start.set(x / 8f, y / 8f);
					end.set((x + velocityX) / 8f, (y + velocityY) / 8f);
					world.rayCast(rayCallback, start, end);
					if (collided) {
						// Reflect the direction about the surface normal, keeping the speed.
						float speed = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
						angle = 2f * normalAngle - angle - 180f;
						angleCos = MathUtils.cosDeg(angle);
						angleSin = MathUtils.sinDeg(angle);
						velocityX = speed * angleCos;
						velocityY = speed * angleSin;
					}
					super.translate(velocityX, velocityY);
				}
			};
		}
	}
}
