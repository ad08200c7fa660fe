/*
 * Attaches MyProfilePresenterImpl and UserProfilePresenter to recording views for the same
 * signed-up user. The editor then saves a profile form, sets an avatar from three paths, and
 * removes it. shown is cleared after both views are attached, so the later checks see only
 * callbacks that follow the save and avatar steps, including the profile presenter reporting the
 * user again.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.FileInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My profile shows the user; the editor saves names, phone, email and job title, uploads and removes the avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserProfilePresenterTest {

    private final List<String> shown = new ArrayList<>();

    @Test
    public void editProfileAndAvatar() {
        CoreTestSupport.start();
        String email = CoreTestSupport.signUp("Hal", "pebble6t");
        MyProfilePresenterImpl profile = new MyProfilePresenterImpl();
        profile.initialize(null);
        profile.attachView(new MyProfileView() {
            @Override public void showUser(OrgUser user) { shown.add(user.getEmail()); }
            @Override public void showUnits(String units) { }
            @Override public void showOrganization(UserInfo orgInfo) { }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });

        UserProfilePresenter editor = new UserProfilePresenter();
        editor.initialize(null);
        editor.attachView(new UserProfileView() {
            @Override public void showUserAvatar(UserInfo userInfo) { shown.add("avatar " + userInfo.getPicture()); }
            @Override public void showUserInfo(UserInfo userInfo) { }
            @Override public void onClose() { shown.add("closed"); }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { shown.add(error); }
        });
        // Clears the entries from attaching, so shown.get(0) below refers to the first callback
        // after the save.
        shown.clear();
        // The form reuses FileInfoVo fields: per the assertions, userId and name become first and
        // last name ("Hal" with "Moss" gives "Hal Moss"), url becomes the phone and size the job
        // title; thumbUrl carries the email.
        FileInfoVo form = new FileInfoVo();
        form.setUserId("Hal");
        form.setName("Moss");
        form.setUrl("+1 555 0100");
        form.setThumbUrl(email);
        form.setSize("Surveyor");
        editor.saveProfile(form);
        CoreTestSupport.idle();
        // Read once here, and used again after the avatar steps.
        OrgUser me = AppSession.getInstance().getCurrentUser();
        assertEquals("Hal Moss", me.getName());
        assertEquals("+1 555 0100", me.getPhoneNumber());
        assertEquals("Surveyor", me.getJobTitle());

        String dir = CoreTestSupport.cacheDir().getPath();
        // Three paths are passed, and the assertion below expects the first one to become the
        // picture.
        editor.updateUserAvatar(dir + "/a.jpg", dir + "/a2.jpg", dir + "/a4.jpg");
        CoreTestSupport.idle();
        // me was fetched before the upload, so this passes only if the session updated that same
        // object.
        assertEquals(dir + "/a.jpg", me.getPicture());
        editor.removeUserAvatar();
        CoreTestSupport.idle();
        // After removal the picture is an empty string, not null.
        assertEquals("", me.getPicture());
        // The save's onClose is the first callback after the clear.
        assertEquals("closed", shown.get(0));
        // "avatar " with nothing after it is recorded when the avatar is shown with an empty
        // picture.
        assertTrue(shown.contains("avatar "));
        // The profile view reports the email again after the clear, so its presenter reacted to
        // the update.
        assertTrue(shown.contains(email));
        profile.detachView();
        CoreTestSupport.stop();
    }
}
