/*
 * Wraps Glide so images can be loaded through one RequestManager created in init. init must be
 * called before any other method, since every load goes through requestManager and the transforms
 * also use the stored context. The display variants differ only in their placeholder and error
 * images, their disk caching, circle or rounded-corner transforms, and cache signatures read from
 * SharedManager. refreshHead writes a new "glide-signature" value, which changes the cache key
 * used by displaySign so the next load fetches the image again. down fetches the original file
 * synchronously and copies it to a fixed temp file.
 */
package com.norlario.cherongyi.ext.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.norlario.cherongyi.R;
import com.norlario.cherongyi.entity.CallBack;
import com.norlario.cherongyi.entity.SharedManager;
import com.norlario.cherongyi.ext.net.FileCallback;
import com.norlario.cherongyi.util.FileUtil;

import java.io.File;

public class MyGlide {

    private static Context context;
    /**
     * Bound to the context given to init; null until then.
     */
    private static RequestManager requestManager;

    /**
     * Prefix for loading files from the app's assets folder through Glide.
     */
    public static final String ASSETS = "file:///android_asset/";


    public static void init(Context context) {
        MyGlide.context = context;
        requestManager = Glide.with(context);
    }

    /**
     * get() blocks until the download ends, so call this off the main thread. A failure reaches
     * the callback's error() on this thread.
     */
    public static void down(String url, FileCallback callback) {
        try {
            // SIZE_ORIGINAL in both dimensions fetches the source file itself, not a resized copy.
            File file = requestManager.load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            String localCopy = file.getAbsolutePath();
            // Destination name is always the same, so each call targets one shared temp file.
            FileUtil.copyFile(localCopy, FileUtil.basePath + "glide_temp.jpg", callback);
        } catch (Exception e) {
            callback.error();
        }
    }

    public static void display(ImageView imageView, String url, int resId) {
        requestManager
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }

    /**
     * logic() runs only when the load succeeds, and before the drawable is set; this variant shows
     * no placeholder or error image.
     */
    public static void display(ImageView imageView, String url, CallBack callBack) {
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        callBack.logic();
                        imageView.setImageDrawable(resource);
                    }
                });

    }

    /**
     * Cache key includes the stored "glide-signature"; after refreshHead changes it, the same url
     * misses the cache and is fetched again.
     */
    public static void displaySign(ImageView imageView, String url, int resId) {
        requestManager
                .load(url)
                .signature(new StringSignature(SharedManager.getString("glide-signature")))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }

    public static void display(ImageView imageView, String url) {
        requestManager
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.default_img)
                .dontAnimate()
                .into(imageView);

    }

    /**
     * No disk cache strategy is set, so Glide's default caching applies, and no error image is
     * given.
     */
    public static void displayFile(ImageView imageView, String url) {
        requestManager
                .load(url)
                .dontAnimate()
                .into(imageView);

    }

    public static void displayAlpha(ImageView imageView, String url) {
        display(imageView, url, R.drawable.alpha);
    }

    /**
     * radius is passed unchanged to GlideCornerTransform; resId is used as both the placeholder
     * and the error image.
     */
    public static void displayCorner(ImageView imageView, String url, int resId, int radius) {
        requestManager
                .load(url)
                .transform(new GlideCornerTransform(context, radius))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }

    public static void displayCorner(ImageView imageView, String url, int radius) {
        requestManager
                .load(url)
                .transform(new GlideCornerTransform(context, radius))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.default_img)
                .error(R.mipmap.default_img)
                .into(imageView);
    }


    /**
     * Signature comes from the "signature" key, which refreshHead does not write, so refreshHead
     * leaves this cache key unchanged.
     */
    public static void displayCircle(ImageView imageView, String url, int resId) {
        requestManager
                .load(url)
                .signature(new StringSignature(SharedManager.getString("signature")))
                .transform(new GlideCircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }



    public static void displayCircle(ImageView imageView, String url) {
        requestManager
                .load(url)
                .signature(new StringSignature(SharedManager.getString("signature")))
                .transform(new GlideCircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.headimg_line_gray)
                .error(R.mipmap.headimg_line_gray)
                .into(imageView);
    }


    /**
     * asGif decodes the url as an animated GIF rather than as a still image.
     */
    public static void displayGif(ImageView imageView, String url) {
        requestManager
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.default_img)
                .error(R.mipmap.default_img)
                .into(imageView);
    }

    public static void displayMovieOne(ImageView iv, String path) {
        // path is wrapped as a file Uri so Glide treats it as a local file.
        requestManager.load(Uri.fromFile(new File(path))).into(iv);
    }

    public static void displayHead(ImageView imageView, String url) {
        requestManager
                .load(url)
                .transform(new GlideCircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.alpha)
                .error(R.drawable.alpha)
                .into(imageView);
    }

    /**
     * Current time in milliseconds gives a new value on each call, so the next displaySign load
     * reloads the image.
     */
    public static void refreshHead() {
        SharedManager.putString("glide-signature", String.valueOf(System.currentTimeMillis()));
    }
}
