/*
 * Static scenery entity whose built stage is loaded from SaveManager when it is created and
 * counted up by each "houseBuilt" event script object. The representation draws the texture slice
 * for the current stage at the house position and draws nothing at stage 0.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class House extends MyEntity<House.HouseData> implements IScriptable {
	/**
	 * Stage index into the representation's bases array; 0 means nothing is drawn.
	 */
	private int houseBuilt = 0;


	public House( HouseData d ) {
		super(d, null);
		setRepresentation(new HouseRepresentation());
		houseBuilt = SaveManager.getHouseBuilt();
	}
	

	@Override
	protected Body createBody( Vector2 position ) {
		return Box2DUtils.createBody( position, BodyDef.BodyType.StaticBody, 0, true );
	}
	

	@Override
	public void update( float dTime ) {
		super.update( dTime );
	}

	
	@Override
	public void destroy( boolean silent ) {
		super.destroy( silent );
	}


	@Override
	public boolean isDead() {
		return false;
	}
	
	
	@Override
	public int getZ() {
		return -9999;
	}


	@Override
	public ScriptManager.IPauseScriptHook actOn( ScriptObject so ) {
		if( so instanceof EventSO ) {
			EventSO eso = (EventSO)so;
			// Other event values and other script object types are ignored, and null is always
			// returned, so no pause hook is given to the script manager.
			if( eso.value.equals( "houseBuilt" ) )
				houseBuilt++;
		}
		return null;
	}

	
	private class HouseRepresentation extends Representation {
		private final TextureRegion base;
		private final TextureRegion[] bases;
		
		
		public HouseRepresentation() {
			super();
			base = TextureLoader.loadPacked("entities", "house");
			// Index 0 stays null because stage 0 draws nothing. Stages 1 to 5 are 92x48 slices
			// stacked down the texture, with stage n starting at y = 48 * (n - 1); for example,
			// stage 3 starts at y 96.
			bases = new TextureRegion[6];
			bases[1] = new TextureRegion(base, 0, 0, 92, 48);
			bases[2] = new TextureRegion(base, 0, 48, 92, 48);
			bases[3] = new TextureRegion(base, 0, 96, 92, 48);
			bases[4] = new TextureRegion(base, 0, 144, 92, 48);
			bases[5] = new TextureRegion(base, 0, 192, 92, 48);
			// A fixed area of 12 by 10 at the data position, matching the static body.
			visualArea = new StaticVisualArea(d.position, 12, 10);
		}


		@Override
		public void update( float dTime ) {
			super.update( dTime );
		}


		@Override
		public void draw( MySpriteBatch sb, Camera c ) {
			super.draw( sb, c );
			if( houseBuilt > 0 )
				DrawUtils.draw(sb, bases[houseBuilt], getPP(d.position.x, -42),getPP(d.position.y, -2));
		}
	}
	
	
	/**	Data-Element for {@link House}.<br />
	 */
	public static class HouseData extends MyEntityData {
		/**	Creates a new House-Data element.
		 * 
		 * @param position	{@link MyEntityData#position}.
		 * @param sid	{@link MyEntityData#sid}.
		 */
		public HouseData( @Element(name = "position") Vector2 position,
						  @Attribute(name = "sid") long sid ) {
			// The constructor parameters are annotated so the Simple XML framework can build the
			// data from a position element and an sid attribute.
			super( position, sid );
		}
	}
}
