package app.ralnovan.assistant.graphics;

/** A circle (and the ring between minRadius and maxRadius); angles in degrees, clockwise from 3 o'clock as in Canvas.drawArc. */
public class CircleF {
    public float centerX;
    public float centerY;
    public float radius;
    public float minRadius;
    public float maxRadius;

    public float xWithAngle(float degrees) {
        return (float) (centerX + radius * Math.cos(Math.toRadians(degrees)));
    }

    public float yWithAngle(float degrees) {
        return (float) (centerY + radius * Math.sin(Math.toRadians(degrees)));
    }

    public double distanceToCenter(float x, float y) {
        return Math.hypot(x - centerX, y - centerY);
    }
}
