/*
 * Tracks one view. Each update recomputes the target from the followed entity, its look-ahead and
 * the averaged pull of attractors and pushers. It then eases the centre and zoom toward target and
 * targetZoom, and sums the offsets of the shared modifiers. apply() then clamps the centre to the
 * region and rebuilds the matrices. Script objects freeze the target, set a zoom factor, or add
 * and remove shakes. Each method that moves the centre or changes the size ends in apply(), so
 * drawing and the screen conversions see current values.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.sectors.CameraContainer;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.CameraCalmSO;
import script.objects.CameraFreezeSO;
import script.objects.CameraHitSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;

import utils.ShapeDrawer;

/**
 * The view of a screen. The centre, region and screen conversions are in world units; the position
 * and the matrices are in pixels (8 per unit). update() eases the centre toward its target (the
 * followed entity, shaped by its style and the attractors) and keeps the view in the region.
 */
public class Camera implements IScriptable {
	/**
	 * Snapping for mouse positions: ToGrid maps 3.3 to 3, and ToHalfGrid maps it to round(6.6)/2 =
	 * 3.5.
	 */
	public enum ConstraintSettings {
		None, ToGrid, ToHalfGrid
	}
	
	/**
	 * An attractor placed in the editor and saved with the sector. Always active.
	 */
	public static class PermanentAttractor implements IAttractor {
		@Element public final Vector2 position = new Vector2();
		@Attribute public final float near;
		@Attribute public final float far;
		
		public PermanentAttractor(@Element(name = "position") Vector2 position, @Attribute(name = "near") float near, @Attribute(name = "far") float far) {
			this.position.set(position);
			this.near = near;
			this.far = far;
		}
		
		@Override public boolean isActive() {
			return true;
		}
		
		@Override public Vector2 getPosition() {
			return position;
		}
		
		@Override public float getNear() {
			return near;
		}
		
		@Override public float getFar() {
			return far;
		}
	}
	
	/**
	 * Like an attractor, but moves the camera away from its position.
	 */
	public static class Pusher extends PermanentAttractor {
		/**
		 * Holds the same data as an attractor. Only the list it sits in makes computeTarget apply
		 * it with sign -1.
		 */
		public Pusher(@Element(name = "position") Vector2 position, @Attribute(name = "near") float near, @Attribute(name = "far") float far) {
			super(position, near, far);
		}
	}
	
	/**
	 * Fraction of the remaining gap closed per second. At 60 steps per second, a = 5/60, about 8%
	 * per step.
	 */
	private static final float FOLLOW_SPEED = 5f;
	/**
	 * Slower vertical easing, used only for the Platformer style.
	 */
	private static final float VERTICAL_FOLLOW_SPEED = 3f;
	/**
	 * Look-ahead is velocity times 0.3 s, capped at 4 units: 10 units/s gives 3, and 20 gives 6,
	 * cut to 4.
	 */
	private static final float LOOK_AHEAD_TIME = 0.3f;
	private static final float MAX_LOOK_AHEAD = 4f;
	private static final float DEFAULT_ZOOM_SPEED = 2f;
	
	/**
	 * Static, so every Camera shares the running shakes. Each update advances them and drops the
	 * finished ones.
	 */
	private static final List<CameraModifier> modifiers = new ArrayList<CameraModifier>();
	
	private final OrthographicCamera cam = new OrthographicCamera();
	private final Matrix4 defaultProjection = new Matrix4();
	/**
	 * Pixel position, centre*8 plus the modifier offset, which the matrices and screen conversions
	 * use.
	 */
	private final Vector3 position = new Vector3();
	private final Vector2 center = new Vector2();
	private final Vector2 target = new Vector2();
	private final Vector2 offset = new Vector2();
	private final Vector2 sizeSI = new Vector2();
	/**
	 * Scratch vector. computeTarget uses it for the look-ahead, then zeroes it so attract can
	 * accumulate offsets in it.
	 */
	private final Vector2 tmp = new Vector2();
	private int width = 1, height = 1;
	/**
	 * Integer magnification derived from the window width. zoom eases toward it times the entity
	 * and script factors.
	 */
	private float baseZoom = 1;
	private float zoom = 1;
	
