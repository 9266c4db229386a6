/*
 * On each frame the rotation angle is interpolated between the two given angles and applied
 * through a Camera. The result is then shifted so the turn happens around (centerX, centerY). The
 * camera is created in initialize, so that must run before any frame is drawn.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view around the X or Y axis through a perspective camera. The axis comes from the static
 * EffectFragmentR.axis.
 */
public class Rotate3dAnimation extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        final float fromDegrees = this.fromDegrees;
        // Linear between the two ends. From 0 to 180 at interpolatedTime 0.5 gives 90 degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final Matrix matrix = t.getMatrix();

       // save and restore bracket each frame, so rotations do not build up across frames. If axis
       // is neither value, the matrix gets no rotation.
       camera.save();
       if(EffectFragmentR.axis == "Y")
       {
           camera.rotateY(degrees);
       }
       else if(EffectFragmentR.axis == "X")
       {
           camera.rotateX(degrees);
       }

        camera.getMatrix(matrix);
        camera.restore();
      // The pivot is moved to the origin before the camera transform and moved back afterward.
      // Without this the view would turn about its top-left corner.
      matrix.preTranslate(-centerX, -centerY);
       matrix.postTranslate(centerX, centerY);
    }
}
