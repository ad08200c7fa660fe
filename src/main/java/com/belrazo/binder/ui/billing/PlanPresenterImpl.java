/*
 * Fetches the plan package each time a view attaches. It pushes the package to the view, then
 * selects and labels the plan using the session's current plan code. initialize and cleanup do
 * nothing.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.util.Log;

import org.json.JSONObject;

public class PlanPresenterImpl implements PlanPresenter {
	private static final String TAG = "k";

	private PlanView view;

	@Override
	public void initialize(Void data) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void attachView(PlanView view) {
		this.view = view;
		AppSession.getInstance().fetchPlanPackage(new Callback<JSONObject>() {
			@Override
			public void onCompleted(JSONObject response) {
				Log.i(TAG, "fetchPlanPackage(), response={}", response);
				// The fetch is asynchronous, so the view may have detached by the time the
				// response arrives.
				if (null != PlanPresenterImpl.this.view) {
					// The package is handed over before the plan is selected, so the fragment's
					// plan map is already filled for any limit lookup that follows.
					PlanPresenterImpl.this.view.setPlanPackage(response);
					PlanPresenterImpl.this.view.selectPlan(AppSession.getInstance().getPlanCode());
					PlanPresenterImpl.this.view.setPlanLabel(AppSession.getInstance().getPlanCode());
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, errorMsg);
			}
		});
	}

	@Override
	public void detachView() {
		view = null;
	}
}
