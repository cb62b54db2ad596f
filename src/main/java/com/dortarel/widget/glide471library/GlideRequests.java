/*
 * Request manager that makes Glide hand out GlideRequestBuilder and GlideRequestOptions objects
 * instead of the base types. Builders come from as. The asBitmap, asDrawable, asGif and load
 * overrides only cast what the superclass returns, so those casts hold only while the superclass
 * builds through as.
 */
package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Keeps every stored options object a GlideRequestOptions: a plain RequestOptions is merged
     * into a new GlideRequestOptions, and an instance of the subclass is passed through unchanged.
     */
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof com.dortarel.widget.glide471library.GlideRequestOptions) {
            super.setRequestOptions((GlideRequestOptions) toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(toSet));
        }
    }

    /**
     * The one place builders are created here, using this manager's glide and context fields.
     */
    @Override
    public <ResourceType> com.dortarel.widget.glide471library.GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new com.dortarel.widget.glide471library.GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Bitmap> asBitmap() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> asDrawable() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        // GifDrawable here is Glide's own class, not the GIF library type that GifImage6Park
        // builds on.
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }


    /**
     * Each load overload returns a Drawable builder with the model set; call asBitmap or asGif
     * first to get another type.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> load(Uri uri) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> load(File file) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> load(String string) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.load(string);
    }
}
