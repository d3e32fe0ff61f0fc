package com.valdatix.camera.imageloader;

import android.content.Context;

/**
 * Image loader of the installed-detector list. The list loads its pictures through Picasso, so
 * the adapter only creates one, with the application context.
 */
public class ImageLoader {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

}
