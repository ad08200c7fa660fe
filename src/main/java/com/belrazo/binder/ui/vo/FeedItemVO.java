package com.belrazo.binder.ui.vo;

/**
 * The state of a chat row's media (see core.data.SignatureInfo).
 */
public enum FeedItemVO {
    NORMAL
}
