package com.belrazo.binder.ui.conversation.settings.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.timeline.TimelinePresenter;
import com.belrazo.binder.ui.timeline.TimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** B4: a binder's notification level chosen in its settings is stored for the user and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationLevelPresenterImplTest {

    @Test
    public void levelIsStoredAndShown() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Nia", "levels26");
        CoreTestSupport.send("CREATE_BOARD", "name", "Book club");

        final List<UserBoard> boards = new ArrayList<>();
        TimelineView timeline = (TimelineView) Proxy.newProxyInstance(TimelineView.class.getClassLoader(),
                new Class[]{TimelineView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setListItems")) {
                        boards.clear();
                        boards.addAll((List<UserBoard>) args[0]);
                    }
                    return null;
                });
        TimelinePresenter list = new TimelinePresenter(null);
        list.initialize(null);
        list.attachView(timeline);
        CoreTestSupport.idle();
        UserBoard club = boards.get(0);

        final List<String> shown = new ArrayList<>();
        NotificationLevelView view = (NotificationLevelView) Proxy.newProxyInstance(NotificationLevelView.class.getClassLoader(),
                new Class[]{NotificationLevelView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showNotificationLevel")) {
                        shown.add(String.valueOf(args[0]));
                    }
                    return null;
                });
        NotificationLevelPresenterImpl presenter = new NotificationLevelPresenterImpl();
        presenter.initialize(club);
        presenter.attachView(view);
        presenter.updateNotificationLevel(20);
        CoreTestSupport.idle();
        assertEquals(20, club.getPushNotificationLevel());

        presenter.detachView();
        presenter.attachView(view);
        assertEquals("20", shown.get(shown.size() - 1));
        presenter.cleanup();
        list.cleanup();
        CoreTestSupport.stop();
    }
}
