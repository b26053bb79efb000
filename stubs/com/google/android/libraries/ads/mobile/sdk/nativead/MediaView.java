/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** The stand-in's ads carry no media: the view stays blank. */
public final class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
