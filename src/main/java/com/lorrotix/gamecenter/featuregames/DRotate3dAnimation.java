/*
 * Tilts a view about the horizontal axis through a fixed pivot, moving the angle linearly from a
 * start to an end degree. initialize creates the Camera that applyTransformation uses on every
 * frame, so the framework must initialize the animation before it runs.
 */
package com.lorrotix.gamecenter.featuregames;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class DRotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public DRotate3dAnimation(float fromDegrees, float toDegrees,
                              float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // The angle moves linearly between the two bounds: from 0 to 90 at interpolatedTime 0.5
        // gives 45 degrees.
        float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep the camera state from building up, so each frame rotates from the
        // identity and does not add to the previous angle.
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting to the origin before the rotation and back after it makes the view turn about
        // (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
