/*
 * Edits the signed-in user's profile. It fills the name, email, phone, position and organization
 * fields from a UserProfileContract presenter, lets the user change the avatar, and sends the
 * edited values back through the same presenter. The presenter is created in onCreate, attached in
 * onViewCreated once every view is bound, and detached in onDestroy. An avatar change runs as a
 * chain through onActivityResult: permission, then camera or gallery, then crop, then the cropped
 * bitmap is encoded at three sizes for the presenter. The first name decides whether Done is
 * enabled.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ImageLauncher;
import com.belrazo.binder.ui.util.ImagePicker;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.FileInfoVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class ProfileEditorFragment extends BaseFragment2 implements UserProfileView, TextView.OnEditorActionListener, ActionBarProvider, View.OnClickListener {
    private static final String TAG = ProfileEditorFragment.class.getSimpleName();

    /**
     * Set by the action bar config; the first-name watcher uses it to enable or disable Done and
     * skips the update while it is still null.
     */
    private ActionBarView actionBar;
    /**
     * Created and initialized in onCreate, attached in onViewCreated and detached in onDestroy;
     * the null checks guard calls made outside that span.
     */
    private UserProfileContract presenter;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText workPhoneEdit;
    private EditText extPhoneEdit;
    /**
     * Rows for the work phone and extension, shown only when the user has a value and hidden
     * otherwise.
     */
    private View workPhoneRow;
    private View extPhoneRow;
    private MXAvatarImageView avatarView;
    private View avatarLayout;
    private EditText positionEdit;
    private EditText orgEdit;

    /**
     * Dispatches the three change_avatar menu items to take, pick or delete a photo; ids outside
     * those three are ignored.
     */
    private void showAvatarMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this.getContext(), anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.take_photo) {
                    takePhoto();
                } else if (itemId == R.id.choose_picture) {
                    pickPhoto();
                } else if (itemId == R.id.delete_photo) {
                    deletePhoto();
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.change_avatar);
        popupMenu.show();
    }

    private void deletePhoto() {
        Log.d(TAG, "clickOnDeletePhoto()");

        presenter.removeUserAvatar();
    }

    /**
     * Asks the permission helper for request code 20151. Once it is granted, the gallery picker
     * opens with request code 2, and its result comes back in onActivityResult. With no attached
     * activity nothing happens.
     */
    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // 20151: storage permission request code
            mPermissionHelper.requestPermissionByCode(activity, 20151, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    ImagePicker.pickImage(ProfileEditorFragment.this, 2);
                }
            });
        }
    }

    /**
     * Hides the keyboard, then copies the fields into a FileInfoVo: first name into userId, last
     * name into name, trimmed phone into url, email into thumbUrl and position into size. Only the
     * phone is trimmed. The work phone, extension and organization fields are not copied.
     */
    private void saveProfile() {
        KeyboardUtils.hideKeyboard(getActivity(), this.getView());
        FileInfoVo user = new FileInfoVo();
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        user.setUserId(firstName);
        user.setName(lastName);
        user.setUrl(phoneEdit.getText().toString().trim());
        user.setThumbUrl(emailEdit.getText().toString());
        user.setSize(positionEdit.getText().toString());
        if (presenter != null) {
            presenter.saveProfile(user);
        }
    }

    /**
     * Asks the permission helper for request code 20170. Once it is granted, the camera opens with
     * request code 3, and onActivityResult then looks for the photo as taken_picture.jpg in the
     * SDK data folder.
     */
    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // 20170: camera permission request code
            mPermissionHelper.requestPermissionByCode(activity, 20170, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    ImageLauncher.takePhoto(ProfileEditorFragment.this, 3);
                }
            });
        }
    }

    /**
     * A null bitmap means the crop output could not be decoded; it is logged and the avatar stays
     * as it is.
     */
    private void handleCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        // The three encodings are computed large first but passed small, medium, large. The bitmap
        // is recycled only after all three are done, so it must not be used after this method.
        String base64Large = BitmapUtils.toLargeImage(bitmap);
        String base64Medium = BitmapUtils.toMediumImage(bitmap);
        String base64Small = BitmapUtils.toSmallImage(bitmap);
        if (presenter != null) {
            presenter.updateUserAvatar(base64Small, base64Medium, base64Large);
        }
        ViewInjector.recycle(bitmap);
    }

    /**
     * Ignores a null user. Otherwise shows the picture4x path with the display name built from the
     * first and last name.
     */
    @Override
    public void showUserAvatar(UserInfo user) {
        if (user != null) {
            String path = user.getPicture4x();
            if (avatarView != null) {
                avatarView.setAvatar(path, DisplayNames.getDisplayName(user.getFirstName(), user.getLastName()));
            }
        }
    }

    @Override
    public void showUserInfo(UserInfo user) {
        // The user must be non-null; it is dereferenced at once.
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (avatarView != null) {
            // The avatar arrives through the listener. A string change passes the new path in s1,
            // and an int change clears the path so the view gets only the display name. The names
            // are captured here, before any callback runs.
            user.requestAvatar(new BaseEntity.PropertyListener() {
                @Override
                public void onStringChanged(String s, String s1) {
                    avatarView.setAvatar(s1, DisplayNames.getDisplayName(firstName, lastName));
                }

                @Override
                public void onIntChanged(String s, int i, String s1) {
                    avatarView.setAvatar(null, DisplayNames.getDisplayName(firstName, lastName));
                }

                @Override
                public void onLongChanged(String s, long l, long l1) {

                }
            });
        }
        emailEdit.setText(user.getEmail());
        String phone = user.getPhoneNumber();
        // Phone, position and organization overwrite their fields only when non-empty; an empty
        // value leaves whatever text is already there.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        // Work and extension numbers are shown read-only: the row appears and its field is
        // disabled only when a number exists.
        if (!TextUtils.isEmpty((user.getWorkPhoneNumber()))) {
            workPhoneRow.setVisibility(View.VISIBLE);
            workPhoneEdit.setEnabled(false);
            workPhoneEdit.setText(user.getWorkPhoneNumber());
        } else
            workPhoneRow.setVisibility(View.GONE);
        if (!TextUtils.isEmpty((user.getExtPhoneNumber()))) {
            extPhoneRow.setVisibility(View.VISIBLE);
            extPhoneEdit.setEnabled(false);
            extPhoneEdit.setText(user.getExtPhoneNumber());
        } else
            extPhoneRow.setVisibility(View.GONE);

        String positionName = user.getPositionName();
        if (!TextUtils.isEmpty(positionName)) {
            positionEdit.setText(positionName);
        }

        // The organization name comes from the session, not from the user object.
        String orgName = AppSession.getInstance().getOrgName();
        if (!TextUtils.isEmpty(orgName)) {
            orgEdit.setText(orgName);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                ProfileEditorFragment.this.actionBar = actionBar;
                actionBar.setTitle(R.string.Edit_Profile);
                actionBar.setLeftButtonText(R.string.Close);
                // Done starts with its text set here; after that its enabled state follows the
                // first-name watcher.
                actionBar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Cancelled or failed results are ignored. The steps chain by request code: 3 crops the
        // file the camera wrote, and does nothing if that file is missing; 2 crops the picked
        // content URI, which needs a non-null data intent; Crop.REQUEST_CROP decodes the cropped
        // image and hands it on.
        if (resultCode == Activity.RESULT_OK) {
            // 3: photo taken with the camera, 2: picture chosen from the gallery
            if (requestCode == 3) {
                File file = new File(BinderSdkManager.getDataFolderPath(), "taken_picture.jpg");
                if (file.exists()) {
                    ImageLauncher.cropImageFile(getActivity(), this, file.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                ImageLauncher.cropImageUri(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d(TAG, "crop completed");
                try {
                    handleCroppedBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data)));
                } catch (IOException e) {
                    Log.e(TAG, "Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Close goes back without saving; Done saves; tapping the avatar area opens the avatar
        // menu anchored on the image.
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (id == R.id.btn_right_text) {
            saveProfile();
        } else if (id == R.id.avatar_layout) {
            showAvatarMenu(avatarView);
        }
    }

    @Override
    public void onClose() {
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserProfilePresenter();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        return mRootView;
    }

    /**
     * Detaches before the base class tears down, so the presenter drops its reference to this view
     * first.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Registered only on the phone field, so the keyboard's done action there saves like Done.
     * Other actions return false and keep their default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveProfile();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rechecked on every resume, so the email field's editability follows the presenter's current
     * answer. The check is skipped before the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null && emailEdit != null) {
            if (presenter.canEditProfile()) {
                emailEdit.setEnabled(true);
            } else {
                emailEdit.setEnabled(false);
            }
        }
    }

    /**
     * Every field is bound before attachView, so view callbacks from the presenter find them set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.iv_avatar);
        avatarLayout = view.findViewById(R.id.avatar_layout);
        avatarLayout.setOnClickListener(this);

        firstNameEdit = view.findViewById(R.id.edt_first_name);
        // Done is disabled while the first name is empty and enabled as soon as it has a
        // character. For example, clearing the field greys out Done, and typing "A" enables it
        // again.
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        actionBar.setRightButtonTextEnable(false);
                    } else {
                        actionBar.setRightButtonTextEnable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lastNameEdit = view.findViewById(R.id.edt_last_name);
        emailEdit = view.findViewById(R.id.edit_profile_email);

        phoneEdit = view.findViewById(R.id.edit_profile_phone);
        phoneEdit.setOnEditorActionListener(this);

        workPhoneRow = view.findViewById(R.id.row_work_phone);
        workPhoneEdit = view.findViewById(R.id.edit_profile_work_phone);

        extPhoneRow = view.findViewById(R.id.row_ext_phone);
        extPhoneEdit = view.findViewById(R.id.edit_profile_ext_phone);

        positionEdit = view.findViewById(R.id.edt_position_name);
        orgEdit = view.findViewById(R.id.edt_org_name);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }
}
