/*
 * Image view that decodes file URIs into downsampled bitmaps and owns the bitmap it shows,
 * recycling it when another image replaces it. A null URI, a null bitmap or an out-of-memory error
 * falls back to the default image resource.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.belrazo.binder.image.BitmapSampler;
import com.belrazo.binder.ui.widget.RoundedImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoxIconView extends RoundedImageView {
    private static Logger logger = LoggerFactory.getLogger(MoxIconView.class);

    private Bitmap currentBitmap;
    private int defaultImage;

    public void setDefaultImage(int id) {
        defaultImage = id;
    }

    public MoxIconView(Context context) {
        super(context);
    }

    public MoxIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoxIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Every URI set this way is decoded for a 100x100 target.
        loadImage(uri, 100, 100);
    }

    public void loadImage(Uri uri, int width, int height) {
        if (uri == null) {
            setImageBitmap(null);
        } else {
            // The URI's path is treated as a file path.
            String path = uri.getPath();
            try {
                Bitmap bitmap = BitmapSampler.decodeSampledFile(path, width, height);
                setImageBitmap(bitmap);
            } catch (OutOfMemoryError oom) {
                logger.error("setImageURIWithTarget()", oom);
                setImageBitmap(null);
            }
        }
    }

    /**
     * Any bitmap passed here is recycled when the next image is set. Callers must therefore not
     * reuse a bitmap after handing it over, including passing the one currently shown.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (bm != null) {
            super.setImageBitmap(bm);
            currentBitmap = bm;
        } else {
            super.setImageResource(defaultImage);
            super.setBackgroundDrawable(null);
        }
    }
}
