package com.belrazo.binder.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A presenter that follows its host fragment H through the host's lifecycle and drives the view V.
 */
public interface BaseMvpView<V, H> {
    void attachView(V view);

    void onCreate(H host, Bundle savedInstanceState);

    void onViewCreated(H host, View view, Bundle savedInstanceState);

    void onResume(Fragment host);

    void onDestroy(Fragment host);

    void onActivityResult(H host, int requestCode, int resultCode, Intent data);
}
