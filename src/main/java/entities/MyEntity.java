/*
 * A base class for game entities that pairs a serializable data object with a Box2D body, plus an
 * optional representation that draws it. The constructor asks the subclass for its body through
 * `createBody`. Each `update` then copies the body position back into the data, unless the body is
 * static. `destroy` hands the body to the `Simulator`, clears it and notifies the optional
 * callback.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.IVisualArea;
import utils.MathUtils;
import utils.MySpriteBatch;

public abstract class MyEntity<Data extends MyEntity.MyEntityData> {
	private boolean isDestroyed = false;
	private Representation representation = null;
	private boolean requestResortZ = false;
	protected final Data d;
	private final IDestroyCallback dcb;
	protected Body body;
	/**
	 * Static bodies never move, so their data position is left as loaded and not refreshed each
	 * update.
	 */
	private final boolean requiresPositionUpdate;
	
	public MyEntity(final Data d, final IDestroyCallback dcb) {
		this.d = d;
		this.dcb = dcb;
		// `createBody` runs inside this constructor, before any subclass field initializers, so an
		// override must use only its argument and `d`.
		this.body = createBody(d.position);
		if( body.getType() == BodyDef.BodyType.StaticBody ) {
			requiresPositionUpdate = false;
		}
		else {
			requiresPositionUpdate = true;
		}
	}
	
	public Representation getRepresentation() {
		return representation;
	}

	public void setRepresentation( Representation r ) {
		representation = r;
	}
	
	public Data getData() {
		return d;
	}
	
	public final void onResume() {
		if( representation != null ) {
			representation.recreate();
		}
	}
	
	protected boolean isDestroyed() {
		return isDestroyed;
	}
	
	public void destroy( boolean silent ) {
		// After this the body is null, so `move_` and `update` must not be called on a destroyed
		// entity.
		SL.get( Simulator.class ).destroyBody( body, silent );
		body = null;
		if( dcb != null ) {
			dcb.onDestroy( this );
		}
		isDestroyed = true;
	}
	
	public Vector2 getPosition() {
		return d.position;
	}
	
	/**
	 * Moves the body by an offset while keeping its angle, then copies the new position into the
	 * data.
	 */
	public void move_( float dx, float dy ) {
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
		d.position.set(body.getPosition());
	}
	
	public int getZ() {
		return 0;
	}
	
	protected void requestResortZ() {
		requestResortZ = true;
	}
	
	/**
	 * Reports a pending request once: the flag is cleared on read, so a second call returns false
	 * until `requestResortZ` is called again.
	 */
	public boolean isRequestingResortZ() {
		boolean tmp = requestResortZ;
		requestResortZ = false;
		return tmp;
	}
	
	public void update(float dTime) {
		if( requiresPositionUpdate ) {
			d.position.set(body.getPosition());
		}
	}

	public long getSID() {
		return d.sid;
	}
	
	protected abstract Body createBody( Vector2 position );
	
	public static abstract class MyEntityData {
		@Element public final Vector2 position = new Vector2();
		@Attribute public final long sid;
		
		public MyEntityData( final Vector2 position, long sid ) {
			this.position.set(position);
			// A sid of 0 means "not yet assigned", so a fresh id is generated. Any other value is
			// kept, so loaded entities keep their identity.
			if( sid == 0 ) {
				this.sid = MathUtils.createID();
			}
			else {
				this.sid = sid;
			}
		}
		
		public void fullLink(HashMap<MyEntityData, MyEntity<?>> linkData) {
			// none per default
		}

		public void incrementalLink(HashMap<MyEntityData, MyEntity<?>> linkData) {
			// none per default
		}
		
		public int getPersistencePriority() {
			return 0;
		}
	}
	
	public abstract boolean isDead();
	
	public static abstract class Representation {
		protected IVisualArea visualArea;
		public void draw(MySpriteBatch sb, Camera c) { }
		public void drawFront(MySpriteBatch sb, Camera c) { }
		public void update(float dTime) { }
		public void recreate() { }
		public IVisualArea getVisualArea() {
			return visualArea;
		}
		
		/**
		 * Converts world units to pixels at 8 per unit and adds a pixel offset; for example, s =
		 * 2.5 and d = 1 gives 21. `getPPR` rounds the same value.
		 */
		protected float getPP(float s, float d) {
			return 8*s + d;
		}
		protected float getPPR(float s, float d) {
			return Math.round(8*s + d);
		}
	}
	
	public static interface IDestroyCallback<E extends MyEntity<? extends MyEntityData>> {
		void onDestroy(E entity);
	}
}
