/*
 * Static accessors for view transform properties such as alpha, pivot, rotation, scale, scroll,
 * translation and position. Each method wraps the given view with AnimatorProxy from the
 * NineOldAndroids library and forwards the read or write to that proxy's same-named method. The
 * class holds no state of its own, so callers can mix these calls in any order. Any value kept
 * between calls is held by the proxy, not here.
 */
package com.welvelor.android.app.util;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ViewHelper {
    /**
     * Private so the class is used only through its static methods.
     */
    private ViewHelper() { }

    public static float getAlpha(View view) {
        return AnimatorProxy.wrap(view).getAlpha();
    }

    public static void setAlpha(View view, float alpha) {
        AnimatorProxy.wrap(view).setAlpha(alpha);
    }

    public static float getPivotX(View view) {
        return AnimatorProxy.wrap(view).getPivotX();
    }

    public static void setPivotX(View view, float pivotX) {
        AnimatorProxy.wrap(view).setPivotX(pivotX);
    }

    public static float getPivotY(View view) {
        return AnimatorProxy.wrap(view).getPivotY();
    }

    public static void setPivotY(View view, float pivotY) {
        AnimatorProxy.wrap(view).setPivotY(pivotY);
    }

    public static float getRotation(View view) {
        return AnimatorProxy.wrap(view).getRotation();
    }

    public static void setRotation(View view, float rotation) {
        AnimatorProxy.wrap(view).setRotation(rotation);
    }

    public static float getRotationX(View view) {
        return AnimatorProxy.wrap(view).getRotationX();
    }

    public static void setRotationX(View view, float rotationX) {
        AnimatorProxy.wrap(view).setRotationX(rotationX);
    }

    public static float getRotationY(View view) {
        return AnimatorProxy.wrap(view).getRotationY();
    }

    public static void setRotationY(View view, float rotationY) {
        AnimatorProxy.wrap(view).setRotationY(rotationY);
    }

    public static float getScaleX(View view) {
        return AnimatorProxy.wrap(view).getScaleX();
    }

    public static void setScaleX(View view, float scaleX) {
        AnimatorProxy.wrap(view).setScaleX(scaleX);
    }

    public static float getScaleY(View view) {
        return AnimatorProxy.wrap(view).getScaleY();
    }

    public static void setScaleY(View view, float scaleY) {
        AnimatorProxy.wrap(view).setScaleY(scaleY);
    }

    /**
     * Scroll getters widen the proxy's int-valued offset to float, while the scroll setters take
     * whole-pixel int values.
     */
    public static float getScrollX(View view) {
        return AnimatorProxy.wrap(view).getScrollX();
    }

    public static void setScrollX(View view, int scrollX) {
        AnimatorProxy.wrap(view).setScrollX(scrollX);
    }

    public static float getScrollY(View view) {
        return AnimatorProxy.wrap(view).getScrollY();
    }

    public static void setScrollY(View view, int scrollY) {
        AnimatorProxy.wrap(view).setScrollY(scrollY);
    }

    public static float getTranslationX(View view) {
        return AnimatorProxy.wrap(view).getTranslationX();
    }

    public static void setTranslationX(View view, float translationX) {
        AnimatorProxy.wrap(view).setTranslationX(translationX);
    }

    public static float getTranslationY(View view) {
        return AnimatorProxy.wrap(view).getTranslationY();
    }

    public static void setTranslationY(View view, float translationY) {
        AnimatorProxy.wrap(view).setTranslationY(translationY);
    }

    public static float getX(View view) {
        return AnimatorProxy.wrap(view).getX();
    }

    public static void setX(View view, float x) {
        AnimatorProxy.wrap(view).setX(x);
    }

    public static float getY(View view) {
        return AnimatorProxy.wrap(view).getY();
    }

    public static void setY(View view, float y) {
        AnimatorProxy.wrap(view).setY(y);
    }
}
