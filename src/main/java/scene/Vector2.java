/*
 * A mutable 2D vector of doubles with Euclidean distance, plus normalize, which returns a new
 * unit-length vector.
 */
package scene;

/*
    Generic 2D vector value object
 */
public class Vector2 {
    public double x = 0;
    public double y = 0;

    public Vector2 (double _x, double _y) {
        x = _x;
        y = _y;
    }

    public static double distance(Vector2 a, Vector2 b) {
        return Math.sqrt((b.y - a.y) * (b.y - a.y) + (b.x - a.x) * (b.x - a.x));
    }

    public Vector2 normalize() {
        // (3,4) gives ds 0.2 and (0.6,0.8); for (0,0) ds is infinite and both components come out
        // NaN.
        double ds = 1 / Math.sqrt(x * x + y * y);
        return new Vector2(x * ds, y * ds);
    }
}
