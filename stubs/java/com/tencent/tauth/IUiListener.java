// Stand-in for the Tencent QQ SDK (com.tencent.tauth, not to be had): the listener a QQ sign-in answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
