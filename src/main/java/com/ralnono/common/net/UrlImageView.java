/*
 * Shows an image fetched by URL through an ImageLoader, with init required before startLoad since
 * both activity and loader are used there. The volatile url field records the latest request so
 * callbacks for older URLs are dropped, and each bitmap change is pushed to the view on the UI
 * thread.
 */
package com.ralnono.common.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view displaying a bitmap loaded from a URL.
 */
class UrlImageView extends ImageView implements ImageCallback {

    private Activity activity;
    private Bitmap bitmap;
    private volatile String url;
    private ImageLoader loader;

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context) {
        super(context);
    }

    public void init(Activity activity, ImageLoader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public void loadUrl(String url){

        startLoad(url, false);
    }

    public void startLoad(String url, boolean forceUpdate){
        // The view is cleared before the new URL is recorded; a null URL just leaves it blank.
        bitmap = null;
        activity.runOnUiThread(new ImageUpdater());

        this.url = url;
        if(url == null){
            return;
        }

        loader.load(url, this, forceUpdate);
    }

    @Override
    public void onImageLoaded(String url, Bitmap bm) {
        // Ignores results whose URL no longer matches the latest request.
        if(url.equals(this.url)) {
            bitmap = bm;
            activity.runOnUiThread(new ImageUpdater());
        }
    }

    @Override
    public void onImageFailed(String url) {

    }

    private class ImageUpdater implements Runnable{
        @Override
        public void run() {
            UrlImageView.this.setImageBitmap(bitmap);
        }
    }
}
