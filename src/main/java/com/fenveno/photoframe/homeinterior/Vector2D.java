/*
 * Mutable two-dimensional float vector. The static helpers build and return new vectors, while
 * add, setXY and copyFrom change this instance and return it so calls can be chained.
 */
package com.fenveno.photoframe.homeinterior;

public class Vector2D {
	private float x, y;

	public static Vector2D normalize(Vector2D v) {
		float x = v.getX(), y = v.getY();

		float length = v.length();

		// A zero-length input gives (0, 0) instead of dividing by zero.
		if (length == 0) {
			return new Vector2D();
		}

		return new Vector2D(x / length, y / length);
	}

	public static float angleBetween(Vector2D v1, Vector2D v2) {
		v1 = normalize(v1);
		v2 = normalize(v2);

		// Signed difference of the two headings in radians, not wrapped, so results lie in (-2π,
		// 2π); for example v1 (1, 0) and v2 (0, 1) give π/2.
		return (float)(Math.atan2(v2.getY(), v2.getX()) - Math.atan2(v1.getY(), v1.getX()));
	}

	public static Vector2D subtract(Vector2D v1, Vector2D v2) {
		return new Vector2D(v1.getX() - v2.getX(), v1.getY() - v2.getY());
	}

	public Vector2D() {
		this.x = 0;
		this.y = 0;
	}
	public Vector2D(Vector2D v) {
		x = v.x;
		y = v.y;
	}
	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2D add(Vector2D v) {
		this.x += v.getX();
		this.y += v.getY();
		return this;
	}

	public float length() {
		return (float)Math.sqrt(x * x + y * y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Vector2D setXY(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2D copyFrom(Vector2D v) {
		this.x = v.getX();
		this.y = v.getY();

		return this;
	}

	@Override
	public String toString() {
		return String.format("(%.4f, %.4f)", x, y);
	}
}
