/*
 * Runs a drawbridge that a trigger swings through a quarter turn about its pivot, easing it open
 * or closed over timed states while two decorative gears spin and the plank's tiles are drawn
 * along its current angle. A state machine holds one of four states and is advanced by update.
 * While opening or closing, each frame sets the kinematic body's angle from the state's progress.
 * Trigger signals pick the next state. A separate static body backs a walkable rail candidate that
 * reports itself active only while the bridge is fully opened.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.deco.Gear;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Drawbridge extends MyEntity<Drawbridge.DrawbridgeData> implements ITriggerable {

	/**
	 * Serialized bridge settings. width is the plank length in tiles and facingRight picks the
	 * side it lowers towards.
	 */
	public static class DrawbridgeData extends MyEntity.MyEntityData implements ITriggerableData{
		@Attribute
		private final float width;
		@Attribute
		private final boolean facingRight;
		
		public DrawbridgeData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid, 
				@Attribute(name = "width") float width, 
				@Attribute(name = "facingRight") boolean facingRight) {
			super(position, sid);
			this.width = width;
			this.facingRight = facingRight;
		}
		
		/**
		 * Set by the Drawbridge constructor so the data can hand back the live entity it belongs
		 * to.
		 */
		private ITriggerable t;
		@Override
		public ITriggerable getTriggerable() {
			return t;
		}
		private void setTriggerable(ITriggerable t){
			this.t = t;
		}
	};
	
	private final StateMachine sm = new StateMachine();
	private final Gear gear1, gear2;
	/**
	 * Static body for the rail. It stays fixed while the kinematic entity body rotates, and it is
	 * destroyed together with the entity.
	 */
	private final Body rcBody;
	public Drawbridge(DrawbridgeData d) {
		super(d, null);
		setRepresentation(new DrawBridgeRepresentation());
		d.setTriggerable(this);
		gear1 = new Gear(MathUtils.offsetVector2(d.position, d.facingRight?-1.5f:1.5f, -3.125f), Gear.Type.Big);
		gear2 = new Gear(MathUtils.offsetVector2(d.position, d.facingRight?-0.3f:0.3f, -0.125f), Gear.Type.Medium);
		this.rcBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.StaticBody);
		// The thin plank hangs downward from the pivot at angle 0. Rotating by +π/2 turns its
		// direction (0,-1) into (1,0), so a right-facing bridge lies flat to the right when
		// opened.
		Box2DUtils.createPolygonFixture(body, 0.1f, d.width, new Vector2(0, -d.width/2), 0f, 0f, FC.Solid, 
				new FC[]{FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang}, false, this);
		sm.addState("closed", new StateMachine.BaseState(){
			@Override
			public void onEnter(Object payload) {
				moveGears(0f);
			}}
		);
		// Progress goes through smoothstep so the swing starts and ends gently. At half progress
		// the angle is 0.5·π/2, about 0.785 rad.
		sm.addState("opening", new StateMachine.TimedState(3f, "opened"){
			@Override
			public String onUpdate(float dTime) {
				float f = percentageFinished();
				float ff = EasingUtils.smoothstep(0, 1, f);
				float a = ff*(d.facingRight?1.5707964f:-1.5707964f);
				body.setTransform(d.position.x, d.position.y, a);
				// The gears spin only while the bridge moves; the closed and opened states set
				// their speed back to 0.
				moveGears(d.facingRight?1.5707964f:-1.5707964f);
				return null;
			}}
		);
		sm.addState("opened", new StateMachine.BaseState(){
			@Override
			public void onEnter(Object payload) {
				float a = d.facingRight?1.5707964f:-1.5707964f;
				body.setTransform(d.position.x, d.position.y, a);
				moveGears(0f);
			}	
		});
		sm.addState("closing", new StateMachine.TimedState(3f, "closed"){
			@Override
			public String onUpdate(float dTime) {
				float f = percentageFinished();
				float ff = EasingUtils.smoothstep(0, 1, f);
				// Same easing as opening, run in reverse from the open angle back to 0, with the
				// gears turning the other way.
				float a = (1-ff)*(d.facingRight?1.5707964f:-1.5707964f);
				body.setTransform(d.position.x, d.position.y, a);
				moveGears(d.facingRight?-1.5707964f:1.5707964f);
				return null;
			}
		});
		
		// Every bridge starts closed and upright, with its gears still.
		sm.setState("closed");
	}
	
	/**
	 * The big gear turns against the medium one at 7/9 of its speed. For speed π/2 the big gear
	 * gets about -1.22 rad per unit time.
	 */
	private void moveGears(float speed){
		gear2.setTurnSpeed(speed);
		gear1.setTurnSpeed(-speed*7/9);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0f, false);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		gear1.update(dTime);
		gear2.update(dTime);
	}
	
	@Override
	public int getZ() {
		return 0;
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		SL.get(Simulator.class).destroyBody(rcBody, true);
	}

	@Override
	public boolean isDead() {
		// Always alive, so the manager removes it only by an explicit destroy.
		return false;
	}
	
	/**
	 * Switch toggles only from a settled state, and On and Off act only from the matching end
	 * state. Any signal that arrives mid-swing is ignored.
	 */
	@Override
	public void trigger(ITrigger.TriggerState ts, ITrigger source) {
		if(ts == ITrigger.TriggerState.Switch){
			if(sm.isActive("closed"))
				sm.setState("opening");
			else if(sm.isActive("opened"))
				sm.setState("closing");
		}
		else if(ts == ITrigger.TriggerState.On){
			if(sm.isActive("closed"))
				sm.setState("opening");
		}
		else if(ts == ITrigger.TriggerState.Off){
			if(sm.isActive("opened"))
				sm.setState("closing");
		}
	}

	
	/**
	 * The rail runs along the bridge's opened position, from the pivot for width units towards the
	 * facing side. For example, a right-facing bridge at (10,5) with width 4 runs from (10,5) to
	 * (14,5).
	 */
	public RailManager.RailCandidate createRC(){
		List<Vector2> points = new LinkedList<Vector2>();
		if(d.facingRight){
			points.add(new Vector2(d.position.x, d.position.y));
			points.add(new Vector2(d.position.x+d.width, d.position.y));
		}
		else{
			points.add(new Vector2(d.position.x-d.width, d.position.y));
			points.add(new Vector2(d.position.x, d.position.y));
		}
		
		return SL.get(RailManager.class).new RailCandidate(points, rcBody, d.position,
				true, true, Rail.Surface.Grass, null, 
				new RailManager.IActiveCallback() {
					@Override
					public boolean isActive() {
						return sm.isActive("opened");
					}
				}, null);
	}
	
	private class DrawBridgeRepresentation extends MyEntity.Representation{
		private final TextureRegion 
			tile = TextureLoader.loadPacked("entities", "drawbridgeTile"),
			end = TextureLoader.loadPacked("entities", "drawbridgeEnd");
		public DrawBridgeRepresentation(){
			// A square of side 2·width+4 centred on the pivot covers the plank at every angle of
			// its swing.
			visualArea = new StaticVisualArea(d.position, d.width*2+4, d.width*2+4);
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			gear1.draw(sb);
			gear2.draw(sb);
			float rot = body.getAngle();
			// Draws width+1 pieces, the last being the end piece. For width 4 that is four tiles
			// and one end.
			for(int i = 0; i < d.width+1; i++){
				float dy = d.facingRight?-0.325f:0.325f;
				float dx = d.facingRight?-0.3f:0.3f;
				// Each piece sits 0.9999·i+0.5 units along the plank from the pivot and is shifted
				// sideways by dy, so it follows the body's current angle.
				float 
					x = d.position.x+dx-(float)Math.cos(rot+1.5707963267948966)*(0.9999f*i+0.5f)+(float)Math.cos(rot)*dy,
					y = d.position.y-(float)Math.sin(rot+1.5707963267948966)*(0.9999f*i+0.5f)+(float)Math.sin(rot)*dy;
				boolean flipY = d.facingRight;
				if(i < d.width)
					DrawUtils.draw(sb, tile, getPP(x, 0f), getPP(y, 0f), rot+1.5707964f, false, flipY);
				else
					DrawUtils.draw(sb, end, getPP(x, 0f), getPP(y, 0f), rot+1.5707964f, false, flipY);
			}
		}		
	};
}
