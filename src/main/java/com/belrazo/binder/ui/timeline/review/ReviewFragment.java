/*
 * Runs the review screen shown before a binder is created: it shows the topic, cover, category,
 * invitee list and similar binders, then starts MainActivity with a create-binder intent that
 * carries the chosen values. onCreate reads the arguments and creates and initializes the
 * ReviewPresenter. onViewCreated wires the views and only then attaches the presenter, which
 * reports back through ReviewView with similar binders and the category. Turning on the org-only
 * switch triggers invitee validation. Its result flags invitees through their selected flag, and
 * only flagged rows can be deleted. Topic edits, cover picks and category updates set fields that
 * createBinder reads when Create is pressed.
 */
package com.belrazo.binder.ui.timeline.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.category.CategoryPickerFragment;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.vo.ContactItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ReviewFragment extends BaseFragment3<ReviewPresenter>
        implements ActionBarProvider, View.OnClickListener, ReviewView, EditTopicDialog.TopicCallback {
    private static final String TAG = ReviewFragment.class.getSimpleName();

    private TextView topicView;
    private TextView categoryView;

    private TextView memberCountView;
    private LinearListView memberList;

    private View similarBindersContainer;
    private LinearListView similarBinderList;

    private BrandingSwitch orgOnlySwitch;
    private BinderCoverContainer coverContainer;

    /**
     * Wrapped from the "invitees" argument in onCreate. The same list feeds InviteeAdapter, the
     * default topic and the member-based cover.
     */
    private List<ContactItem> invitees;
    private InviteeAdapter inviteeAdapter;

    /**
     * Set only by showCategory. openCategoryPicker and createBinder wrap it into a CategoryVo.
     */
    private TeamCategory category;

    /**
     * Local file path of the picked cover. It is kept across recreation through
     * onSaveInstanceState, and an empty value makes createBinder use the bundled default cover.
     */
    private String coverPath;
    /**
     * Read from the "binder_cover_image" extra of the picker result and passed on unchanged in the
     * create intent.
     */
    private String coverImageUrl;

    /**
     * True when the last topic edit changed the shown text. Together with the invitee count, it
     * decides in createBinder whether the shown topic is kept.
     */
    private boolean topicChanged;
    private boolean coverChanged;
    private boolean categoryChanged;

    /**
     * Taken from the "invitee_vo" argument and given to the presenter for validation.
     * confirmDeleteInvitee removes entries from its lists before createBinder forwards it.
     */
    private InviteesVO inviteeVo;
    private String initialTopic;

    /**
     * The current category, if there is one, is passed as a wrapped CategoryVo under
     * "UserCategoryVO", and the picker is added to the back stack.
     */
    private void openCategoryPicker(View view) {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle args = new Bundle();
        if (this.category != null) {
            CategoryVo categoryVo = new CategoryVo();
            categoryVo.applyEntity(this.category);
            args.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        }

        NavigationUtils.showFragment(getActivity(), fragment, args, true, "select_category_fragment");
    }

    private void openCoverPicker(View view) {
        // The target fragment together with request code 103 matches one of the cases that
        // onActivityResult handles.
        Fragment f = Fragment.instantiate(getActivity(), ChooseCoverFragment.class.getName(), null);
        f.setTargetFragment(this, 103);
        NavigationUtils.showFragment(getActivity(), f, null, false, ChooseCoverFragment.class.getName());
    }

    /**
     * Collects the email of each individual invitee other than the current user, or the user ID
     * when the email is empty. Groups only raise a flag. The lists matter only for whether they
     * are empty: with at least one individual, validation goes to the presenter, but only while
     * the switch is checked. For example, [self, groupA] leaves both lists empty with the flag
     * set, so the error shows at once.
     */
    private void checkExternalMembers() {
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        boolean hasExternalMembers = false;
        if (invitees != null) {
            for (ContactItem nextInvitee : invitees) {
                if (nextInvitee == null) {
                    continue;
                }
                if (nextInvitee.isGroup()) {
                    hasExternalMembers = true;
                    continue;
                }
                if (nextInvitee.isMyself()) {
                    continue;
                }

                Object item = nextInvitee.getItem();
                if (item instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) item;
                    if (TextUtils.isEmpty(userInfo.getEmail())) {
                        if (!TextUtils.isEmpty(userInfo.getUserId())) {
                            userIds.add(userInfo.getUserId());
                        }
                    } else {
                        emails.add(userInfo.getEmail());
                    }
                }

            }
        }

        if (emails.size() > 0 || userIds.size() > 0) {
            if (orgOnlySwitch != null && orgOnlySwitch.isChecked() && presenter != null) {
                presenter.validateInvitees();
            }
        } else if (hasExternalMembers) {
            // Passing null clears the warning only on group rows.
            syncInviteeChecks(null);
            showExternalMembersError();

            // The switch is turned back off so that org-only is never sent while external members
            // remain.
            if (orgOnlySwitch != null) {
                orgOnlySwitch.setChecked(false);
            }
        }
    }

    /**
     * Builds the create intent from the shown topic, the cover, the org-only state, the category
     * and inviteeVo, then hands it to MainActivity.
     */
    private void createBinder() {
        String topic = topicView.getText().toString();
        // The count is the number of rows in the adapter, which is 0 when the adapter was never
        // created.
        int count = inviteeAdapter != null ? inviteeAdapter.getCount() : 0;
        if (invitees != null) {
            for (ContactItem nextInvitee : invitees) {
                if (nextInvitee == null) {
                    continue;
                }
                if (nextInvitee.isGroup()) {
                    continue;
                }
                if (nextInvitee.isMyself()) {
                    continue;
                }

                Object item = nextInvitee.getItem();
                if (item instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) item;
                }
            }
        }
        Log.d(TAG,
                "createButtonPressed(), count={}, mIsTopicChanged={}, mIsCoverImgChanged={}, mIsCategoryChanged={}",
                count,
                topicChanged,
                coverChanged,
                categoryChanged);

        // detect valid topic, use topic from invited members if it's empty
        if ((!topicChanged && count > 1) || TextUtils.isEmpty(topic)) {
            if (TextUtils.isEmpty(initialTopic)) {
                topic = defaultTopic();
            } else {
                topic = initialTopic;
            }
        }

        // The shared SessionUtils.displayIndex is incremented whenever the final topic equals
        // topicLabel.
        if (TextUtils.equals(topic, SessionUtils.topicLabel())) {
            SessionUtils.displayIndex++;
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_BINDER");
        // CLEAR_TOP makes an existing MainActivity in the task receive the intent, and any
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("topic_for_create_binder", topic);

        // set cover path if exist.
        if (TextUtils.isEmpty(coverPath)) {
            String defaultCoverPath = KeyboardUtils.copyRawResource(BinderSdkManager.getAppContext(),
                    R.raw.binder_cover_group1,
                    String.format("%s.png", "binder_cover_group1"),
                    "cover_images");
            bundle.putString("cover_path_create_binder", defaultCoverPath);
        } else {
            bundle.putString("cover_path_create_binder", coverPath);
        }
        bundle.putString("binder_cover_image", coverImageUrl);
        // This is false when the switch view was never created.
        bundle.putBoolean("org_member_only", orgOnlySwitch != null && orgOnlySwitch.isChecked());

        CategoryVo categoryVo = new CategoryVo();
        // The category is whatever showCategory last stored.
        categoryVo.applyEntity(category);
        bundle.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        bundle.putParcelable("invitee_vo", inviteeVo);

        intent.putExtras(bundle);
        super.startActivity(intent);
    }

    /**
     * With more than one invitee, the topic is the member names joined by SessionUtils. Otherwise
     * it is topicLabel; for example, a list holding only the current user gives topicLabel.
     * invitees must be non-null here.
     */
    private String defaultTopic() {
        boolean moreThanMe = invitees.size() > 1;
        if (moreThanMe) {
            return SessionUtils.joinMemberNames(invitees);
        }
        return SessionUtils.topicLabel();
    }

    /**
     * Returns null when there are no arguments or no "initial_topic" key.
     */
    private String readInitialTopic() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("initial_topic", null);
    }

    /**
     * True as soon as any invitee is a group. Individual users never set it.
     */
    private boolean hasExternalInvitee() {
        boolean hasExternalMembers = false;
        if (invitees != null) {
            for (ContactItem nextInvitee : invitees) {
                if (nextInvitee == null) {
                    continue;
                }
                if (nextInvitee.isGroup()) {
                    hasExternalMembers = true;
                    continue;
                }
                if (nextInvitee.isMyself()) {
                    continue;
                }
            }
        }

        return hasExternalMembers;
    }

    /**
     * Any earlier editor with the same tag is removed in the same transaction, so only one is ever
     * shown. The back stack entry lets Back close it.
     */
    private void showTopicEditor() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("topic_editor");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // Edits from this dialog instance come back through this callback.
        EditTopicDialog dlg = new EditTopicDialog(new EditTopicDialog.TopicCallback() {
            @Override
            public void onTopicSet(String topic) {
                ReviewFragment.this.onTopicEdited(topic);
            }
        });
        dlg.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        // The editor opens with the text currently shown.
        bundle.putString("topic", topicView.getText().toString());
        dlg.setArguments(bundle);
        dlg.show(transaction, "topic_editor");
    }

    private void showExternalMembersError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MXAlertDialog);
        builder.setMessage(R.string.Oops_external_members_in_the_invitee_list);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * A picked cover file takes priority. Otherwise the preview is built from the invitee list, so
     * it follows member changes while no file is chosen.
     */
    private void updateCoverPreview() {
        if (!TextUtils.isEmpty(coverPath)) {
            coverContainer.setCoverUri(Uri.parse(ResourceUriBuilder.FILE.buildUri(coverPath)));
        } else {
            coverContainer.setCoverFromMembers(invitees, false);
        }
    }

    /**
     * A topic editor made again after a rotation has no listener and hands the edit here, its
     * target fragment.
     */
    @Override
    public void onTopicSet(String topic) {
        onTopicEdited(topic);
    }

    /**
     * topicChanged compares the edit against the text shown just before it. If a user edits to "A"
     * and then back to the shown "A", the flag ends up false. The cover preview is refreshed after
     * each edit.
     */
    private void onTopicEdited(String topic) {
        if (topicView != null) {
            topicChanged = !TextUtils.equals(topicView.getText(), topic);
            topicView.setText(topic);
        }
        updateCoverPreview();
    }

    /**
     * With a validation result, each invitee other than the current user is flagged when its
     * email, or its title used as a user ID when there is no email, appears in the returned lists.
     * The current user is unflagged, and items that have neither value keep their flag. With null,
     * only group rows are unflagged. The adapter is redrawn in both cases.
     */
    private void syncInviteeChecks(InviteesVO validInvitees) {
        if (inviteeAdapter != null) {
            if (validInvitees != null) {
                //check invitees valid state
                List<String> emails = validInvitees.getEmails();
                List<String> userIds = validInvitees.getUserIds();
                for (int i = 0, s = inviteeAdapter.getCount(); i < s; i++) {
                    ContactItem invitee = inviteeAdapter.getItem(i);
                    if (invitee != null && !invitee.isMyself()) {
                        String email = invitee.getEmail();
                        // The title serves as the user ID here, the same value that
                        // confirmDeleteInvitee removes from inviteeVo.
                        String userId = invitee.getTitle();
                        if (!TextUtils.isEmpty(email)) {
                            invitee.setSelected(emails != null && emails.contains(email));
                        } else if (!TextUtils.isEmpty(userId)) {
                            invitee.setSelected(userIds != null && userIds.contains(userId));
                        }
                    } else if (invitee != null) {
                        invitee.setSelected(false);
                    }
                }
            } else {
                int count = inviteeAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    ContactItem invitee = inviteeAdapter.getItem(i);
                    if (invitee != null && invitee.isGroup()) {
                        invitee.setSelected(false);
                    }
                }
            }
            inviteeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSimilarBinders(List<UserBoard> binders) {
        // A null or empty result leaves the container hidden, as onViewCreated set it.
        if (binders == null || binders.isEmpty()) {
            return;
        }

        similarBindersContainer.setVisibility(View.VISIBLE);

        final SimilarBinderAdapter adapter = new SimilarBinderAdapter(getActivity());
        adapter.setItems(binders);
        similarBinderList.setAdapter(adapter);
        similarBinderList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // Tapping a row opens that binder through Navigator.
                Navigator.navigateToUserBinder(getActivity(), adapter.getItem(position));
            }
        });
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Review);
                actionBar.setLeftButtonText(R.string.Back);
                actionBar.setRightButtonText(R.string.Create);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and request codes other than 101 to 103 are
        // ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // request codes of the cover image pickers
        switch (requestCode) {
            case 101:
            case 102:
            case 103:
                // The picker is popped before the URI is checked, so it closes even when the
                // result carries no data URI.
                NavigationUtils.goBack(getActivity()); // pop the fragment when is done.
                String path;
                Uri uri = data.getData();
                Log.d(TAG, "onActivityResult(), path = " + uri);
                if (uri == null) {
                    return;
                }
                String scheme = uri.getScheme();
                if (scheme != null) {
                    // Content URIs are resolved to a file path through FileUtils. Other schemes,
                    // or no scheme, use the URI path as it is.
                    if (scheme.equals("content")) {
                        path = FileUtils.getFilePath(BinderSdkManager.getAppContext(), uri);
                    } else {
                        path = uri.getPath();
                    }
                } else {
                    path = uri.getPath();
                }

                // The comparison runs before coverPath is overwritten, so it reflects the previous
                // pick.
                coverChanged = !TextUtils.equals(coverPath, path);
                coverPath = path;
                coverImageUrl = data.getStringExtra("binder_cover_image");
                // An empty path keeps the old preview. coverPath is still replaced, though, so
                // createBinder falls back to the default cover.
                if (!TextUtils.isEmpty(path)) {
                    coverContainer.setCoverUri(Uri.parse(ResourceUriBuilder.FILE.buildUri(path)));
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the three rows, registered in onViewCreated, and from the action bar's left
        // and right buttons are told apart by view ID.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        } else if (id == R.id.btn_right_text) {
            createBinder();
        } else if (id == R.id.row_topic) {
            showTopicEditor();
        } else if (id == R.id.row_cover_image) {
            openCoverPicker(v);
        } else if (id == R.id.row_category) {
            openCategoryPicker(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no cover path. A recreated fragment restores
        // the path saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            coverPath = null;
        } else {
            coverPath = savedInstanceState.getString("cover_image_path", null);
        }
        // The cover path is settled before the arguments are read. getArguments() must be non-null
        // from here on, unlike in readInitialTopic.
        initialTopic = readInitialTopic();
        // The parcel is unwrapped as a raw List and turned into ContactItems.
        invitees = ContactItem.wrapItems((List) Parcels.unwrap(getArguments().getParcelable("invitees")));
        // inviteeVo is stored here as well as passed to the presenter, because
        // confirmDeleteInvitee and createBinder both use it.
        inviteeVo = getArguments().getParcelable("invitee_vo");
        // initialize must come before attachView in onViewCreated, because attachView uses the
        // validator it creates.
        presenter = new ReviewPresenterImpl();
        presenter.initialize(inviteeVo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_review, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the cover path is written here, so it survives recreation.
        outState.putString("cover_image_path", coverPath);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverContainer = view.findViewById(R.id.layout_cover);

        topicView = view.findViewById(R.id.tv_topic);
        // The shown topic starts as initialTopic, or defaultTopic when that is empty.
        String topic = initialTopic;
        if (TextUtils.isEmpty(topic)) {
            topic = defaultTopic();
        }
        topicView.setText(topic);

        view.findViewById(R.id.row_topic).setOnClickListener(this);
        view.findViewById(R.id.row_cover_image).setOnClickListener(this);
        view.findViewById(R.id.row_category).setOnClickListener(this);

        // The org-only row is hidden when the session has no org ID.
        view.findViewById(R.id.row_org_only).setVisibility(
                TextUtils.isEmpty(AppSession.getInstance().getOrgId()) ? View.GONE : View.VISIBLE);
        orgOnlySwitch = view.findViewById(R.id.switch_org_only);
        orgOnlySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkExternalMembers();
            }
        });

        categoryView = view.findViewById(R.id.tv_category);

        memberCountView = view.findViewById(R.id.tv_member_count);
        memberList = view.findViewById(R.id.member_list);
        similarBindersContainer = view.findViewById(R.id.similar_binders_container);
        // Hidden until showSimilarBinders receives a non-empty list.
        similarBindersContainer.setVisibility(View.GONE);
        similarBinderList = view.findViewById(R.id.binder_list);
        // The adapter is built from invitees already loaded in onCreate, and building it clears
        // every selection flag.
        inviteeAdapter = new InviteeAdapter(getActivity(), invitees);
        // Runs after coverContainer is assigned and invitees is set.
        updateCoverPreview();
        memberList.setAdapter(inviteeAdapter);
        memberList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // A tap only offers deletion, and only for flagged rows.
                if (null != inviteeAdapter) {
                    ContactItem item = inviteeAdapter.getItem(position);
                    confirmDeleteInvitee(item);
                }
            }
        });

        // The plural string takes the row count both to choose its form and as its argument.
        memberCountView.setText(
                BinderSdkManager.getQuantityString(R.plurals.members,
                        inviteeAdapter.getCount(),
                        new Object[]{inviteeAdapter.getCount()}));

        // Attached last, so callbacks that arrive during attachView find every view already
        // assigned.
        presenter.attachView(this);
    }

    /**
     * A null item or an unflagged item opens no dialog.
     */
    private void confirmDeleteInvitee(ContactItem item) {
        if (item == null) {
            return;
        }
        // Only invitees flagged with a warning can be removed.
        if (item.isSelected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                    R.style.MXAlertDialog);
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.do_you_want_to_delete_this_invitee);
            builder.setPositiveButton(R.string.Delete, (new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The invitee's email and title are removed from inviteeVo's lists, so the
                    // intent built by createBinder no longer carries them. The row is then removed
                    // from the adapter.
                    if (inviteeVo != null) {
                        List<String> emails = inviteeVo.getEmails();
                        if (emails != null) {
                            emails.remove(item.getEmail());
                        }
                        List<String> userIds = inviteeVo.getUserIds();
                        if (userIds != null) {
                            userIds.remove(item.getTitle());
                        }
                    }
                    if (inviteeAdapter != null) {
                        inviteeAdapter.remove(item);
                    }
                }
            }));
            builder.setNegativeButton(R.string.Cancel, (DialogInterface.OnClickListener) null);
            builder.show();
        }
    }

    @Override
    public void showCategory(TeamCategory category) {
        // Stored for createBinder and for the next openCategoryPicker call, and shown as the
        // library title.
        this.category = category;
        categoryView.setText(SessionUtils.getLibraryTitle(category));
    }

    @Override
    public void onInviteesValidated(boolean forceCheck, InviteesVO invitees) {
        // When forceCheck is false, the result is always applied, the error is shown and the
        // switch is turned off. When it is true, this happens only if some invitee is a group;
        // otherwise nothing changes.
        if (!forceCheck || hasExternalInvitee()) {
            syncInviteeChecks(invitees);
            showExternalMembersError();

            if (orgOnlySwitch != null) {
                orgOnlySwitch.setChecked(false);
            }
        }
    }

}
