/*
 * Reads phone contacts for the dialpad contact list and caches them in the shared
 * SelectedContactsHolder. loadContacts either reuses the holder's items, when an earlier scan
 * completed and set multi-select, or starts loader 0, whose CursorLoader queries the phone data
 * table. onLoadFinished then walks the cursor in an AsyncTask, adds one MemberInfo per number to
 * the holder and hands the holder's items to the view. initialize must run before loadContacts so
 * the loader manager is set, and cleanup must run afterwards to cancel the task and unregister
 * from the event bus.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.ui.contacts.ContactsPresenter3;
import com.belrazo.binder.ui.contacts.ContactsView2;
import com.belrazo.binder.ui.contacts.SelectedContactsHolder;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Load contacts from cellphone
 */
public class DialpadContactsPresenter implements ContactsPresenter3, LoaderManager.LoaderCallbacks<Cursor>, EntityRepository.Listener {

	private static final String TAG = "DialpadContactsPresenter";

	/**
	 * At most one load task is kept: a new cursor cancels the previous task before starting
	 * another.
	 */
	private AsyncTask<Void, Void, List<ListItem<MemberInfo>>> loadTask;
	private ContactsView2 view;
	/**
	 * Nulled by detachView, after which a background load that is just starting returns an empty
	 * list.
	 */
	private Context context;
	private LoaderManager loaderManager;

	public DialpadContactsPresenter(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void attachView(ContactsView2 view) {
		this.view = view;
	}

	/**
	 * Registers this presenter for bus events, so cleanup has to run later to unregister it.
	 */
	@Override
	public void initialize(LoaderManager lm) {
		EventBusHolder.getBus().register(this);
		loaderManager = lm;
	}

	/**
	 * Multi-select in the holder is set only after a full, uninterrupted scan, so a true value
	 * means its items can be shown without querying again.
	 */
	@Override
	public void loadContacts() {

		if(SelectedContactsHolder.getInstance().isMultiSelect()) {
			if(view != null) {
				view.setListItems(SelectedContactsHolder.getInstance().getItems());
			}
		} else if(loaderManager != null) {
			loaderManager.initLoader(0, null, this);
		}
	}

	/**
	 * Only code 104 is handled; its payload is cast to ListItem and passed to the attached view,
	 * if any.
	 */
	@com.squareup.otto.Subscribe
	public void onSubscribeEvent(BusEvent event) {
		int code = event.getCode();
		if (code == 104) {
			ListItem item = (ListItem) event.getPayload();
			if (view != null) {
				view.updateItemState(item);
			}
		}
	}

	@Override
	public void detachView() {
		view = null;
		context = null;
	}

	@Override
	public void cleanup() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		EventBusHolder.getBus().unregister(this);
	}

	@Override
	public void onItemsAdded(List<ContactUserInfo> items) {

	}

	@Override
	public void onItemsUpdated(List<ContactUserInfo> items) {

	}

	@Override
	public void onItemsRemoved(List<ContactUserInfo> items) {

	}

	@Override
	public void inviteContact(String email, String fname, String lname) {

	}

	/**
	 * selectContact and unselectContact only post BusEvents carrying the item, with codes 102 and
	 * 103; they change no state in this class.
	 */
	@Override
	public void selectContact(ListItem item) {

		BusEvent event = new BusEvent(item, 102);
		EventBusHolder.getBus().post(event);
	}

	@Override
	public void unselectContact(ListItem item) {
		BusEvent event = new BusEvent(item, 103);
		EventBusHolder.getBus().post(event);
	}

	/**
	 * Queries every column of the phone data rows, with no selection and no sort order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {

		if(loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new AsyncTask<Void, Void, List<ListItem<MemberInfo>>>() {
			@Override
			protected List<ListItem<MemberInfo>> doInBackground(Void... params) {

				final Context ctx = context;
				// Checked once at the start: with no context or view, or with a missing or closed
				// cursor, the task returns an empty list.
				if(ctx == null || view == null || cursor == null || cursor.isClosed()) {
					Log.w(TAG, "doInBackground: illegal arguments");
					return new ArrayList<>();
				}

				ContentResolver resolver = ctx.getContentResolver();

				boolean isInterrupted = false;

				// A cursor closed or invalidated during the scan surfaces as IllegalStateException
				// or StaleDataException; both are treated like the closed-cursor check and mark
				// the scan as interrupted.
				try {
				Log.i(TAG, "doInBackground: total contacts:{}", cursor.getCount());

				while (cursor.moveToNext()) {

					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int phoneNumCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// Rows reporting a phone number trigger a second query, and each number it
					// finds is added to the holder keyed by the number's own text.
					if (phoneNumCount > 0) {
						// get phone number.
						Cursor pCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{id}, null);

						Log.i(TAG, "doInBackground: {} has {} phone number(s)", name, phoneNumCount);

						while (pCur.moveToNext()) {
							String phoneNo = pCur.getString(pCur.getColumnIndex("data1"));

							MemberInfo info = new MemberInfo();
							info.setTitle(name);
							info.setDetail(phoneNo);

							SelectedContactsHolder.getInstance().addItem(phoneNo, info);
						}

						pCur.close();
					}

					// A closed cursor is also checked for at the end of each iteration.
					if(cursor.isClosed()) {
						isInterrupted = true;
						Log.w(TAG, "doInBackground: canceled");
						break;
					}
				}
				} catch (IllegalStateException | StaleDataException e) {
					isInterrupted = true;
					Log.w(TAG, "doInBackground: canceled");
				}

				Log.i(TAG, "doInBackground: isInterrupted={}", isInterrupted);
				// Only a complete scan marks the holder as multi-select; after an interruption the
				// holder's partial items are still returned.
				SelectedContactsHolder.getInstance().setMultiSelect(!isInterrupted);

				return SelectedContactsHolder.getInstance().getItems();
			}

			@Override
			protected void onPreExecute() {
				if(view != null) {
					view.showProgress();
				}
			}

			// The view may have been detached while the task ran, so it is checked again before
			// the list is updated.
			@Override
			protected void onPostExecute(List<ListItem<MemberInfo>> items) {
				if(view != null) {
					view.setListItems(items);
					view.hideProgress();
				}
			}
		};

		loadTask.execute();
	}

	/**
	 * Destroys loader 0, the same id that loadContacts starts.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loaderManager != null) {
			loaderManager.destroyLoader(0);
		}
	}
}