	/**
	 * Until setRegion is called, apply does not clamp the centre.
	 */
	private boolean hasRegion = false;
	private float minX, maxX, minY, maxY;
	
	private ICenterOfAttention coa = null;
	private boolean frozen = false;
	private float scriptZoom = 1;
	
	private final List<IAttractor> attractors = new ArrayList<IAttractor>();
	private final List<PermanentAttractor> permanentAttractors = new ArrayList<PermanentAttractor>();
	private final List<Pusher> pushers = new ArrayList<Pusher>();
	
	public static void addModifier(CameraModifier m) {
		modifiers.add(m);
	}
	
	public void load(CameraContainer cc) {
		// Both lists are cleared first, so a null container leaves the sector without permanent
		// attractors or pushers.
		permanentAttractors.clear();
		pushers.clear();
		if (cc != null) {
			permanentAttractors.addAll(cc.getPermanentAttractors());
			pushers.addAll(cc.getPushers());
		}
	}
	
	public void registerAttractor(IAttractor a) {
		attractors.add(a);
	}
	
	/**
	 * Returns the live list, so changes to it affect the next computeTarget.
	 */
	public List<PermanentAttractor> getPermanentAttractors() {
		return permanentAttractors;
	}
	
	public List<Pusher> getPushers_() {
		return pushers;
	}
	
	/**
	 * Y grows upward: topLeft gives minX and maxY, and bottomRight gives maxX and minY.
	 */
	public void setRegion(Vector2 topLeft, Vector2 bottomRight) {
		hasRegion = true;
		minX = topLeft.x;
		maxY = topLeft.y;
		maxX = bottomRight.x;
		minY = bottomRight.y;
		apply();
	}
	
	public void resize(int w, int h) {
		width = w;
		height = h;
		// Width 1280 gives floor(1364/480 + 1.4) = floor(4.24) = 4. Width 800 gives floor(3.24) =
		// 3.
		baseZoom = (float) Math.floor((w + 84) / 480f + 1.4f);
		// Zoom jumps to the new target instead of easing.
		zoom = targetZoom();
		cam.viewportWidth = w;
		cam.viewportHeight = h;
		// Pixel projection with the origin at the screen centre, independent of position and zoom.
		defaultProjection.setToOrtho2D(-w / 2f, -h / 2f, w, h);
		apply();
	}
	
	public void setCenter(float x, float y, boolean immediately) {
		coa = null;
		// Following stops. Without immediately, update eases to this point while follow is true,
		// since computeTarget leaves target alone when coa is null.
		target.set(x, y);
		if (immediately) {
			center.set(target);
			apply();
		}
	}
	
	/**
	 * A null entity stops following and keeps the camera where it is.
	 */
	public void setCenter(ICenterOfAttention coa, boolean immediately) {
		this.coa = coa;
		// Snaps centre and zoom to the entity, so there is no glide toward it.
		if (coa != null && immediately) {
			computeTarget();
			center.set(target);
			zoom = targetZoom();
			apply();
		}
	}
	
	public void move_(float dx, float dy) {
		center.add(dx, dy);
		// The target moves too, so easing does not pull the camera back.
		target.add(dx, dy);
		apply();
	}
	
	public void update(float realDTime, float dTime, boolean follow) {
		if (follow) {
			// While frozen, the target stays where a script put it.
			if (!frozen) {
				computeTarget();
			}
			float a = Math.min(1, FOLLOW_SPEED * dTime);
			// Platformer eases vertically at 3 per second instead of 5. Frozen turns this off, so
			// a scripted point is approached at the same rate on both axes.
			boolean platformer = coa != null && !frozen && coa.getCameraStyle() == ICenterOfAttention.CameraStyle.Platformer;
			float b = platformer ? Math.min(1, VERTICAL_FOLLOW_SPEED * dTime) : a;
			center.x += (target.x - center.x) * a;
			center.y += (target.y - center.y) * b;
			// Without a followed entity, zoom eases at 2 per second.
			float zoomSpeed = coa != null ? coa.getZoomSpeed() : DEFAULT_ZOOM_SPEED;
			zoom += (targetZoom() - zoom) * Math.min(1, zoomSpeed * dTime);
		}
		// Runs whether or not follow is set, so shakes still play.
		offset.setZero();
		for (int i = 0; i < modifiers.size(); i++) {
			CameraModifier m = modifiers.get(i);
			if (m.update(dTime)) {
				// i-- keeps the next modifier from being skipped after a removal. A finished
				// modifier adds no offset in its last step.
				modifiers.remove(i--);
			} else {
				offset.add(m.getOffset());
			}
		}
		apply();
	}
	
