/*
 * Glide request builder whose setters, load overloads and clone return this subclass rather than
 * RequestBuilder, so a chain of calls keeps the narrower type. Every override delegates to the
 * superclass and casts the result. Each cast holds only while the superclass hands back this
 * object or a clone of it; anything else fails with ClassCastException. GlideRequests.as creates
 * builders through the four-argument constructor, and getDownloadOnlyRequest derives File builders
 * through the copying one, so both paths yield this type.
 */
package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Copies state from another builder under a new transcode class. getDownloadOnlyRequest uses this to derive a File
     * builder.
     */
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Used by GlideRequests.as for every new builder, so all builders it hands out share this type.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Adds to the listeners already on this builder rather than replacing them.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Merges the given options over this builder's current ones; because the parameter is
     * BaseRequestOptions, a GlideRequestOptions and a plain RequestOptions both fit.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Copies the builder and keeps its runtime class, which is what lets the cast succeed.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> clone() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Sets the class the source is decoded into, which can differ from TranscodeType, the type the
     * builder finally delivers.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * Chooses which of the source data and the decoded resource are written to the disk cache.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Sets how the image is scaled down while decoding when the source is larger than the target
     * size.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * The int is a drawable resource id, shown when the load fails.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> error(int value) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.error(value);
    }

    /**
     * Builds a separate File builder from this one and applies RequestBuilder.DOWNLOAD_ONLY_OPTIONS to it. The
     * builder called on keeps its own transcode type.
     */
    @Override
    protected com.dortarel.widget.glide471library.GlideRequestBuilder<File> getDownloadOnlyRequest() {
        return new com.dortarel.widget.glide471library.GlideRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The load overloads set the load source from a Uri, File, Integer, Object or String. Each
     * only narrows the return type of the superclass call.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> load(Uri model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.load(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> load(File model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.load(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.load(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> load(Object model) {
        // Accepts any model; the loaders registered with Glide for its class decide later whether
        // it can be loaded.
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.load(model);

    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> load(String model) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.load(model);
    }


    /**
     * The optional variants add the transformation only for resource types that have one
     * registered, instead of failing on the rest; this one crops to fill the target.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * Scales the image down to fit inside the target when it is larger, and leaves smaller images
     * as they are.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * Crops to a circle inscribed in the target.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Scales to fit within the target while keeping the aspect ratio.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Loads at this fixed width and height in pixels instead of the size of the target view.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.override(width, height);

    }

    /**
     * The id names the drawable shown while the load is running; error sets the failure drawable.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> placeholder(int errorId) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.placeholder(errorId);
    }

    /**
     * Same as the int overload, but takes a Drawable instance.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> placeholder(Drawable errorDrawable) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.placeholder(errorDrawable);
    }

    /**
     * Orders this load against other loads waiting in the queue.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Stores a value for a decode option; Y ties the value's type to the option's type.
     */
    @Override
    public <Y> com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * Adds the key to the cache key, so a different key loads again instead of reusing a cached
     * result, for example a version number for an image at an unchanged URL.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Scales the target size, so 0.5 on a 400x300 target loads at 200x150; Glide rejects values
     * outside 0 to 1.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * True keeps the result out of the in-memory cache, for both lookup and storing.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Sets a Bitmap transformation that runs on the decoded image before it is shown.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Chooses whether GIF frames are decoded on Glide's animation thread pool.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType> useAnimationPool(boolean isCacheable) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<TranscodeType>) super.useAnimationPool(isCacheable);
    }


}
