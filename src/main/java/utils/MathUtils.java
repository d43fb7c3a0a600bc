/*
 * Random picks, angle and throw math, and 2D polygon helpers on libGDX Vector2 arrays. All random
 * helpers share one unseeded java.util.Random, except createID, which uses Math.random.
 * makePolygonCCW reorders its array in place, while convexifyPolygon and simplify return new
 * arrays; convexifyPolygon calls makePolygonCCW to orient each triangle it keeps.
 */
package utils;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random numbers, angles and polygons. Angles are in radians.
 */
public final class MathUtils {

	private static final Random random = new Random();

	private MathUtils() {
	}

	public static float randomFloat() {
		return random.nextFloat();
	}

	public static float randomFloat(float max) {
		return random.nextFloat() * max;
	}

	public static float randomFloat(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * Both ends inclusive.
	 */
	public static int randomInteger(int min, int max) {
		// min 2, max 5 gives nextInt(4), which is 0 to 3, so the result is 2 to 5.
		return min + random.nextInt(max - min + 1);
	}

	public static boolean randomBool() {
		return random.nextBoolean();
	}

	/**
	 * Index picked with probability proportional to its weight; a weight of 0 is never picked.
	 */
	public static int randomIndex(Float[] weights) {
		float sum = 0;
		for(Float w : weights) {
			sum += w;
		}
		// r lies in [0, sum). Walking the positive weights and subtracting each one drops r below
		// zero inside the weight whose span holds it. With weights {1, 0, 3}, sum 4 and r = 2.5:
		// index 0 leaves 1.5, index 1 is skipped, and index 2 leaves -1.5, so 2 is returned.
		float r = random.nextFloat() * sum;
		int last = 0;
		for(int i = 0; i < weights.length; i++) {
			if(weights[i] <= 0) {
				continue;
			}
			last = i;
			r -= weights[i];
			if(r < 0) {
				return i;
			}
		}
		// Reached when rounding keeps r at or above zero, or when no weight is positive; the
		// result is then the last positive index, or 0.
		return last;
	}

	public static <T> T randomElement(List<T> items, Float[] weights) {
		return items.get(randomIndex(weights));
	}

	public static float clamp(float v, float min, float max) {
		return v < min ? min : (v > max ? max : v);
	}

	public static long createID() {
		// Math.random is in [0, 1), so the ID is never negative.
		return (long)(Math.random() * Long.MAX_VALUE);
	}

	public static Vector2 offsetVector2(Vector2 v, float dx, float dy) {
		return new Vector2(v.x + dx, v.y + dy);
	}

	public static int nextPow2(int n) {
		int p = 1;
		// n = 5 steps through 1, 2, 4 and returns 8; any n of 1 or less returns 1.
		while(p < n) {
			p <<= 1;
		}
		return p;
	}

	/**
	 * a - b wrapped into (-PI, PI].
	 */
	public static float getSignedAngleDist(float a, float b) {
		// Java's % keeps the sign of a - b, so d lies in (-2PI, 2PI) and one correction is enough.
		// For a = 3 and b = -3, d = 6 is above PI and becomes about -0.283.
		double d = (a - b) % (2 * Math.PI);
		if(d > Math.PI) {
			d -= 2 * Math.PI;
		} else if(d <= -Math.PI) {
			d += 2 * Math.PI;
		}
		return (float)d;
	}

	/**
	 * Launch angle of the high arc that hits (dx, dy) at speed v under gravity g; NaN if out of reach.
	 */
	public static float findThrowAngle(float v, float dx, float dy, float g) {
		double v2 = v * v;
		// This is the discriminant of the throw equation in tan(angle). Taking the plus root below
		// gives the steeper of the two arcs.
		double disc = v2 * v2 - g * (g * dx * dx + 2 * dy * v2);
		if(disc < 0) {
			return Float.NaN;
		}
		return (float)Math.atan2(v2 + Math.sqrt(disc), g * dx);
	}

	public static float getDistanceToSegment(Vector2 a, Vector2 b, Vector2 p) {
		return getClosestPointOnSegment(a, b, p).dst(p);
	}

	public static Vector2 getClosestPointOnSegment(Vector2 a, Vector2 b, Vector2 p) {
		return Intersector.nearestSegmentPoint(a, b, p, new Vector2());
	}

	public static boolean pointInPolygon(float x, float y, Vector2[] poly) {
		boolean inside = false;
		// Ray casting: each edge crossing the horizontal line through y to the right of x flips
		// inside. j trails i, so the closing edge from the last vertex to the first is tested too.
		for(int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
			if((poly[i].y > y) != (poly[j].y > y)
					&& x < (poly[j].x - poly[i].x) * (y - poly[i].y) / (poly[j].y - poly[i].y) + poly[i].x) {
				inside = !inside;
			}
		}
		return inside;
	}

	public static void makePolygonCCW(Vector2[] v) {
		float area = 0;
		for(int i = 0, j = v.length - 1; i < v.length; j = i++) {
			// The sum is twice the signed area, negative for clockwise order, which is then
			// reversed in place.
			area += (v[j].x - v[i].x) * (v[j].y + v[i].y);
		}
		if(area < 0) {
			for(int i = 0, j = v.length - 1; i < j; i++, j--) {
				Vector2 t = v[i];
				v[i] = v[j];
				v[j] = t;
			}
		}
	}

	/**
	 * Splits a simple polygon into triangles (convex, well under Box2D's 8 vertices). Slivers are dropped.
	 */
	public static List<Vector2[]> convexifyPolygon(Vector2[] v) {
		float[] coords = new float[v.length * 2];
		for(int i = 0; i < v.length; i++) {
			coords[2 * i] = v[i].x;
			coords[2 * i + 1] = v[i].y;
		}
		ShortArray idx = new EarClippingTriangulator().computeTriangles(coords);
		List<Vector2[]> result = new ArrayList<Vector2[]>();
		for(int i = 0; i + 2 < idx.size; i += 3) {
			// The vertices are copied, so the triangles share no Vector2 with the input.
			Vector2[] t = {new Vector2(v[idx.get(i)]), new Vector2(v[idx.get(i + 1)]), new Vector2(v[idx.get(i + 2)])};
			// The cross product of two edges is twice the triangle's area; below 0.0001 the
			// triangle counts as a sliver and is skipped.
			if(Math.abs(t[1].cpy().sub(t[0]).crs(t[2].cpy().sub(t[0]))) > 0.0001f) {
				makePolygonCCW(t);
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Drops repeated and collinear vertices of a closed outline.
	 */
	public static Vector2[] simplify(Vector2[] v) {
		List<Vector2> out = new ArrayList<Vector2>();
		for(Vector2 p : v) {
			if(out.isEmpty() || !out.get(out.size() - 1).epsilonEquals(p, 0.0001f)) {
				out.add(p);
			}
		}
		// A closed outline that repeats its first point at the end loses that duplicate.
		if(out.size() > 1 && out.get(0).epsilonEquals(out.get(out.size() - 1), 0.0001f)) {
			out.remove(out.size() - 1);
		}
		boolean changed = true;
		// Stops at three vertices, so a triangle is never reduced further. The scan restarts after
		// each removal because the indices shift.
		while(changed && out.size() > 3) {
			changed = false;
			for(int i = 0; i < out.size(); i++) {
				Vector2 a = out.get((i + out.size() - 1) % out.size());
				Vector2 b = out.get(i);
				Vector2 c = out.get((i + 1) % out.size());
				// Twice the area of triangle a, b, c; near zero means b lies on the line through a
				// and c.
				if(Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) < 0.0001f) {
					out.remove(i);
					changed = true;
					break;
				}
			}
		}
		return out.toArray(new Vector2[0]);
	}
}
