/*
 * Animates a rotation about the Y axis, with the angle and camera depth interpolated linearly
 * between their start and end values and the rotation pivoting on a given center point.
 */
package com.bririvia.bohaojingling.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D旋转动画: 角度从 fromDegree 转到 toDegree, 同时离屏幕的深度从 fromDepth 变到 toDepth,
 * 旋转中心是 (centerX, centerY).
 */
public class Rotate3D extends Animation {

    private float mFromDegree;
    private float mToDegree;
    private float mFromDepth;
    private float mToDepth;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;

    public Rotate3D(float fromDegree, float toDegree, float fromDepth, float toDepth,
            float centerX, float centerY) {
        mFromDegree = fromDegree;
        mToDegree = toDegree;
        mFromDepth = fromDepth;
        mToDepth = toDepth;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera exists only after initialize, which the animation framework calls before any
        // applyTransformation.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear blend: going from 0 to 90 degrees, interpolated time 0.5 gives 45.
        float degree = mFromDegree + (mToDegree - mFromDegree) * interpolatedTime;
        float depth = mFromDepth + (mToDepth - mFromDepth) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore stop each frame's translate and rotate from accumulating on the camera.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, depth);
        mCamera.rotateY(degree);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moves the center to the origin before the camera transform and back after it, so the
        // rotation pivots on the center.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
