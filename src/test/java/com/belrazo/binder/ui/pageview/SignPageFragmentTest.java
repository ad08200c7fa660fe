package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.squareup.otto.Subscribe;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F7 (a page of the file to sign): the sign-page grid shows the file's pages; a tapped page goes out as event 169 and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignPageFragmentTest {

    private final List<BusEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Test
    public void tappedPageIsPicked() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Zoe", "sign2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Deals").getData().getString("board_id");
        final String[] fileId = new String[1];
        Request req = new Request("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addParam("name", "contract.pdf");
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> fileId[0] = response.getData().getString("file_id"));
        CoreTestSupport.idle();

        SignatureVo vo = new SignatureVo();
        vo.setObjectId(binderId);
        vo.setId(fileId[0]);
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, SignPageFragment.class.getName());
        intent.putExtra(NavigationUtils.EXTRA_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_pages);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        EventBusHolder.getBus().register(this);
        grid.getChildAt(0).performClick();
        EventBusHolder.getBus().unregister(this);

        assertEquals(1, events.size());
        assertEquals(169, events.get(0).getCode());
        assertEquals(binderId, ((BinderPage) events.get(0).getPayload()).getObjectId());
        assertTrue(activity.isFinishing());
        CoreTestSupport.stop();
    }
}
