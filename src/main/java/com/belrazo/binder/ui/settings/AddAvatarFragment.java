/*
 * Lets the user pick an avatar from the camera or the gallery, crops it, and sends small, medium
 * and large versions to the user's profile through the presenter. A button click first requests a
 * permission, then launches the camera (request code 3) or the picker (request code 2).
 * onActivityResult sends either result to the crop step, and the crop result is decoded and passed
 * to handleBitmap. The presenter updates the profile picture and calls showAvatar with the large
 * version. That sets avatarSet, so the next action-bar configure shows Done rather than Skip.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.ImageLauncher;
import com.belrazo.binder.ui.util.ImagePicker;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;
import icepick.Icepick;

import java.io.File;
import java.io.IOException;

public class AddAvatarFragment extends BaseFragment3<AddAvatarPresenter> implements AddAvatarView,
        View.OnClickListener, ActionBarProvider {
    private static final String TAG = AddAvatarFragment.class.getSimpleName();

    private MXAvatarImageView avatarView;
    /**
     * Selects the action bar's right label, Skip or Done. Only showAvatar sets it, and only after
     * a non-empty path reaches an existing avatar view.
     */
    private boolean avatarSet = false;

    /**
     * Requests the permission under code 20151. Once it is granted, the image picker opens with
     * request code 2, which onActivityResult sends to cropping by URI. If the fragment has no
     * activity, nothing happens.
     */
    private void pickPhotoFromGallery() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermissionByCode(activity,
                    20151,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int id) {
                            ImagePicker.pickImage(AddAvatarFragment.this, 2);
                        }
                    });
        }
    }

    /**
     * Requests the permission under code 20170, then takes a photo with request code 3.
     * onActivityResult expects that photo as taken_picture.jpg in the SDK data folder.
     */
    private void takePhotoFromCamera() {
        Log.d(TAG, "clickOnTakePhoto()");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermissionByCode(activity,
                    20170,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int id) {
                            ImageLauncher.takePhoto(AddAvatarFragment.this, 3);
                        }
                    });
        }
    }

    /**
     * Builds all three avatar strings from one cropped bitmap and hands them to the presenter. The
     * bitmap is recycled only after all three conversions, since each one reads from it. A null
     * bitmap is logged and dropped without reaching the presenter.
     */
    private void handleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        String small = BitmapUtils.toSmallImage(bitmap);
        String medium = BitmapUtils.toMediumImage(bitmap);
        String large = BitmapUtils.toLargeImage(bitmap);
        if (presenter != null)
            presenter.updateUserAvatar(small, medium, large);
        ViewInjector.recycle(bitmap);
    }

    public void finishActivity() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasMenu) {
        // The label follows avatarSet at the moment configure runs: Skip before an avatar has been
        // shown, Done after.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.add_avatar);
                bar.hideLeftButton();
                if (avatarSet) {
                    bar.setRightButtonText(R.string.Done);
                } else {
                    bar.setRightButtonText(R.string.Skip);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // The camera result is read from this fixed file in the data folder rather than
                // from the intent. If the file is missing, the flow stops without cropping.
                File f = new File(BinderSdkManager.getDataFolderPath(), "taken_picture.jpg");
                if (f.exists()) {
                    ImageLauncher.cropImageFile(getActivity(), this, f.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                // A gallery result carries the chosen image's URI in the intent data, and that URI
                // is handed to the crop step.
                ImageLauncher.cropImageUri(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d(TAG, "crop completed");
                try {
                    // Crop.getOutput(data) gives the URI of the cropped image, which the content
                    // resolver decodes into a full bitmap.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                            .getContentResolver(), Crop.getOutput(data));
                    handleBitmap(bitmap);
                } catch (IOException e) {
                    Log.e(TAG, "Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_btn) {
            takePhotoFromCamera();
        } else if (id == R.id.choose_picture_btn) {
            pickPhotoFromGallery();
        } else if (id == R.id.btn_right_text) {
            // The plan screen starts only when the enable_plan_information flag is on. The
            // activity finishes in both cases.
            if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_plan_information)) {
                startActivity(new Intent(getActivity(), YourPlanActivity.class));
            }
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The presenter is built and initialized here, before onViewCreated attaches the view.
        // This puts the session interactor in place before a crop result can reach
        // updateUserAvatar, which throws without it.
        presenter = new AddAvatarPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_avatar, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        // A placeholder avatar is shown until showAvatar replaces it.
        avatarView.setAvatarPictureResource(R.drawable.meet_attendees_avatar);
        view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.choose_picture_btn).setOnClickListener(this);

        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void showAvatar(String path) {
        // A null or empty path leaves both the placeholder and avatarSet unchanged.
        if (!TextUtils.isEmpty(path)) {
            if (avatarView != null) {
                avatarView.setAvatar(path, null);
                avatarSet = true;
            }
        }
    }
}
