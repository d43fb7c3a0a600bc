/*
 * Writes a sector's permanent attractors and pushers to c.xml in the sector's folder, which is the
 * file CameraParser reads. The lists are copied into a CameraContainer when the serializer is
 * constructed.
 */
package persistence.sectors;

import camera.Camera;

import java.util.List;

public class CameraSerializer
{
	private final String foldername;
	private final CameraContainer container;
	
	public CameraSerializer(String foldername, List<Camera.PermanentAttractor> attractors, List<Camera.Pusher> pushers)
	{
		this.foldername = foldername;
		this.container = new CameraContainer(attractors, pushers);
	}
	
	public void write(String folder)
	{
		SectorSerializer.writeXML(container, folder + foldername + "/c.xml");
	}
}
