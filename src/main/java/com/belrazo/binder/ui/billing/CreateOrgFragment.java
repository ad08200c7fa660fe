/*
 * A form for creating an organization. The user types a name, which is stored under "org_name" in
 * the "new_org_preferences" file, and a members category lists the invitees that the presenter
 * pushes in through setListItems. Tapping the invite row opens another activity and passes it the
 * current invitees; the presenter later delivers the updated list back. The action bar's right
 * button reads Create only when the list size plus one reaches three, and pressing it hands the
 * name and the list to the presenter. The presenter is created in onCreate, attached in
 * onViewCreated, detached in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.billing;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CreateOrgFragment extends PreferenceFragmentCompat implements CreateOrgView,
			SharedPreferences.OnSharedPreferenceChangeListener,
			Preference.OnPreferenceClickListener,
			ActionBarProvider,
			View.OnClickListener {
	/**
	 * Backed by the "new_org_preferences" file. submitOrg reads the name from it, and onDestroy
	 * blanks that name.
	 */
	private SharedPreferences preferences;
	private CreateOrgPresenter presenter;
	/**
	 * Captured when the action bar is configured and null before that, so setListItems checks it
	 * before showing or hiding the right button.
	 */
	private ActionBarView actionBar;
	/**
	 * Kept so that setListItems can put the invite row back first after removeAll empties the
	 * category.
	 */
	private IconTextPreference invitePreference;

	/**
	 * The last list delivered by the presenter, or null if none has arrived yet. The action bar
	 * setup, the invite click and submitOrg all read it.
	 */
	private List<ListItem<?>> listItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the name for shared preference file
		super.getPreferenceManager().setSharedPreferencesName("new_org_preferences");

		// Set the mode for shared preference file
		super.getPreferenceManager().setSharedPreferencesMode(0);

		// Fetched only after the name and mode are set, so it refers to the "new_org_preferences"
		// file.
		preferences = super.getPreferenceManager().getSharedPreferences();

		// Lets onSharedPreferenceChanged copy the typed name into the name row's summary.
		preferences.registerOnSharedPreferenceChangeListener(this);

		presenter = new CreateOrgPresenterImpl();
		// In the implementation, initialize registers the presenter on the event bus, so member
		// lists can arrive from here on. They reach the screen only after attachView.
		presenter.initialize(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (presenter != null) {
			// Attached only once the view exists, because setListItems needs findPreference to
			// find the members category.
			presenter.attachView(this);
		}
	}

	@Override
	public void onDestroy() {
		// Blanks the stored name so the next visit to this screen starts without one. apply writes
		// in the background.
		SharedPreferences.Editor editor = preferences.edit().putString("org_name", "");
		editor.apply();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		if (presenter != null) {
			presenter.cleanup();
			// Nulled so that later callbacks such as submitOrg skip the released presenter.
			presenter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (presenter != null) {
			// Detaching lets presenter callbacks that finish after the view is gone skip the
			// screen instead of touching it.
			presenter.detachView();
		}
		super.onDestroyView();
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isTablet) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				// Stored so that setListItems can change the right button later.
				actionBar = actionBarView;
				actionBarView.setTitle(R.string.create_org);
				actionBarView.setLeftButtonText(R.string.Back);
				// Example: with a null or empty list, 0 + 1 = 1 < 3, so the button is hidden. With
				// two items, 2 + 1 = 3, so the button is left alone.
				if (listItems == null || listItems.size() + 1 < 3) {
					actionBarView.hideRightButton();
				}
			}
		};
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.addPreferencesFromResource(R.xml.pref_create_org);

		// The cast and the lack of a null check require the XML to declare "invite_members" as an
		// IconTextPreference.
		invitePreference = (IconTextPreference) super.findPreference("invite_members");
		invitePreference.setAccessoryVisible(true);
		invitePreference.setOnPreferenceClickListener(this);

		PreferenceCategory membersCategory = (PreferenceCategory) super.findPreference("members_category");
		if (membersCategory != null) {
			// Before any list arrives, the title shows a count of 1.
			membersCategory.setTitle(BinderSdkManager.getFormattedString(R.string.members_x, 1));
		}
	}

	@Override
	public void setListItems(List<ListItem<?>> listItems) {
		this.listItems = listItems;
		PreferenceCategory membersCategory = (PreferenceCategory) super.findPreference("members_category");
		if (membersCategory != null) {
			// Clears the old member rows and re-adds the invite row, so repeated calls don't pile
			// up rows and the invite row stays first.
			membersCategory.removeAll();
			membersCategory.addPreference(invitePreference);
		}

		if (membersCategory == null || listItems == null) {
			return;
		}

		if (membersCategory != null) {
			// Example: 2 items give a size of 3, so the summary is cleared and the right button
			// reads Create. 1 item gives 2, so the minimum-three summary shows and the button is
			// hidden.
			int size = listItems.size() + 1;
			membersCategory.setTitle(BinderSdkManager.getFormattedString(R.string.members_x, size));
			if (size < 3) {
				membersCategory.setSummary(R.string.minimal_3_members);
				if (actionBar != null) {
					actionBar.hideRightButton();
				}
			} else {
				membersCategory.setSummary((CharSequence) null);
				if (actionBar != null) {
					actionBar.setRightButtonText(R.string.Create);
				}
			}
		}
		// Adds one row per item, in list order, below the invite row.
		for (ListItem<?> listItem : listItems) {
			Preference preference = createMemberPreference(listItem);
			membersCategory.addPreference(preference);
		}
	}

	@Override
	public void showError(String message) {

	}

	@Override
	public void showProgress() {
		ProgressHelper.show(getActivity());
	}

	@Override
	public void hideProgress() {
		ProgressHelper.hide();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Builds the list for the invite screen. UserInfo items become StringPairs (user id as
		// secondary, object id as primary), MemberInfo and NamedCheckItem pass through as they
		// are, and any other item type is dropped.
		if ("invite_members".equals(preference.getKey())) {
			Bundle args = new Bundle();
			args.putInt("invite_type", 15);
			List<Object> mInviteeList = new ArrayList<>();
			if (listItems != null) {
				for (ListItem<?> listItem : listItems) {
					if (listItem.getItem() instanceof UserInfo) {
						UserInfo user = (UserInfo) listItem.getItem();
						StringPair stringPair = new StringPair();
						stringPair.setSecondary(user.getId());
						stringPair.setPrimary(user.getObjectId());
						mInviteeList.add(stringPair);
					} else if (listItem.getItem() instanceof MemberInfo || listItem.getItem() instanceof NamedCheckItem) {
						mInviteeList.add(listItem.getItem());
					}
				}
			}
			args.putParcelable("extra_invited_members", Parcels.wrap(mInviteeList));
			NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), args);
		}

		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ids belong to the action bar's text buttons: left goes back, right submits.
		if (id == R.id.btn_left_text) {
			NavigationUtils.goBack(getActivity());
		} else if (id == R.id.btn_right_text) {
			submitOrg();
		}
	}

	@Override
	public void onClose() {
		NavigationUtils.goBack(getActivity());
	}

	private void submitOrg() {
		String orgName = null;
		// The cast assumes "org_name" was stored as a String. If the name is missing or empty,
		// nothing is submitted and no message is shown.
		if (preferences != null && preferences.getAll() != null) {
			orgName = (String) preferences.getAll().get("org_name");
		}
		if (presenter != null && !TextUtils.isEmpty(orgName)) {
			presenter.createOrg(orgName, listItems);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the name key is mirrored, putting the typed name under its own row.
		if ("org_name".equals(key)) {
			Preference preference = super.findPreference(key);
			if (preference != null) {
				preference.setSummary(sharedPreferences.getString(key, ""));
			}
		}
	}

	/**
	 * The row is chosen by item type. Types 3 and 4 show the user's display name, the email and
	 * the picture. Types 1 and 2 show the email as both title and summary. A null item or any
	 * other type yields a blank row.
	 */
	private Preference createMemberPreference(ListItem<?> listItem) {
		MemberPreference preference = new MemberPreference(this.getContext());
		if (listItem == null) return preference;
		if (listItem.getType() == 3 || listItem.getType() == 4) {
			UserInfo user = listItem.getUser();
			if (user != null) {
				preference.setTitle(DisplayNames.getDisplayName(user));
				preference.setSummary(listItem.getEmail3());
				preference.setMember(user.getPicture2x(), DisplayNames.getDisplayName(user));
			}
		} else if (listItem.getType() == 1) {
			MemberInfo member = (MemberInfo) listItem.getItem();
			if (member != null) {
				preference.setTitle(listItem.getEmail3());
				preference.setSummary(listItem.getEmail3());
			}
		} else if (listItem.getType() == 2) {
			NamedCheckItem namedItem = (NamedCheckItem) listItem.getItem();
			if (namedItem != null) {
				preference.setTitle(listItem.getEmail3());
				preference.setSummary(listItem.getEmail3());
			}
		}
		return preference;
	}
}