	private float targetZoom() {
		// Example: baseZoom 4, multiplicator 1, offset 0.5 and scriptZoom 1 give 4 * 1.5 * 1 = 6.
		float multiplicator = coa != null ? coa.getZoomMultiplicator() + coa.getZoomOffset() : 1;
		return baseZoom * multiplicator * scriptZoom;
	}
	
	private void computeTarget() {
		if (coa == null) {
			return;
		}
		Vector2 p = coa.getCenterPosition();
		// Attractor pull is measured from this entity position, not from the look-ahead target.
		target.set(p);
		// Only this style reads the velocity: a dying hero has a centre but no body any more.
		if (coa.getCameraStyle() == ICenterOfAttention.CameraStyle.VelocityBased)
			target.add(tmp.set(coa.getVelocity()).scl(LOOK_AHEAD_TIME).limit(MAX_LOOK_AHEAD));
		// Each attractor within its far distance moves the target toward it by up to half the
		// separation; pushers move it away. The offsets are averaged.
		tmp.setZero();
		// Counts the attractors and pushers that pull. With none, the target is left unchanged.
		int n = 0;
		for (int i = 0, s = attractors.size(); i < s; i++) {
			n += attract(attractors.get(i), p, 1);
		}
		for (int i = 0, s = permanentAttractors.size(); i < s; i++) {
			n += attract(permanentAttractors.get(i), p, 1);
		}
		for (int i = 0, s = pushers.size(); i < s; i++) {
			n += attract(pushers.get(i), p, -1);
		}
		if (n > 0) {
			// Example: one attractor adds (2, 0) and one pusher adds (-1, 0). With n = 2, the
			// target moves by (0.5, 0).
			target.add(tmp.scl(1f / n));
		}
	}
	
	private int attract(IAttractor a, Vector2 p, float sign) {
		if (!a.isActive()) {
			return 0;
		}
		float dx = a.getPosition().x - p.x, dy = a.getPosition().y - p.y;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		// Weight is 1 inside near, 0 from far on, and linear between. With near 2 and far 10,
		// distance 6 gives (10 - 6)/8 = 0.5.
		float w = d <= a.getNear() ? 1 : d >= a.getFar() ? 0 : (a.getFar() - d) / (a.getFar() - a.getNear());
		if (w <= 0) {
			return 0;
		}
		// Half the separation times the weight: an attractor 6 units to the right with weight 0.5
		// adds 1.5 to tmp.x.
		tmp.add(dx * w * 0.5f * sign, dy * w * 0.5f * sign);
		return 1;
	}
	
	/**
	 * Keeps the view inside the region, centred on an axis where the region is smaller, and sets
	 * the matrices.
	 */
	private void apply() {
		if (hasRegion) {
			// Half the view in world units: pixels divided by zoom, then by 8 per unit and by 2.
			// Width 1280 at zoom 4 gives 20.
			float hw = width / zoom / 16f, hh = height / zoom / 16f;
			// A region from 0 to 30 with a half width of 20 is narrower than the view, so x
			// becomes 15. Otherwise the centre stays between minX+hw and maxX-hw.
			center.x = maxX - minX < 2 * hw ? (minX + maxX) / 2 : Math.max(minX + hw, Math.min(maxX - hw, center.x));
			center.y = maxY - minY < 2 * hh ? (minY + maxY) / 2 : Math.max(minY + hh, Math.min(maxY - hh, center.y));
		}
		// The offset is added after clamping, so a shake can show past the region edge.
		position.set(center.x * 8 + offset.x, center.y * 8 + offset.y, 0);
		cam.position.set(position);
		// OrthographicCamera zoom is the inverse: a magnification of 4 becomes 0.25.
		cam.zoom = 1 / zoom;
		cam.update();
	}
	
