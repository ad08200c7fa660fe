/*
 * Walks through the profile screen and its editor, both hosted in MXStackActivity. The profile
 * shows the signed-up name and email, and its right-hand button starts the editor, which the test
 * builds from the recorded intent. In the editor, the first name is changed and saved, then the
 * avatar flow runs: a popup menu choice starts a picker, a generated PNG is handed back as the
 * pick result, the crop activity that follows is run, and its result is fed back to the editor.
 * The session's current user is checked after the save and after the avatar step.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * On the screens: my profile shows the account, Edit opens the editor, Save stores the new name; the
 * editor's avatar, Choose Picture: the picked picture is cropped (CropImageActivity) and becomes the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Test
    public void profileShownThenEdited() throws Exception {
        CoreTestSupport.startApp();
        String email = CoreTestSupport.signUp("Pia", "quartz9zz");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, MyProfileFragment.class.getName());
        MXStackActivity profile = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        // The expected name shows the full name is the signed-up first name followed by "Test".
        assertEquals("Pia Test", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        profile.findViewById(R.id.btn_right_text).performClick();
        // The click only records the editor's intent; the editor is built from that intent on the
        // next line.
        Intent next = shadowOf(app).getNextStartedActivity();
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        CoreTestSupport.idle();
        EditText first = editor.findViewById(R.id.edt_first_name);
        assertEquals("Pia", first.getText().toString());
        first.setText("Piera");
        editor.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertEquals("Piera", AppSession.getInstance().getCurrentUser().getFirstName());

        // Granted before the avatar tap, so the storage permission is already held when the
        // picture choice runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.avatar_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the Choose
        // Picture item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.choose_picture));
        // The started request is kept so that its result can be delivered back through
        // receiveResult.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File picture = new File(CoreTestSupport.cacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400 by 300 picture is not square, so the crop screen has to frame a square part of
            // it.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back the file's URI as the picker result, as if the user had chosen this picture.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picked picture makes the editor start the crop request, which is taken
        // here.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A non-null match means the crop intent resolves to an activity the package manager
        // knows.
        assertNotNull(app.getPackageManager().resolveActivity(crop, 0));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // await is given a check that clicks Done and reports whether the crop screen is
        // finishing; the assertion needs that check to come back true.
        assertTrue(CoreTestSupport.await(() -> {
            done.performClick(); // taken once the crop screen has loaded the picture and framed its square
            return cropper.isFinishing();
        }));
        // Passes the cropper's own result code and intent back to the editor, completing the crop
        // round trip.
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        CoreTestSupport.idle();
        // The upload is judged only by the picture's file name ending.
        assertTrue(AppSession.getInstance().getCurrentUser().getPicture().endsWith("avatar_small.jpg"));
        CoreTestSupport.stop();
    }
}
