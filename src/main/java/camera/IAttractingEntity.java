/*
 * Exposes the list of camera attractors that an entity supplies.
 */
package camera;

import java.util.List;

public interface IAttractingEntity {
	List<IAttractor> getAttractors();
}