	public Vector3 getPosition() {
		return position;
	}
	
	public float getZoomfactor() {
		return zoom;
	}
	
	public Vector2 getSizeSI() {
		// Overwrites the same vector on each call, so copy it to keep the value.
		return sizeSI.set(width / zoom / 8f, height / zoom / 8f);
	}
	
	public Matrix4 getCombinedMatrix() {
		return cam.combined;
	}
	
	public Matrix4 getDefaultProjectionMatrix() {
		return defaultProjection;
	}
	
	public float getScreenLocationInWorldCoordsX(float sx) {
		// Screen x counts pixels from the left edge. Because the result starts from position, it
		// includes the shake offset.
		return (position.x + (sx - width / 2f) / zoom) / 8f;
	}
	
	public float getScreenLocationInWorldCoordsY(float sy) {
		// Screen y counts down from the top, so it is subtracted from half the height.
		return (position.y + (height / 2f - sy) / zoom) / 8f;
	}
	
	public float getMouseLocationInWorldCoordsX(ConstraintSettings s) {
		return constrain(getScreenLocationInWorldCoordsX(Gdx.input.getX()), s);
	}
	
	public float getMouseLocationInWorldCoordsY(ConstraintSettings s) {
		return constrain(getScreenLocationInWorldCoordsY(Gdx.input.getY()), s);
	}
	
	private static float constrain(float v, ConstraintSettings s) {
		switch (s) {
		case ToGrid:
			return Math.round(v);
		case ToHalfGrid:
			return Math.round(v * 2) / 2f;
		default:
			return v;
		}
	}
	
	public void drawAttractors(SpriteBatch sb) {
		drawCircles(sb, attractors, Color.GREEN);
		drawCircles(sb, permanentAttractors, Color.GREEN);
	}
	
	public void drawPushers(SpriteBatch sb) {
		drawCircles(sb, pushers, Color.ORANGE);
	}
	
	private void drawCircles(SpriteBatch sb, List<? extends IAttractor> l, Color color) {
		ShapeDrawer.begin(getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, color);
		for (int i = 0, s = l.size(); i < s; i++) {
			IAttractor a = l.get(i);
			// Inactive ones are drawn faint. Each is drawn as its near and far circles, scaled to
			// pixels.
			float alpha = a.isActive() ? 1 : 0.3f;
			ShapeDrawer.setColor(color.r, color.g, color.b, alpha);
			ShapeDrawer.circle(a.getPosition().x * 8, a.getPosition().y * 8, a.getNear() * 8);
			ShapeDrawer.circle(a.getPosition().x * 8, a.getPosition().y * 8, a.getFar() * 8);
		}
		ShapeDrawer.end(sb);
	}
	
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof CameraPositionSO) {
			// The camera holds the point until a cameraFreeze with enable false resumes following.
			CameraPositionSO cpso = (CameraPositionSO) so;
			frozen = true;
			target.set(cpso.position);
			// Without instant, update eases to the point.
			if (cpso.instant) {
				center.set(target);
				apply();
			}
		} else if (so instanceof CameraZoomSO) {
			// Multiplies into targetZoom, and update eases toward the result.
			scriptZoom = ((CameraZoomSO) so).zoom;
		} else if (so instanceof CameraFreezeSO) {
			frozen = ((CameraFreezeSO) so).enable;
		} else if (so instanceof CameraShakeSO) {
			CameraShakeSO csso = (CameraShakeSO) so;
			addModifier(new CameraModifierShake(csso.time, csso.strength, 0.5f, 0.7f));
		} else if (so instanceof CameraCalmSO) {
			// Removes every shake, including hit shakes.
			modifiers.removeIf(m -> m instanceof CameraModifierShake);
		} else if (so instanceof CameraHitSO) {
			// Short hit: the full 3 px at once for 0.15 s, then fading over 0.7 s.
			addModifier(new CameraModifierShake(0.15f, 3, 0, 0.7f));
		}
		return null;
	}
}
