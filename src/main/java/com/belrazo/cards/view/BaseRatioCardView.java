package com.belrazo.cards.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * An image card: the component's image at the card's width and the height the ratio gives. A tap is
 * reported to the listener with the image view and the component's action id.
 */
public abstract class BaseRatioCardView extends FrameLayout {
    protected ComponentEntity entity;
    protected CardViewFactory.CardActionListener listener;
    protected ImageView imageView;

    public BaseRatioCardView(Context context, ComponentEntity component, CardViewFactory.CardActionListener listener) {
        super(context);
        this.entity = component;
        this.listener = listener;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (entity != null) {
            Glide.with(this).load(entity.getImage_url()).into(imageView);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseRatioCardView.this.listener != null && entity != null) {
                    BaseRatioCardView.this.listener.onImageAction(imageView, entity.getAction_id());
                }
            }
        });
    }

    /**
     * Width divided by height.
     */
    public abstract double getRatio();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / getRatio());
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
