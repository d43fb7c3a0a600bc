package physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.utils.Array;

/**
 * A body is crushed in a step when it is pushed from opposing sides and the normal impulses on it
 * add up to more than the threshold. A hard landing pushes from one side only.
 */
public abstract class CrushContactHandler extends ContactHandler {
	private final Body body;
	private final float threshold;
	private final Array<Vector2> pushes = new Array<Vector2>();
	private int numPushes = 0;
	private float impulseSum = 0;
	private boolean opposing = false;
	private boolean crushed = false;
	
	public CrushContactHandler(Body body, float threshold) {
		this.body = body;
		this.threshold = threshold;
	}
	
	public boolean isCrushed() {
		return crushed;
	}
	
	@Override
	void beforeStep() {
		numPushes = 0;
		impulseSum = 0;
		opposing = false;
		crushed = false;
	}
	
	@Override
	void postSolve(Contact c, ContactImpulse ci) {
		boolean isA = c.getFixtureA().getBody() == body;
		if (!isA && c.getFixtureB().getBody() != body) {
			return;
		}
		float sum = 0;
		float[] impulses = ci.getNormalImpulses();
		for (int i = 0; i < ci.getCount(); i++) {
			sum += impulses[i];
		}
		if (sum <= 0) {
			return;
		}
		// The normal points from A to B, so it pushes B along it and A against it.
		Vector2 n = c.getWorldManifold().getNormal();
		float sign = isA ? -1 : 1;
		if (numPushes == pushes.size) {
			pushes.add(new Vector2());
		}
		Vector2 push = pushes.get(numPushes++).set(n.x * sign, n.y * sign);
		for (int i = 0; i < numPushes - 1; i++) {
			if (pushes.get(i).dot(push) < 0) {
				opposing = true;
			}
		}
		impulseSum += sum;
		crushed = opposing && impulseSum > threshold;
	}
	
	@Override
	Body getBody() {
		return body;
	}
}
