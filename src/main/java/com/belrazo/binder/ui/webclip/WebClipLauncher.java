package com.belrazo.binder.ui.webclip;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TaskVo;

import org.parceler.Parcels;

/**
 * Opens the web clip screen: a web address the user gives goes into the binder (or its folder) as a link file.
 */
public final class WebClipLauncher {

    private WebClipLauncher() {
    }

    public static void open(UserBoard binder, Folder folder) {
        Bundle args = new Bundle();
        args.putString(WebClipFragment.ARG_BINDER_ID, binder.getBoardId());
        if (folder != null) {
            TaskVo folderVo = new TaskVo();
            folderVo.applyEntity(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVo));
        }
        NavigationUtils.startFragment(BinderSdkManager.getAppContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), WebClipFragment.class, args);
    }
}
