/*
 * Opens a binder on the view that holds the add-file button and opens the add menu. It binds the
 * first menu entry whose view type is 1 and requires its label to be "OneDrive". The entry is then
 * clicked, and the test checks that it starts MXFileBrowserActivity hosting OneDriveFragment. That
 * activity is started as well and must already be finishing once its work has run. startApp and
 * stop bracket the test.
 */
package com.belrazo.binder.feature.files.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The files tab's add menu lists OneDrive (the app's cloud import entries); picking it opens the OneDrive
 * sign-in screen, which closes again, as Microsoft account sign-in is not available (stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveImportTest {

    @Test
    public void oneDriveEntryOpensItsSignInScreen() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ida", "clouds2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Drive").getData().getString("board_id");
        // The activity receives its binder as a ChannelVo filled from the user's binder record.
        // Parcels.wrap makes it fit in an intent extra.
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(UserBinderUtils.getUserBinder(binderId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class);
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        intent.putExtra("@BELRAZO_BINDER_TARGET_VIEW@", 1);
        BinderActivity binder = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        // The menu opens only after the activity's startup work has idled.
        binder.findViewById(R.id.btn_add_file).performClick();
        CoreTestSupport.idle();

        RecyclerView menu = (RecyclerView) binder.findViewById(R.id.add_file_recyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        int cloud = 0;
        // cloud ends at the first position of view type 1. If positions 0 to 2 hold other types,
        // cloud becomes 3.
        while (adapter.getItemViewType(cloud) != 1) {
            cloud++;
        }
        // The holder is created and bound by hand, so the entry's view exists without depending on
        // the list having been laid out.
        RecyclerView.ViewHolder entry = adapter.createViewHolder(menu, 1);
        adapter.bindViewHolder(entry, cloud);
        assertEquals("OneDrive", ((TextView) entry.itemView.findViewById(R.id.item_text)).getText().toString());
        entry.itemView.performClick();

        // The click's result is read from the binder activity's started intents.
        Intent next = shadowOf(binder).getNextStartedActivity();
        assertEquals(MXFileBrowserActivity.class.getName(), next.getComponent().getClassName());
        // EXTRA_FRAGMENT names the fragment class that the file browser is asked to host.
        assertEquals(OneDriveFragment.class.getName(), next.getStringExtra(NavigationUtils.EXTRA_FRAGMENT));
        MXFileBrowserActivity signIn = Robolectric.buildActivity(MXFileBrowserActivity.class, next).setup().get();
        CoreTestSupport.idle();
        // The sign-in screen closes itself while starting up. No user action is involved.
        assertTrue(signIn.isFinishing());
        CoreTestSupport.stop();
    }
}
