// Stand-in for the jPCT-AE 3D renderer, used only to compile and test this library
// (not shipped in its jar). Written from the library's calls.
package com.threed.jpct;

/**
 * A mesh (its vertices in object space) and its transform. A vertex v lands in the world at
 * rotation * (scale * v) + origin + translation. Nothing is drawn; the state is kept as set.
 */
public class Object3D {

	public static final int LIGHTING_NO_LIGHTS = 1;

	/** The distance rayIntersectsAABB returns when the ray misses the box. */
	private static final float MISS = 1E12F;

	private static int nextID = 0;

	private final int id;
	private final float[] vertices;
	private SimpleVector origin = new SimpleVector();
	private SimpleVector translation = new SimpleVector();
	private float[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	private float scale = 1;
	private RGBColor additionalColor = new RGBColor(0, 0, 0);
	private String textureName;
	private boolean visible = true;
	private int transparency = -1;
	private int lighting;
	private int maxLights = 8;

	/**
	 * @param vertices x, y, z of each vertex, in object space
	 */
	public Object3D(float[] vertices) {
		synchronized (Object3D.class) {
			id = nextID++;
		}
		this.vertices = vertices.clone();
	}

	public int getID() {
		return id;
	}

	public void setOrigin(SimpleVector origin) {
		this.origin = new SimpleVector(origin);
	}

	public SimpleVector getOrigin() {
		return new SimpleVector(origin);
	}

	/** Moves the object by this vector, on top of earlier translations. */
	public void translate(float x, float y, float z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public SimpleVector getTranslation() {
		return new SimpleVector(translation);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	/** Turns the object about the x axis by this angle in radians, on top of earlier turns. */
	public void rotateX(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		rotate(new float[] {1, 0, 0, 0, c, -s, 0, s, c});
	}

	/** Turns the object about the z axis by this angle in radians, on top of earlier turns. */
	public void rotateZ(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		rotate(new float[] {c, -s, 0, s, c, 0, 0, 0, 1});
	}

	private void rotate(float[] m) {
		float[] r = new float[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r[i * 3 + j] = m[i * 3] * rotation[j] + m[i * 3 + 1] * rotation[3 + j] + m[i * 3 + 2] * rotation[6 + j];
			}
		}
		rotation = r;
	}

	public void setAdditionalColor(RGBColor color) {
		additionalColor = color;
	}

	public RGBColor getAdditionalColor() {
		return additionalColor;
	}

	/** Names a texture of the TextureManager. */
	public void setTexture(String name) {
		textureName = name;
	}

	public String getTexture() {
		return textureName;
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisibility() {
		return visible;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setLighting(int mode) {
		lighting = mode;
	}

	public void setMaxLights(int lights) {
		maxLights = lights;
	}

	/**
	 * Distance along the ray from start to where it enters the object's axis-aligned bounding box
	 * in world space (0 when start is inside), or 1E12F when it misses the box.
	 *
	 * @param start the ray origin, in world space
	 * @param direction the ray direction
	 * @param isNormalized false to have the direction normalized first, so the distance is in
	 *        world units
	 */
	public float rayIntersectsAABB(SimpleVector start, SimpleVector direction, boolean isNormalized) {
		if (vertices.length < 3) {
			return MISS;
		}
		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		float[] move = {origin.x + translation.x, origin.y + translation.y, origin.z + translation.z};
		for (int v = 0; v + 2 < vertices.length; v += 3) {
			for (int a = 0; a < 3; a++) {
				float w = scale * (rotation[a * 3] * vertices[v] + rotation[a * 3 + 1] * vertices[v + 1]
						+ rotation[a * 3 + 2] * vertices[v + 2]) + move[a];
				min[a] = Math.min(min[a], w);
				max[a] = Math.max(max[a], w);
			}
		}
		float[] o = {start.x, start.y, start.z};
		float[] d = {direction.x, direction.y, direction.z};
		if (!isNormalized) {
			float len = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
			if (len == 0) {
				return MISS;
			}
			for (int a = 0; a < 3; a++) {
				d[a] /= len;
			}
		}
		float near = -Float.MAX_VALUE;
		float far = Float.MAX_VALUE;
		for (int a = 0; a < 3; a++) {
			if (d[a] == 0) {
				if (o[a] < min[a] || o[a] > max[a]) {
					return MISS;
				}
			} else {
				float t1 = (min[a] - o[a]) / d[a];
				float t2 = (max[a] - o[a]) / d[a];
				near = Math.max(near, Math.min(t1, t2));
				far = Math.min(far, Math.max(t1, t2));
			}
		}
		if (near > far || far < 0) {
			return MISS;
		}
		return Math.max(near, 0);
	}
}
