/*
 * The host's stand-in for android.graphics.Camera (Robolectric leaves its native 3D transform
 * empty, so getMatrix always gives the identity): the same 3D rotation and perspective projection
 * computed in Java, with the device's camera 8 inches (576 px) in front of the view, looking along
 * z. Only the members the app calls: save, restore, rotateX, rotateY, getMatrix. Registered in
 * src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

@Implements(Camera.class)
public class ShadowCamera {
    private static final double DISTANCE = 576;

    /** The rotation applied to the view's plane, row by row. */
    private double[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private final ArrayDeque<double[]> saved = new ArrayDeque<>();

    @Implementation
    protected void save() {
        saved.push(rotation.clone());
    }

    @Implementation
    protected void restore() {
        rotation = saved.pop();
    }

    @Implementation
    protected void rotateX(float degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        rotate(new double[]{1, 0, 0, 0, c, -s, 0, s, c});
    }

    @Implementation
    protected void rotateY(float degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        rotate(new double[]{c, 0, -s, 0, 1, 0, s, 0, c});
    }

    /** rotation = rotation x r: the new rotation applies to the plane first. */
    private void rotate(double[] r) {
        double[] m = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int k = 0; k < 3; k++) {
                    m[row * 3 + col] += rotation[row * 3 + k] * r[k * 3 + col];
                }
            }
        }
        rotation = m;
    }

    /**
     * Projects the rotated plane (x axis (1, 0, 0), y axis (0, -1, 0) in the camera's y-up space)
     * onto the screen through the camera at z = -576: each axis becomes (576 ux, -576 uy, uz) / 576.
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        double ux = rotation[0], uy = rotation[3], uz = rotation[6];
        double vx = -rotation[1], vy = -rotation[4], vz = -rotation[7];
        matrix.setValues(new float[]{
                (float) ux, (float) vx, 0,
                (float) -uy, (float) -vy, 0,
                (float) (uz / DISTANCE), (float) (vz / DISTANCE), 1});
    }
}
