package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b1.g_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import d1.j_2;

import k1.l_2;

import t1.a_2;
import t1.e_2;

/**
 * Builder whose overrides only narrow return types so chains keep GlideRequestBuilder. Each
 * delegates to the superclass and casts, which succeeds only while the superclass returns this
 * builder or an instance of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Copies state from another builder under a new transcode class. y0 uses this to derive a File
     * builder.
     */
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Used by GlideRequests.j for every new builder, so all builders it hands out share this type.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Registers the request listener and keeps the narrowed type for further chaining.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> r0(e_2<TranscodeType> requestListener) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.r0(requestListener);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> a(a_2<?> requestOptions) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> clone() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> f(j_2 diskCacheStrategy) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> g(l_2 strategy) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> i(int value) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.i(value);
    }

    /**
     * Builds a separate File builder from this one and applies RequestBuilder.b0 to it. The
     * builder called on keeps its own transcode type.
     */
    @Override
    protected com.dortarel.widget.glide471library.GlideRequestBuilder<File> y0() {
        return new com.dortarel.widget.glide471library.GlideRequestBuilder<>(File.class, this).a(RequestBuilder.b0);
    }

    /**
     * G0, H0, I0, J0 and K0 set the load source from a Uri, File, Integer, Object or String. Each
     * only narrows the return type of the superclass call.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> G0(Uri model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.G0(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> H0(File model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.H0(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> I0(Integer model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.I0(model);

    }

    /**
     * Takes any model type; what can be loaded depends on loaders registered with Glide, such as
     * the OkHttp loader in OkHttpGlideModule.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> J0(Object model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.J0(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> K0(String model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.K0(model);
    }


    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> Q() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> R() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> S() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> T() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.T();
    }

    /**
     * Width and height are passed through unchanged; validation, if any, is the superclass's.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> W(int width, int height) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.W(width, height);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> X(int errorId) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.X(errorId);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> Y(Drawable errorDrawable) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.Y(errorDrawable);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> a0(Priority priority) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.a0(priority);
    }

    /**
     * The generic Y ties the value's type to the option's, so mismatched pairs fail at compile
     * time.
     */
    @Override
    public <Y> com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> h0(b1.d_2<Y> option, Y value) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.h0(option, value);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> i0(b1.c_2 key) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.i0(key);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> j0(float sizeMultiplier) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.j0(sizeMultiplier);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> k0(boolean skipMemoryCache) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.k0(skipMemoryCache);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> l0(g_2<Bitmap> transformation) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.l0(transformation);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> q0(boolean isCacheable) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.q0(isCacheable);
    }


}
