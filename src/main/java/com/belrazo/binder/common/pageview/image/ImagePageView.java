package com.belrazo.binder.common.pageview.image;

import android.content.Context;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.FileEntity;
import com.belrazo.binder.pageview.AbstractPageView;
import com.belrazo.binder.ui.util.ImageLoader;

/**
 * The view of a page that is an image (also a whiteboard or a note rendered as an image); it builds its content
 * itself: the page's picture, shown once the view resumes. The page is the view's tag (the page viewer sets the
 * page or the file, whose first page it shows).
 */
public class ImagePageView extends AbstractPageView {
    private final ImageView imageView;

    public ImagePageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public void onResumeView() {
        Object entity = getTag();
        page = entity instanceof FileEntity ? ((FileEntity) entity).getFirstPage()
                : entity instanceof BinderPage ? (BinderPage) entity : null;
        ImageLoader.load(page, imageView);
    }
}
