/*
 * Runs a search screen whose results sit in a tabbed pager, with subclasses supplying the pages,
 * their title ids and the search itself. Typing only cancels a pending search, and an empty box
 * brings back the first child of the ViewSwitcher; a search runs when the keyboard's search action
 * fires, or 800 ms after state is restored, and then shows the second child. The open methods push
 * mentions, embedded to-do or bookmark screens onto the child back stack in stack_container,
 * scoped through arguments built from the entity that setEntity stores.
 */
package com.belrazo.binder.n.search;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.bookmark.BookmarkFragment;
import com.belrazo.binder.bookmarks.MentionMeFragment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.search.global.EmbedTaskListFragment;
import com.belrazo.binder.ui.todo.MyTodosFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactVo;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public abstract class SearchBaseFragment<T extends BaseEntity> extends BaseFragment2 implements ClearableEditText.OnSearchEventListener {
    /**
     * Scope for the open methods; while null, or of a type other than UserInfo or Board, the
     * pushed screens get no arguments.
     */
    private T entity;

    protected ListView listView;
    protected TabLayout tabLayout;
    protected ClearableEditText searchInput;
    protected ViewPager viewPager;
    private Button cancelButton;
    private ViewSwitcher viewSwitcher;
    private SearchPagerAdapter pagerAdapter;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * delayed search runs on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 200 is the delayed search: onViewStateRestored sends it, and text changes
            // and the keyboard search action remove it, so it fires only if nothing intervened.
            if (msg.what == 200) {
                // The keyword is read when the message fires, not when it was sent, so restored
                // text is what gets searched; an empty box does nothing.
                String keyword = searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    viewSwitcher.setDisplayedChild(1);
                    search(keyword);
                }
            }
        }
    };

    /**
     * Hides the keyboard, then adds MentionsFragment over the search views; Fragment.instantiate
     * hands it the entity arguments, which may be null.
     */
    protected void openMentions() {
        KeyboardUtils.hideKeyboard(getContext(), searchInput);

        Bundle args = buildEntityArguments();
        MentionMeFragment mentions = (MentionMeFragment) Fragment.instantiate(getContext(),
                MentionsFragment.class.getName(), args);
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.add(R.id.stack_container, mentions, null);
        // Transition 0 is FragmentTransaction.TRANSIT_NONE, so the screen appears without
        // animation.
        tr.setTransition(0);
        // Recording the add on the back stack is what lets the pushed screen's left button, or
        // Back, remove it again.
        tr.addToBackStack(null);
        tr.commit();

    }

    /**
     * Same flow as openMentions, for the embedded My To-Dos list.
     */
    protected void openEmbeddedTodoList() {
        KeyboardUtils.hideKeyboard(getContext(), searchInput);

        Bundle args = buildEntityArguments();
        MyTodosFragment todoList = (MyTodosFragment) Fragment.instantiate(getContext(),
                EmbedTaskListFragment.class.getName(), args);
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.add(R.id.stack_container, todoList, null);
        tr.setTransition(0);
        tr.addToBackStack(null);
        tr.commit();
    }

    protected void openBookmarks() {
        KeyboardUtils.hideKeyboard(getContext(), searchInput);

        Bundle args = buildEntityArguments();
        BookmarkFragment mBookmarks = (BookmarkFragment) Fragment.instantiate(getContext(),
                BookmarksFragment.class.getName(), args);
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.add(R.id.stack_container, mBookmarks, null);
        tr.setTransition(0);
        tr.addToBackStack(null);
        tr.commit();
    }

    /**
     * Builds a Bundle holding the entity as a Parceler-wrapped StringPair under "entity": a
     * ContactVo for a UserInfo, a ReminderVo for a Board, each with the entity's id as secondary
     * and its object id as primary. For example, a Board with id "b1" and object id "o1" yields a
     * ReminderVo with primary "o1" and secondary "b1". Any other entity, or none, gives null.
     */
    protected Bundle buildEntityArguments() {
        Bundle args = null;
        if (entity instanceof UserInfo) {
            args = new Bundle();
            StringPair contact = new ContactVo();
            contact.setSecondary(entity.getId());
            contact.setPrimary(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(contact));
        } else if (entity instanceof Board) {
            args = new Bundle();
            StringPair reminder = new ReminderVo();
            reminder.setSecondary(entity.getId());
            reminder.setPrimary(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(reminder));
        }
        return args;
    }

    /**
     * Called only with a non-empty keyword, from the keyboard search action or from the delayed
     * message.
     */
    protected abstract void search(String keyword);

    /**
     * Must be called before any open method for that screen to be scoped.
     */
    protected void setEntity(T entity) {
        this.entity = entity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view.findViewById(R.id.MX_RootView);
        // On API 29 and up with dark mode on, the root gets the gray_dark background; getContext
        // is checked because the view may outlive its attachment.
        if (getContext() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && KeyboardUtils.isDarkModeEnabled(getContext())) {
            mRootView.setBackgroundColor(
                    getResources().getColor(R.color.gray_dark));
        }

        listView = (ListView) view.findViewById(R.id.main_search_result_listview);

        tabLayout = (TabLayout) view.findViewById(R.id.main_search_result_tabs);

        // Cancel hides the keyboard and finishes the whole host activity, not just this fragment.
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().finish();
            }
        });

        searchInput = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        // Routes onSearchTextChanged and onSearchCleared from the clearable input to this
        // fragment.
        searchInput.setOnEventListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    // Returning false for an empty keyword leaves the key to the default editor
                    // handling and runs no search.
                    if (TextUtils.isEmpty(keyword)) {
                        return false;
                    }
                    viewSwitcher.setDisplayedChild(1);
                    KeyboardUtils.hideKeyboard(getContext(), searchInput);
                    search(keyword);
                    // Removes a pending delayed search so the same keyword is not searched twice.
                    handler.removeMessages(200);
                    return true;
                }

                return false;
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their result lists.
        viewPager.setOffscreenPageLimit(2);
        // The abstract page and title lookups are called here, during onViewCreated, so subclasses
        // must be able to answer them by then.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getFragments(), getPageTitleIds());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // Child 0 shows while the box is empty and child 1 once a search has run.
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a real restore schedules the search; the 800 ms delay gives the restored input text
        // time to come back first.
        if (savedInstanceState != null) {
            handler.sendEmptyMessageDelayed(200, 800);
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Clearing the text returns to child 0, but a non-empty change keeps whatever is shown.
        if (TextUtils.isEmpty(text)) {
            viewSwitcher.setDisplayedChild(0);
        }
        // Any edit cancels a pending delayed search, so typing never starts a search by itself.
        handler.removeMessages(200);
    }

    @Override
    public void onSearchCleared() {
    }

    protected abstract List<Fragment> getFragments();

    protected abstract int[] getPageTitleIds();

    /**
     * Pages come straight from the subclass list and titles from string ids looked up by position;
     * titleIds must be at least as long as the list.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private int[] titleIds;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] titles) {
            super(fm);
            this.fragments = fragments;
            // A null list becomes an empty one, so the pager shows zero pages instead of failing
            // in getCount.
            if (fragments == null) {
                this.fragments = new ArrayList<Fragment>();
            }
            this.titleIds = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet, then reuses that fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public CharSequence getPageTitle(int position) {
            // Without title ids, the base PagerAdapter title, which is null by default, is used.
            if (titleIds == null) {
                return super.getPageTitle(position);
            }
            // The title text is looked up through BinderSdkManager rather than the context's
            // resources.
            return BinderSdkManager.getLocalizedString(titleIds[position]);
        }

    }
}
