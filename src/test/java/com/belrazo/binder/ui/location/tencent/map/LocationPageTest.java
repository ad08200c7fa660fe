package com.belrazo.binder.ui.location.tencent.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.pageview.PageViewFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The binder's add-content panel ("+" in its chat) entry "Location" opens the picker on the app's China map service; the place the map is
 * moved to is sent into the binder as a location file; the chat's row opens its page on the map, with a pin at that place
 * and the place's name and address.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPageTest {

    @Test
    public void aPlacePickedOnTheMapIsSentAndShownOnItsPage() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Lin", "maps2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Trip").getData().getString("board_id");
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(UserBinderUtils.getUserBinder(binderId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class);
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        BinderActivity binder = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the chat's "+" opens the add-content panel; its Location entry opens the picker
        binder.findViewById(R.id.iv_addbutton).performClick();
        RecyclerView entries = binder.findViewById(R.id.add_file_recyclerView);
        assertTrue(entries.isShown());
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(entry, i);
            if (((TextView) entry.itemView.findViewById(R.id.item_text)).getText().toString().equals("Location")) {
                entry.itemView.performClick();
            }
        }
        Intent pick = shadowOf(binder).getNextStartedActivityForResult().intent;

        MXStackActivity picker = Robolectric.buildActivity(MXStackActivity.class, pick).setup().get();
        CoreTestSupport.idle();
        ((MapView) picker.findViewById(R.id.mx_qq_map)).getMap().animateTo(new LatLng(31.23, 121.47));
        CoreTestSupport.idle();
        picker.findViewById(R.id.btn_location_send).performClick();
        assertTrue(picker.isFinishing());
        // the place as a place service names it (the search stand-in knows none)
        Intent place = shadowOf(picker).getResultIntent().putExtra(ActivityResultHelper.EXTRA_LOCATION_NAME, "People's Square")
                .putExtra(ActivityResultHelper.EXTRA_LOCATION_ADDRESS, "120 Renmin Ave, Shanghai");
        shadowOf(binder).receiveResult(pick, Activity.RESULT_OK, place);
        CoreTestSupport.idle();

        // the chat's location row, Open: the page pins the place and shows its name and address; Back closes it
        CoreTestSupport.tap(binder, "Open");
        MXStackActivity page = CoreTestSupport.follow(MXStackActivity.class);
        MapView map = (MapView) ((LocationPageContainerImpl) ((PageViewFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.layout_stack)).getPageView()).getChildAt(0);
        LatLng pin = map.getMap().getMarkers().get(0).getPosition();
        assertEquals(31.23, pin.getLatitude(), 1e-6);
        assertEquals(121.47, pin.getLongitude(), 1e-6);
        assertEquals("[People's Square\n120 Renmin Ave, Shanghai]", CoreTestSupport.texts(map).toString());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        CoreTestSupport.stop();
    }
}
