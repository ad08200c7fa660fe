/*
 * Shows the preset covers as a three-column grid of images. A tap copies the chosen raw resource
 * to a PNG file in the app cache and reports it straight to the target fragment through its
 * onActivityResult, without closing this fragment. Nothing is reported when the copy fails or when
 * no target fragment is set.
 */
package com.belrazo.binder.ui.timeline.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a binder cover from the preset covers. The pick goes back to the target fragment as
 * RESULT_OK with the cover's file as the data URI and its name under "binder_cover_image".
 */
public class ChooseCoverFragment extends Fragment {
    private static final String TAG = "ChooseCoverFragment";
    /**
     * Raw resource ids of the covers; the grid position indexes this array directly, so the
     * adapter must list them in this same order.
     */
    private static final int[] COVERS = {R.raw.binder_cover_group1};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        // Layout resource 0 is never inflated because getView is overridden; each item is a
        // cover's raw resource id.
        grid.setAdapter(new ArrayAdapter<Integer>(getContext(), 0) {
            {
                for (int cover : COVERS) {
                    add(cover);
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid hands one back, and otherwise makes a
                // new one.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                view.setImageResource(getItem(position));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(COVERS[position]);
            }
        });
        return grid;
    }

    private void pick(int cover) {
        String name = getResources().getResourceEntryName(cover);
        // Named after the resource's entry name, so picking the same cover again overwrites the
        // same cache file.
        File file = new File(getContext().getCacheDir(), name + ".png");
        try (InputStream in = getResources().openRawResource(cover); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "pick: cannot copy the cover", e);
            // Returns before the target is told anything, so a failed copy gives it no result at
            // all.
            return;
        }
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            data.putExtra("binder_cover_image", name);
            // Called directly rather than through the activity, so it runs at once on this thread
            // with the target's own request code.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
