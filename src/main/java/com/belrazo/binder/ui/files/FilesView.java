package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * The files tab as its presenter sees it.
 */
public interface FilesView extends BaseView {

    void onCurrentFolderChanged(Folder folder);

    void onFolderSelected(Folder folder);

    void onFilesLoaded(List<Folder> folders, List<Document2> files, boolean isFirstPage, boolean hasMore, long revision);

    void onFoldersAdded(List<Folder> folders);

    void onFoldersChanged(List<Folder> folders);

    void onFoldersRemoved(List<Folder> folders);

    void onFolderMoved(Folder from, Folder to);

    void onFilesConverted(List<Document2> files);

    void onFilesUpdated(List<Document2> files);

    void onFilesDeleted(List<Document2> files);

    void onSignFilesChanged(List<SignatureFile> files);

    void onSignFileDeleted();

    void onPagesSelected(List<BinderPage> pages);

    void onMembersUpdated(List<BoardUser> members);

    void updateMentionBots(List<Bot> bots);

    void onEditPermissionChanged();

    void onPanelClosed();

    void onPanelVisibilityChanged(boolean visible);

    void refreshList();

    void cancelSelection();

    void onStatus(int pageNo, String content);

    <T> void onShare(T entity, String content, String title, String description);

    <T> void onShareError(T entity, int errorCode, String errorMessage);

    void openDownloadedFile(String uri, String type);

    void onCopyCompleted(UserBoard binder);

    void onMoveCompleted(UserBoard binder);

    void onCopyFailed();

    void onMoveFailed();

    void showGenericError();
}
