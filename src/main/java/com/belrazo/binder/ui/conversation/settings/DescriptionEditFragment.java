/*
 * Edits a binder description. The text from the "description" argument is shown in an EditText.
 * The action bar's Done button passes the edited text back to the target fragment, which must be a
 * BinderInfoEditFragment. Back and Done both navigate back, and Done hides the keyboard first.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class DescriptionEditFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
	
	private EditText mDescriptionEdit;
	
	public DescriptionEditFragment() {
	}
	
	/**
	 * Arguments must be set before this runs. A missing key or a null value becomes an empty
	 * string.
	 */
	private String getDescriptionArg() {
		Bundle arg = super.getArguments();
		String desc = arg.getString("description", "");
		return desc == null ? "" : desc;
	}
	
	private void saveDescription() {
		// Relies on setTargetFragment having been called with a BinderInfoEditFragment; the cast
		// and the update call depend on it.
		BinderInfoEditFragment infoEditFragment = (BinderInfoEditFragment)getTargetFragment();
		infoEditFragment.updateDescription(mDescriptionEdit.getText().toString());
		KeyboardUtils.hideKeyboard(getActivity(), mDescriptionEdit);
		// Navigation happens only after the text has been handed back, so the target fragment
		// already holds the new description when it returns.
		onClose();
	}

	private void onClose() {
		NavigationUtils.goBack(getActivity());
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isRoot) {
		return new ActionBarConfig() {

			@Override
			public void configure(ActionBarView actionBar) {
				actionBar.setLeftButtonText(R.string.Back);
				actionBar.setRightButtonText(R.string.Done);
				actionBar.setTitle(getString(R.string.Binder_description));
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_right_text) {
			saveDescription();
		} else if (R.id.btn_left_text == id) {
			onClose();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_binder_description_edit, container, false);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDescriptionEdit = (EditText)view.findViewById(R.id.et_des);
		// The field is assigned here, so saveDescription works only after the view has been
		// created.
		mDescriptionEdit.setText(getDescriptionArg());
	}

}
