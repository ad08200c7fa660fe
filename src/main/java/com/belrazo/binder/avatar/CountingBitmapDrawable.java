/*
 * A bitmap drawable that counts cache references and recycles its bitmap once no active or cache
 * references remain. Recycling needs the drawable to have been marked in use at least once, and a
 * bitmap that is still present and not yet recycled.
 */
package com.belrazo.binder.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belrazo.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable {
    private static final String TAG = CountingBitmapDrawable.class.getSimpleName();

    private int activeRefs;
    private int cacheRefs;
    private boolean hasBeenUsed;
    private synchronized boolean isBitmapUsable()
    {
        Bitmap bitmap = this.getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setInUse(boolean inUse)
    {
        synchronized(this) {
            if(inUse) {
                ++this.cacheRefs;
                // Setting this flag means a drawable only released, never acquired, is not
                // recycled.
                this.hasBeenUsed = true;
            } else {
                --this.cacheRefs;
            }
        }

        // Runs after the lock block ends; recycleIfUnused takes the same lock again itself.
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused()
    {
        if(this.activeRefs <= 0 && this.cacheRefs <= 0 && this.hasBeenUsed && this.isBitmapUsable()) {
            Log.d(TAG, "CountingBitmapDrawable", "No longer being used or cached so recycling. " + this.toString());
            this.getBitmap().recycle();
        }
    }
}
