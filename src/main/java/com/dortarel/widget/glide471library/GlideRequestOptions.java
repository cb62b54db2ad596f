package com.dortarel.widget.glide471library;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b1.g_2;

import com.bumptech.glide.Priority;

import d1.j_2;

import k1.l_2;

import t1.a_2;
import t1.f_2;

/**
 * Overrides only narrow the return type to GlideRequestOptions so chained calls keep this type.
 * Each delegates to the superclass and casts the result, which succeeds only when the superclass
 * returns an instance of this class.
 */
public final class GlideRequestOptions extends f_2 {

    @Override
    public GlideRequestOptions g(l_2 downsampleStrategy) {
        return (GlideRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions i(int resourceId) {
        return (GlideRequestOptions) super.i(resourceId);
    }

    @Override
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }

    /**
     * Arguments pass through unchanged; any range checks are the superclass's.
     */
    @Override
    public GlideRequestOptions W(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.W(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions X(int errorId) {
        return (GlideRequestOptions) super.X(errorId);
    }

    @Override
    public GlideRequestOptions Y(Drawable errorDrawable) {
        return (GlideRequestOptions) super.Y(errorDrawable);
    }

    @Override
    public GlideRequestOptions a0(Priority priority) {
        return (GlideRequestOptions) super.a0(priority);
    }

    @Override
    public <Y> GlideRequestOptions h0(b1.d_2<Y> option, Y value) {
        return (GlideRequestOptions) super.h0(option, value);
    }

    @Override
    public GlideRequestOptions i0(b1.c_2 key) {
        return (GlideRequestOptions) super.i0(key);
    }

    @Override
    public GlideRequestOptions j0(float sizeMultiplier) {
        return (GlideRequestOptions) super.j0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions k0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.k0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions l0(g_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.l0(transformation);
    }

    @Override
    public GlideRequestOptions q0(boolean isCacheable) {
        return (GlideRequestOptions) super.q0(isCacheable);
    }

    /**
     * The argument may be any options type, and the result is still cast to GlideRequestOptions.
     * GlideRequests relies on this to wrap options of other types.
     */
    @Override
    public GlideRequestOptions a(a_2<?> o) {
        return (GlideRequestOptions) super.a(o);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    /**
     * The cast holds only if the superclass copy keeps this runtime class.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions e(Class<?> resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @Override
    public GlideRequestOptions f(j_2 strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

}
