package persistence.sectors;

import camera.Camera;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Root of a sector's camera file c.xml: the permanent attractors and the pushers.
 */
public class CameraContainer
{
	/**
	 * The lists are owned by the container: the constructor copies entries into them, and the
	 * getters return them live, not as copies.
	 */
	private final List<Camera.PermanentAttractor> attractors = new ArrayList<Camera.PermanentAttractor>();
	private final List<Camera.Pusher> pushers = new ArrayList<Camera.Pusher>();
	
	public CameraContainer(	@ElementList(name="attractors", required=false) List<Camera.PermanentAttractor> attractors,
							@ElementList(name="pushers", required=false) List<Camera.Pusher> pushers	)
	{
		// The elements have required=false, so the serializer passes null when one is absent, and
		// that leaves an empty list. The same happens for CameraParser's fallback of (null, null).
		if (attractors != null)	this.attractors.addAll(attractors);
		if (pushers != null)	this.pushers.addAll(pushers);
	}
	
	/**
	 * The getters carry the same names as the constructor parameters, so writing produces the
	 * element names that reading expects.
	 */
	@ElementList(name="attractors", required=false)
	public List<Camera.PermanentAttractor> getPermanentAttractors()
	{
		return attractors;
	}
	
	@ElementList(name="pushers", required=false)
	public List<Camera.Pusher> getPushers()
	{
		return pushers;
	}
}
