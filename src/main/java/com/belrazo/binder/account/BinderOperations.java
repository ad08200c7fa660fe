package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The interface of the binder manager.
 * 
 */
public interface BinderOperations {

	/**
	 * The callback for binder updates.
	 */
	interface BinderListener {
		/**
		 * This method will be called when new binders are added.
		 * 
		 * @param binders
		 *            the new binders
		 */
		void onBindersAdded(List<UserBoard> binders);

		/**
		 * This method will be called when binders are updated.
		 * 
		 * @param binders
		 *            the updated binders
		 */
		void onBindersUpdated(List<UserBoard> binders);

		/**
		 * This method will be called when binders are removed.
		 * 
		 * @param binders
		 *            the removed binders
		 */
		void onBindersRemoved(List<UserBoard> binders);
	}

	/**
	 * Call when the manager is no longer used.
	 */
	void cleanup();

	void loadBinders(long offset, long mask, Callback<Collection<UserBoard>> callback);

	void listBinders(Callback<Collection<UserBoard>> callback);

	/**
	 * Add the listener to this manager
	 * 
	 * @param listener
	 *            the receiver of the binder updates
	 */
	void addBinderListener(BinderListener listener);

	/**
	 * The callback receives the binder's current state.
	 */
	void getBinder(final UserBoard binder, final Callback<UserBoard> callback);

	/**
	 * Times are passed as long values alongside a timezone string; recurrence is a string.
	 */
	void updateBinder(UserBoard binder, String topic, long dtstart, long due, String timezone, boolean allDay,
			String recurrence, Callback<UserBoard> callback);

	void startBinder(UserBoard binder, Callback<UserBoard> callback);

	void stopBinder(UserBoard binder, Callback<UserBoard> callback);

	/**
	 * Deletes the meet.
	 */
	void archiveBinder(UserBoard binder, Callback<UserBoard> callback);

	void inviteMembers(UserBoard binder, String contact, InviteesVO members, Callback<Void> callback);

	void updateBinderInfo(UserBoard binder, String topic, String desc, long dtstart, long due, String timezone,
			boolean allday, String recurrence, Callback<UserBoard> callback);

	/**
	 * Creates a binder from topic, description and schedule; the callback receives the new binder.
	 */
	void createBinder(String topic, long dtstart, long due, String timezone, String desc, boolean allday,
			String recurrence, Callback<UserBoard> callback);
}
