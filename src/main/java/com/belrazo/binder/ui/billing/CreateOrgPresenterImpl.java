/*
 * A presenter that receives member lists from the event bus and creates an organization on
 * request. initialize and cleanup register and unregister it on the bus, while attachView and
 * detachView set the screen that results are reported to. Work that finishes after a detach is
 * therefore only logged. createOrg chains two asynchronous calls: it first creates the
 * organization, then its success callback runs inviteMembers with a request built by
 * buildInviteesVO. The screen is closed only when both calls succeed.
 */
package com.belrazo.binder.ui.billing;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CreateOrgPresenterImpl implements CreateOrgPresenter {
	private static final String TAG = "g";

	private CreateOrgView view;

	@Override
	public void initialize(Void data) {
		EventBusHolder.getBus().register(this);
	}

	@Override
	public void cleanup() {
		EventBusHolder.getBus().unregister(this);
	}

	@Override
	public void attachView(CreateOrgView view) {
		this.view = view;
	}

	@Override
	public void detachView() {
		view = null;
	}

	@Subscribe
	public void onSubscribeEvent(BusEvent event) {
		// Only events with code 138 are handled. Their payload is cast to the member list without
		// a check, and all other events are ignored.
		if (event.getCode() == 138) {
			List<ListItem<?>> listItems = (List<ListItem<?>>) event.getPayload();
			if (view != null) {
				view.setListItems(listItems);
			}
		}
	}

	@Override
	public void createOrg(String orgName, List<ListItem<?>> invitees) {
		if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) orgName)) {
			Log.w(TAG, "createOrg(), <orgName> cannot be empty!");
			return;
		}
		BaseView baseView = view;
		if (baseView != null) {
			baseView.showProgress();
		}
		// The organization is always created on the "belrazo-business-free" plan. Invites are sent
		// only after creation succeeds, so a failed create sends none.
		AppSession.getInstance().createOrg(orgName, "belrazo-business-free", new Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				Log.d(TAG, "createOrg(), success");
				if (view != null) {
					// Progress is hidden here and at once shown again by inviteMembers.
					view.hideProgress();
				}
				inviteMembers(invitees);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "createOrg(), errorCode={}, message={}", errorCode, errorMsg);
				if (view != null) {
					// A failure only hides progress. No error reaches the screen, which stays open
					// with its input intact.
					view.hideProgress();
				}
			}
		});
	}

	private void inviteMembers(List<ListItem<?>> invitees) {
		BaseView baseView = view;
		if (baseView != null) {
			baseView.showProgress();
		}
		InviteesVO inviteesVO = buildInviteesVO(invitees);
		AppSession.getInstance().inviteOrgMembers(inviteesVO, new Callback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				Log.d(TAG, "inviteOrgMembers(), success");
				if (view != null) {
					view.hideProgress();
					// After both the create and the invite succeed, the screen navigates back.
					view.onClose();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "inviteOrgMembers(), errorCode={}, message={}", errorCode, errorMsg);
				if (view != null) {
					view.hideProgress();
				}
			}
		});
	}

	/**
	 * A null list returns an InviteesVO with no lists set. Otherwise each item goes into exactly
	 * one bucket: a non-empty email wins, else a UserInfo adds its user id or a Team adds its team
	 * id, and any other item is skipped. Example: an item that has an email and holds a UserInfo
	 * is sent only by email.
	 */
	private InviteesVO buildInviteesVO(List<ListItem<?>> mInviteeList) {
		InviteesVO inviteesVO = new InviteesVO();
		if (mInviteeList == null) {
			return inviteesVO;
		}

		List<String> emails = new ArrayList<>();
		List<String> userIDList = new ArrayList<>();
		List<String> teamIDList = new ArrayList<>();
		inviteesVO.setEmails(emails);
		inviteesVO.setUserIds(userIDList);
		inviteesVO.setTeamIds(teamIDList);
		for (ListItem<?> item : mInviteeList) {
			if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) item.getEmail3())) {
				emails.add(item.getEmail3());
			} else {
				Object obj = item.getItem();
				if (obj instanceof UserInfo) {
					userIDList.add(((UserInfo) obj).getUserId());
				}
				if (obj instanceof Team) {
					teamIDList.add(((Team) obj).getTeamId());
				}
			}
		}
		return inviteesVO;
	}
}
