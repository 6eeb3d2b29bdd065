package com.appyet.context;

import android.net.Uri;

public class ImageHelper {

    /* The same image over https for an http link, null for any other link */
    public Uri getAlternateUri(Uri uri) {
        if ("http".equals(uri.getScheme())) {
            return uri.buildUpon().scheme("https").build();
        }
        return null;
    }
}
