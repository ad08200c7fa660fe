package com.belrazo.cards.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * A card built from one component: it inflates the layout of its mode ("detail" or "feed") and binds the
 * component into it.
 */
public abstract class BaseCardView extends LinearLayout {
    protected ComponentEntity entity;
    protected String mode;
    protected boolean readOnly;

    public BaseCardView(Context context, ComponentEntity component, String mode, boolean readOnly) {
        super(context);
        this.entity = component;
        this.mode = mode;
        this.readOnly = readOnly;
        setOrientation(VERTICAL);
        int layoutId = TextUtils.equals(mode, "detail") ? getDetailLayoutId() : getFeedLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        bindData();
    }

    public abstract void bindData();

    public abstract int getDetailLayoutId();

    public abstract int getFeedLayoutId();
}
