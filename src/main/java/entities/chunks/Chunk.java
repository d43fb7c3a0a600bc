/*
 * Short-lived dynamic physics pieces that disappear once their lifetime timer finishes. The
 * constructor starts the timer from the data's ttl, update advances it after the base entity
 * update, and isDead reports when it has finished. Entering or leaving a fluid swaps the body's
 * damping, and subclasses add the fixture and the drawing.
 */
package entities.chunks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import utils.Box2DUtils;
import utils.Timer;

public abstract class Chunk<Data extends Chunk.ChunkData> extends MyEntity<Data> implements ISwimmer {
	private Fluid fluid = null;
	protected final Timer ttl;
	
	public Chunk(final Data d) {
		super(d,null);
		ttl = new Timer(d.ttl);
	}
	
	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position,BodyDef.BodyType.DynamicBody,1f,false);
	}
	
	@Override
	public void update(final float dTime) {
		super.update(dTime);
		ttl.update(dTime);
	}
	
	@Override
	public boolean isDead() {
		return ttl.isFinished();
	}
	
	public Body getBody() {
		return body;
	}
	
	public Fluid<?> getFluid() {
		return fluid;
	}
	
	@Override
	public void setFluid(final Fluid<?> fluid) {
		// The fluid is stored even when no body exists yet; only the damping change needs the
		// body.
		if(body!=null) {
			if(fluid!=null) {
				body.setLinearDamping(fluid.getLinearDampening());
				body.setAngularDamping(fluid.getAngularDampening());
			} else {
				// Leaving a fluid resets damping to zero rather than restoring any earlier value.
				body.setLinearDamping(0);
				body.setAngularDamping(0);
			}
		}
		this.fluid = fluid;
	}
	
	public static abstract class ChunkData extends MyEntityData {
		protected final float ttl;
		
		public ChunkData(final Vector2 position, final float ttl) {
			super(position,-1);
			this.ttl = ttl;
		}
		
	}
}
