/*
 * Builds a moving cloud line from its data alone and queues it as a deferred entity.
 */
package entities.factories;

import entities.EntityManager;
import entities.MovingCloudLine;

import servicelocator.SL;

public class MovingCloudLineFactory {
	public MovingCloudLine create(MovingCloudLine.MovingCloudLineData d) {
		MovingCloudLine e = new MovingCloudLine(d);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
