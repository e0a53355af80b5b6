/*
 * A FrameLayout holding an ImageView for a splash image, plus a click-listener interface; setImage
 * puts the given bitmap into splashImage, which must be assigned before it is called.
 */
package com.cyvatix.mergeSdk.merge;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplashView extends FrameLayout {
    ImageView splashImage;

    private void setOnSplashImageClickListener(@Nullable SplashImageClickListener splashImageClickListener) {
    }

    private void setImage(Bitmap imageResBitmap) {
        splashImage.setImageBitmap(imageResBitmap);
    }

    private void setDuration(Integer duration) {
    }

    protected SplashView() {
        super(null);
    }

    public interface SplashImageClickListener {
    }

}
