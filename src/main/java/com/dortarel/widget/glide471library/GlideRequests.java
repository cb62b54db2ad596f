package com.dortarel.widget.glide471library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import q1.l_2;
import q1.q_2;

import t1.f_2;

/**
 * Request manager that hands out GlideRequestBuilder and always stores options as
 * GlideRequestOptions.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, l_2 lifecycle, q_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Options of any other type are copied into a new GlideRequestOptions. The stored options
     * therefore always match the casts in the GlideRequestOptions overrides.
     */
    @Override
    protected void A(f_2 toSet) {
        if (toSet instanceof com.dortarel.widget.glide471library.GlideRequestOptions) {
            super.A((GlideRequestOptions) toSet);
        } else {
            super.A(new GlideRequestOptions().a(toSet));
        }
    }

    @Override
    public <ResourceType> com.dortarel.widget.glide471library.GlideRequestBuilder<ResourceType> j(Class<ResourceType> resourceClass) {
        return new com.dortarel.widget.glide471library.GlideRequestBuilder<>(n, this, resourceClass, o);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Bitmap> k() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Bitmap>) super.k();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> l() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.l();
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<o1.c_2> m() {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<o1.c_2>) super.m();
    }


    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> s(Uri uri) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.s(uri);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> t(File file) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.t(file);
    }

    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> u(Integer resourceId) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.u(resourceId);
    }

    /**
     * The string is passed through unchanged as the model.
     */
    @Override
    public com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable> v(String string) {
        return (com.dortarel.widget.glide471library.GlideRequestBuilder<Drawable>) super.v(string);
    }
}
