/*
 * Declares the operations on one attached binder page and how their outcomes come back. Every
 * method except attach, cleanup, subscribe and setCustomChatContentListener ends with a Callback
 * whose type argument is what the call yields: the created SvgAnnotation, SignatureSignee,
 * CommentEntry or AnnotationPosition, a list for the two fetches, or Void when only success or
 * failure is reported. Changes to the page made elsewhere come back separately, through the
 * listener passed to attach.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.AnnotationPosition;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.binder.model.entity.SvgAnnotation;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;

import org.json.JSONArray;

import java.util.List;

/**
 * One page of a binder, once attached: its annotations, signature elements and signees, page
 * comments, rotation, name and editor lock.
 */
public interface PageController {
    /**
     * Inside this interface, the listener type is the nested PageController.PageListener, because
     * the member type hides the package's top-level PageListener about meet pages and files.
     */
    void attach(BinderPage page, PageListener listener);

    void cleanup();

    void subscribe();

    void updateVector(String vectorPath, boolean sendFeed, Callback<Void> callback);

    void rotatePage(long rotate, Callback<Void> callback);

    void rename(String name, Callback<Void> callback);

    void fetchElements(Callback<List<SvgAnnotation>> callback);

    /**
     * Yields the new SvgAnnotation; unlike createSignatureElement, it also takes resource names
     * and paths as two separate lists.
     */
    void createElement(String svgTag, int owner, List<String> resourceNames, List<String> resourcePaths, Callback<SvgAnnotation> callback);

    void updateElement(SvgAnnotation element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<SvgAnnotation> callback);

    void deleteElement(SvgAnnotation element, Callback<Void> callback);

    void createSignatureElement(String svgTag, int owner, Callback<SvgAnnotation> callback);

    /**
     * Takes the same arguments as updateElement, but its callback is Void, so no updated
     * annotation comes back.
     */
    void updateSignatureElement(SvgAnnotation element, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<Void> callback);

    /**
     * signElement and signElementOffline take the same five arguments;
     * uploadSignatureElementResource takes them plus an explicit isOffline flag.
     */
    void signElement(SignatureElement element, String svgTag, String localPath, String resPath, Callback<Void> callback);

    void signElementOffline(SignatureElement element, String svgTag, String localPath, String resPath, Callback<Void> callback);

    void uploadSignatureElementResource(SignatureElement element, String svgTag, String localPath, String resPath, boolean isOffline, Callback<Void> callback);

    void unassignSignatureElement(SvgAnnotation element, Callback<Void> callback);

    void deleteSignatureElements(List<SvgAnnotation> elements, Callback<Void> callback);

    void createSignee(UserInfo userInfo, Callback<SignatureSignee> callback);

    void createSigneeByEmail(String email, Callback<SignatureSignee> callback);

    /**
     * The signees come as one JSONArray, while the callback is typed for a single SignatureSignee
     * rather than a list.
     */
    void createSignees(JSONArray signees, Callback<SignatureSignee> callback);

    void assignSignatureElementTo(SvgAnnotation element, UserInfo userInfo, Callback<Void> callback);

    void updateSigneeInitials(SignatureSignee signee, String initialsText, boolean initialsUpdated, Callback<Void> callback);

    void updateSigneeSignature(SignatureSignee signee, String localPath, String destFileName, Callback<Void> callback);

    void submitSigneeViewTime(SignatureSignee signee, Callback<Void> callback);

    void createComment(String comment, List<String> mentions, String audioPath, long duration, Callback<CommentEntry> callback);

    /**
     * Takes everything createComment takes, plus originalComment and a ChatContent.
     */
    void sendComment(String comment, List<String> mentions, String audioPath, long duration, CommentEntry originalComment, ChatContent content, Callback<CommentEntry> callback);

    void updateComment(CommentEntry comment, String text, List<String> mentions, Callback<Void> callback);

    /**
     * Unlike updateComment, also takes x and y coordinates and a ChatContent, the same extras that
     * createPositionComment takes.
     */
    void editComment(CommentEntry comment, int x, int y, String text, List<String> mentions, ChatContent content, Callback<Void> callback);

    void deleteComment(CommentEntry comment, Callback<Void> callback);

    void fetchPositionComments(Callback<List<AnnotationPosition>> callback);

    /**
     * The callback yields the new AnnotationPosition, the same type that fetchPositionComments
     * lists.
     */
    void createPositionComment(int x, int y, String text, String audioPath, long duration, List<String> mentions, ChatContent content, Callback<AnnotationPosition> callback);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    void requestPageEditorLock(Callback<Void> callback);

    void removePageEditorLock(Callback<Void> callback);

    /**
     * Changes of the attached page, as the page subscription reports them.
     */
    interface PageListener {
        /**
         * Each element and position-comment event hands over the affected items as a list.
         */
        void onElementsAdded(List<SvgAnnotation> elements);

        void onElementsUpdated(List<SvgAnnotation> elements);

        void onElementsDeleted(List<SvgAnnotation> elements);

        void onPositionCommentsAdded(List<AnnotationPosition> comments);

        void onPositionCommentsUpdated(List<AnnotationPosition> comments);

        void onPositionCommentsDeleted(List<AnnotationPosition> comments);

        /**
         * The vector, page-updated and page-deleted events carry no arguments, only the fact that
         * something changed.
         */
        void onVectorUpdated();

        void onPageUpdated();

        void onPageDeleted();
    }
}
