/*
 * Drives the sign-invite screen, which offers to open the file for signing or to chat about it,
 * along with terms and privacy links. onViewCreated creates an InvitePresenter from the view token
 * in the arguments and attaches this fragment. The presenter answers through the InviteView
 * methods: showAccessBoard stores the token and loads the board, showUser stores the board user
 * and fetches the signature file, and showSignature stores the file and may open the chat at once.
 * Confirmation dialogs are told apart by their tag, and onClickPositive maps each tag to a
 * presenter call. The token, board user, signature file and original board are fields filled by
 * those callbacks and read by later steps.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.CacheStoreHolder;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment.DialogBuilder;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * On sign invite chat page
 *
 */

public class InviteFragment extends BaseFragment2 implements InviteView, View.OnClickListener,
        MXAlertDialog.AlertDialogListener {

    private Button openDocumentButton;
    private Button openChatButton;
    private TextView signInfoView;
    private TextView chatView;
    private TextView policyView;
    private ImageView closeView;

    private InvitePresenter presenter;
    /**
     * View token. It is set by showAccessBoard, passed to loadBoard, fetchSignatureFile,
     * createBinder and addFileToBinder, and put into the Board that openDocument launches.
     */
    private String token;
    /**
     * Set by setOriginalBinder; openChat branches on its status, and the pending-invite dialog
     * accepts this board.
     */
    private UserBoard binder;
    /**
     * Null until showSignature runs; openChat returns early while it is null.
     */
    private SignatureFile signatureFile;
    /**
     * Set by showUser. showSignature, onNoInvitees, showBinder, openChat and the create-board
     * confirmation all read its name or id, so they rely on showUser having run first.
     */
    private BoardUser boardUser;
    /**
     * Read from the "chat" argument in onViewCreated; when true, showSignature opens the chat as
     * soon as the signature file is known.
     */
    private boolean openChatOnStart = false;

    /**
     * When the SDK returns no privacy policy URL this does nothing, so the link is inert.
     */
    final void openPrivacyPolicy() {
        URL privacyUrl = BinderSdkManager.getInstance().getPrivacyPolicyUrl();
        if (privacyUrl != null) {
            NavigationUtils.openUrl(getActivity(), privacyUrl);
        }
    }

    /**
     * As with the privacy link, a null terms URL makes the link do nothing.
     */
    final void openTermsOfService() {
        URL tosUrl = BinderSdkManager.getInstance().getTermsOfServiceUrl();
        if (tosUrl != null) {
            NavigationUtils.openUrl(getActivity(), tosUrl);
        }
    }

    /**
     * Turns the agreement sentence into styled text in which each of the two link phrases, if
     * found inside it, gets the primary color and a click handler. Only the first occurrence of
     * each phrase is marked, and a phrase missing from the localized sentence stays plain text.
     */
    private void setupPolicyText() {
        final String content = getResources().getString(
                R.string.By_using_Belrazo_I_agree_to_the_terms_of_service_and_Privacy_Policy);
        String terms_of_Service = getResources().getString(R.string.Terms_of_Service);
        String privacy_policy = getResources().getString(R.string.Privacy_Policy);
        SpannableStringBuilder styledContent = new SpannableStringBuilder(content);
        if (content.indexOf(terms_of_Service) != -1) {
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(
                    R.color.colorPrimary));
            // Span bounds come from indexOf: a phrase starting at index 27 with 16 characters
            // covers 27 up to 43, with the end excluded. EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at either edge outside the span.
            styledContent.setSpan(colorSpan1, content.indexOf(terms_of_Service),
                    content.indexOf(terms_of_Service) + terms_of_Service.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the TextView pass taps on to the ClickableSpans.
            policyView.setMovementMethod(LinkMovementMethod.getInstance());
            LinkSpan span1 = new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    openTermsOfService();
                }
            };
            // Uses the same range as the color span, so the colored phrase is also the tappable
            // one.
            styledContent.setSpan(span1, content.indexOf(terms_of_Service),
                    content.indexOf(terms_of_Service) + terms_of_Service.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (content.indexOf(privacy_policy) != -1) {
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(
                    R.color.colorPrimary));
            styledContent.setSpan(colorSpan1, content.indexOf(privacy_policy),
                    content.indexOf(privacy_policy) + privacy_policy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            LinkSpan span2 = new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy();
                }
            };
            styledContent.setSpan(span2, content.indexOf(privacy_policy),
                    content.indexOf(privacy_policy) + privacy_policy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        policyView.setText(styledContent);
    }

    /**
     * Chooses what the chat button does. With the core SDK active and a signature loaded, a signee
     * who is the current user gets the board opened (status 0), a join prompt (status 10), or the
     * presenter's openDocument (no board or any other status). Any other signee gets a log-out
     * prompt. Without an active core SDK the user is sent to login with the view token and the
     * chat flag.
     */
    private void openChat() {
        if (BinderSdkManager.isCoreSdkActive()) {
            // Does nothing until showSignature has stored the signature file.
            if (signatureFile == null) {
                return;
            }
            // isMyself on the signee's board user decides whether the current account may use this
            // invite.
            if (signatureFile.getMySignee() != null
                    && signatureFile.getMySignee().getBoardUser().isMyself()) {
                if (binder != null && binder.getStatus() == 0) {
                    showChat(binder);
                } else if (binder != null && binder.getStatus() == 10) {
                    //pending
                    DialogBuilder builder = new DialogBuilder(getActivity());
                    // The tag passed to showDialog below is what onClickPositive matches in order
                    // to accept the stored board.
                    String content = getResources().getString(R.string.x_invited_you_to_join_x);
                    content = String.format(content, boardUser.getName(), binder.getName());
                    builder.setMessage(content);
                    builder.setPositiveButton(R.string.YES, InviteFragment.this);
                    builder.setNegativeButton(R.string.No_Thanks);
                    super.showDialog(builder.build(), "accept_binder_open_confirm_fragment");
                } else {
                    if (presenter != null) {
                        presenter.openDocument(boardUser);
                    }
                }
            } else {
                String content = getResources().getString(R.string.Unable_to_access_using_account);
                // The title names the user currently signed in, read from AppSession.
                content = String.format(content, AppSession.getInstance().getCurrentUser().getName());
                DialogBuilder builder = new DialogBuilder(getActivity());
                builder.setTitle(content);
                builder.setMessage(R.string.Would_you_like_to_log_out_and_try_another_account);
                builder.setPositiveButton(R.string.Log_Out, InviteFragment.this);
                builder.setNegativeButton(R.string.Cancel);
                // Confirming this dialog reaches onClickPositive as "access_account_error" and
                // logs out through the presenter.
                super.showDialog(builder.build(), "access_account_error");
            }
        } else {
            Intent intent = new Intent();
            // The "chat" extra uses the same key that onViewCreated reads into openChatOnStart.
            intent.setData(Uri.parse(getArguments().getString("key_view_token", "")));
            intent.putExtra("key_to_log_in", true);
            intent.putExtra("chat", true);
            Navigator.navigateToLogin(getActivity(), intent);
            // The invite screen closes once login is launched.
            getActivity().finish();
        }
    }

    /**
     * Opens the file with a Board that carries only the view token, plus whatever signature file
     * is stored, which is null if showSignature has not run yet. It then closes this screen.
     */
    private void openDocument() {
        SignatureFile signature = signatureFile;

        Board board = new Board();
        board.setViewToken(token);
        ActivityLauncher.open(getActivity(), board, signature, false);
        getActivity().finish();
    }

    @Override
    public void showAccessBoard(String token) {
        this.token = token;
        if (presenter != null) {
            presenter.loadBoard(token);
        }
    }

    @Override
    public void onAccepted() {
        // Signs out of the third-party logins if a handler is registered, then goes to login with the token and
        // the chat flag.
        AppHolder appHolder = AppHolder.getInstance();
        CacheStoreHolder listener = appHolder.getListener();
        if (listener != null) {
            FragmentPresenterView fpv = listener.getCacheStore();
            if (fpv != null) {
                fpv.logoutThirdParty();
            }
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(getArguments().getString("key_view_token", "")));
        intent.putExtra("key_to_log_in", true);
        intent.putExtra("chat", true);
        // Unlike the login path in openChat, this goes through the signed-out login entry.
        Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
    }

    @Override
    public void onNoInvitees() {
        // Offers a direct conversation with the board user. YES comes back under
        // "create_binder_confirm_fragment", where that user's id becomes the only invitee of a new
        // board.
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.Start_a_conversation);
        String content = getResources().getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x);
        content = String.format(content, boardUser.getName());
        builder.setMessage(content);
        builder.setPositiveButton(R.string.YES, InviteFragment.this);
        builder.setNegativeButton(R.string.No_Thanks);
        super.showDialog(builder.build(), "create_binder_confirm_fragment");
    }

    @Override
    public void setOriginalBinder(UserBoard orignalBinder) {
        this.binder = orignalBinder;
    }

    @Override
    public void showBinder(UserBoard userBinder) {
        // Shows the same prompt as onNoInvitees, but the proposed board travels in the dialog
        // arguments as a Parceler-wrapped ChannelVo under "UserBinderVO". The YES branch for
        // "accept_binder_confirm_fragment" then unwraps it instead of reading a field.
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.Start_a_conversation);
        String content = getResources().getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x);
        content = String.format(content, boardUser.getName());
        builder.setMessage(content);
        builder.setPositiveButton(R.string.YES, InviteFragment.this);
        builder.setNegativeButton(R.string.No_Thanks);
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(userBinder);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO",
                Parcels.wrap(vo));
        builder.setArguments(bundle);
        super.showDialog(builder.build(), "accept_binder_confirm_fragment");
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id; the close icon just finishes the activity.
        if (v.getId() == R.id.btn_open_document) {
            openDocument();
        } else if (v.getId() == R.id.btn_open_chat) {
            openChat();
        } else if (v.getId() == R.id.image_close) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Each tag here matches the tag given to showDialog; an unmatched tag does nothing.
        String tag = dialog.getTag();
        // Reads the board back from the dialog arguments and adds the token's file to it.
        if ("add_file_confirm_fragment".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            if (null != bundle) {
                ChannelVo vo = Parcels.unwrap(bundle
                        .getParcelable("UserBinderVO"));
                if (null != vo) {
                    UserBoard binder = vo.toEntity();
                    presenter.addFileToBinder(token, binder);
                }
            }
        } else if ("create_binder_confirm_fragment".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            if (null != bundle) {
                // Nothing is created when the board user has no id; otherwise a one-entry invitee
                // list is sent along with the token.
                String userId = boardUser.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> userIds = new ArrayList<String>();
                    userIds.add(userId);
                    inviteesVO.setUserIds(userIds);
                    presenter.createBinder(token, inviteesVO);
                }
            }
        } else if ("accept_binder_confirm_fragment".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            if (null != bundle) {
                ChannelVo vo = Parcels.unwrap(bundle
                        .getParcelable("UserBinderVO"));
                if (null != vo) {
                    UserBoard userBinder = vo.toEntity();
                    presenter.acceptBinder(userBinder);
                }
            }
        } else if ("accept_binder_open_confirm_fragment".equals(tag)) {
            // Accepts the board stored by setOriginalBinder, the one openChat showed as pending.
            if (presenter != null) {
                presenter.acceptBinder(binder);
            }
        } else if ("access_account_error".equals(tag)) {
            if (presenter != null) {
                presenter.logOut();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        // mRootView is the base class field that onViewCreated reads for all of its view lookups.
        mRootView = layoutInflater.inflate(R.layout.layout_anonymous_sign_welcome, viewGroup,
                false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created and initialized with the token before the views are found, but
        // it is attached only at the end, once every view field that the show callbacks write to
        // is assigned.
        openChatOnStart = getArguments().getBoolean("chat", false);
        presenter = new InvitePresenterImpl();
        presenter.initialize(getArguments().getString("key_view_token", ""));

        openDocumentButton = (BrandingBgButton) mRootView.findViewById(R.id.btn_open_document);
        openChatButton = (BrandingButtonWithBorder) mRootView.findViewById(R.id.btn_open_chat);
        openDocumentButton.setOnClickListener(this);
        openChatButton.setOnClickListener(this);
        signInfoView = (TextView) mRootView.findViewById(R.id.text_sign_info);
        chatView = (TextView) mRootView.findViewById(R.id.text_chat);
        policyView = (TextView) mRootView.findViewById(R.id.tv_policy);
        closeView = (ImageView) mRootView.findViewById(R.id.image_close);
        closeView.setOnClickListener(this);
        // Needs policyView, which is assigned just above.
        setupPolicyText();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so presenter callbacks that finish later no longer reach
        // this fragment.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After cleanup the presenter is dropped, so the null checks on presenter elsewhere skip
        // any calls that arrive after destruction.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showError(String errorMessage) {
        // The alert uses the application context and this fragment as its listener;
        // onAlertDismissed finishes the activity, so an error ends this screen.
        MXAlertDialog.show(BinderSdkManager.getAppContext(),
                BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again),
                this);
    }

    @Override
    public void showSignature(SignatureFile signature) {
        signatureFile = signature;
        // Needs boardUser from showUser; the board user's name and the file name are the format
        // arguments.
        signInfoView.setText(getResources().getString(R.string.request_your_signature_on, boardUser.getName(), signature.getName()));
        // The signature is stored just above, so the null guard in openChat passes and the chat
        // can open straight after loading.
        if (openChatOnStart) {
            openChat();
        }
    }

    @Override
    public void onAlertDismissed() {
        getActivity().finish();
    }

    @Override
    public void showUser(BoardUser boardUser) {
        this.boardUser = boardUser;
        // Fetching the signature only after the user is stored keeps boardUser set for
        // showSignature.
        chatView.setText(String.format(getResources().getString(R.string.or_chat_to_review_this_document_with), boardUser.getName()));
        if (presenter != null) {
            presenter.fetchSignatureFile(token);
        }
    }

    @Override
    public void showChat(UserBoard binder) {
        // Passes the board through a ChannelVo round trip before navigating, then closes this
        // screen.
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        Navigator.navigateToUserBinder(getActivity(), vo.toEntity());
        getActivity().finish();

    }

    /**
     * An inner, non-static class so it can reach getResources(); each instance supplies its own
     * onClick.
     */
    abstract class LinkSpan extends ClickableSpan {
        public LinkSpan() {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link color with the primary color.
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false); // url的下划线默认是有，这里
            // 去除了
        }
    }
}
