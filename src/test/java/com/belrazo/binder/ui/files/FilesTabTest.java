package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import app.config.sdk.protocol.Request;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F1: the binder screen opened on its Files tab lists the binder's files from the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilesTabTest {

    @Test
    public void binderScreenShowsItsFiles() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tom", "files2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Project").getData().getString("board_id");
        for (String name : new String[]{"notes.txt", "plan.pdf"}) {
            Request req = new Request("CREATE_FILE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderId);
            req.addParam("name", name);
            SdkProvider.getSdk().requestAsync(req, (response, tag) -> { });
        }
        CoreTestSupport.idle();

        UserBoard binder = UserBinderUtils.getUserBinder(binderId);
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class);
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        intent.putExtra("@BELRAZO_BINDER_TARGET_VIEW@", 1);
        BinderActivity activity = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        CoreTestSupport.stop();
    }
}
