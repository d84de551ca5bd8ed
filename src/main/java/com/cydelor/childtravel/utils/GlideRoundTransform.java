/*
 * A Glide transformation that converts a dp radius to pixels once, at construction, and rounds
 * every bitmap's corners with CommonUtils.toRoundCorner.
 */
package com.cydelor.childtravel.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Rounds the corners of a loaded image by the given radius in dp. */
public class GlideRoundTransform extends BitmapTransformation {
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Density times dp, rounded; for example, 4 dp at density 2.75 gives 11 px.
        radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return CommonUtils.toRoundCorner(toTransform, radius);
    }

    @Override
    public String getId() {
        // The radius is part of the id, so bitmaps rounded with different radii are cached under
        // different keys.
        return getClass().getName() + radius;
    }
}
