package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.TeleportDestination;
import entities.TeleportSource;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

/**
 * Places a linked teleport pair over two clicks. The first click stores the source, and the second
 * stores the destination, builds both entities and resets. A right click drops a pending source.
 */
public class TeleportMode extends DefaultPlacingMode {
	
	/**
	 * Both stay null between completed pairs; a non-null source means one click is pending.
	 */
	private Vector2 sourcePosition = null;
	private Vector2 destinationPosition = null;

	public TeleportMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}
	
	@Override
	public Screen handleClick(Camera c) {
		if (sourcePosition == null)
			sourcePosition = new Vector2(curPos.x, curPos.y);
		else {
			destinationPosition = new Vector2(curPos.x, curPos.y);
			create();
			// Cleared after create so the next click starts a new pair.
			destinationPosition = null;
			sourcePosition = null;
		}
		
		return null;
	}
	
	@Override
	public Screen handleRightClick(Camera c) {
		destinationPosition = null;
		sourcePosition = null;
		return null;
	}
	
	@Override
	protected void create() {
		// The destination is assembled first because the source data is given the destination data
		// object.
		TeleportDestination.TeleportDestinationData destination = new TeleportDestination.TeleportDestinationData(destinationPosition,0);
		SL.get(EntityAssembler.class).assemble(destination);
		SL.get(EntityAssembler.class).assemble(new TeleportSource.TeleportSourceData(sourcePosition, 0, destination));
	}

}
