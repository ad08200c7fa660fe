/*
 * Shows a circular or square cover image for a board in a thumbnail child view, picking the image
 * from the board, its other member, or a list of contacts. setBinder goes through bindBinder to
 * one of two paths: loadThumbnail, which shows a known URI and then swaps in a downloaded cover,
 * or loadOtherMemberAvatar, which shows the other member's name drawable and then swaps in that
 * member's picture. Both paths write a key string into the thumbnail's glide tag, and each async
 * callback only draws when the tag still holds its own key, so a view rebound to another board is
 * left alone. setCoverFromMembers chooses a packaged resource or a local file by member count.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.avatar.CircleCrop;
import com.belrazo.binder.avatar.CircleTextDrawable;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ContactItem;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import static com.belrazo.binder.image.ResourceUriBuilder.ANDROID_RESOURCE;
import static com.belrazo.binder.image.ResourceUriBuilder.FILE;

public class BinderCoverContainer extends FrameLayout {
    private static final String TAG = BinderCoverContainer.class.getSimpleName();
    private ImageView thumbnailView;
    private ImageView orgForegroundView;
    private ImageView orgIndicatorView;
    /**
     * Set from the context in initView and used as the host part of android.resource paths, giving
     * strings like "<package>/<resource id>".
     */
    private String packageName = null;
    /**
     * When false, setCoverUri never puts the cover background behind non-avatar images.
     */
    private boolean backgroundEnabled = true;

    public BinderCoverContainer(Context context) {
        super(context);
        initView(context);
        // Only this constructor resolves the child views itself; the others leave that to
        // onFinishInflate, which the framework calls after inflating this view from XML.
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    private void bindBinder(final UserBoard userBoard) {
        // The pair's first value is the cover URI, which may be null; the second is passed on to
        // setCoverUri as the isUserAvatar flag.
        Pair<Uri, Boolean> pair = SessionUtils.getThumbnailUri(packageName, userBoard);
        final Uri uri = pair.first;
        // A conversation with no known cover URI shows the other member's avatar instead, so it
        // never reaches loadThumbnail with a null URI.
        if (userBoard.isConversation() && uri == null) {
            loadOtherMemberAvatar(userBoard);
            return;
        }
        loadThumbnail(userBoard, pair);
    }

    private void loadOtherMemberAvatar(final UserBoard userBoard) {
        // Stays false unless exactly one other member with a picture was found and a listener was
        // registered for it; any other case falls to the name placeholder at the end.
        boolean set = false;
        final Board board = userBoard.getBoard();
        if (board != null) {
            List<BoardUser> members = board.getMembers();
            BoardUser self = null;
            if (members != null) {
                for (BoardUser user : members
                ) {
                    if (user != null && user.isMyself()) {
                        self = user;
                        break;
                    }
                }
                if (self != null) {
                    //remove self.
                    members.remove(self);
                }
                // Counted after the current user was taken out, so a two-person conversation gives
                // size 1 here, and a group of three gives 2 and goes to the placeholder branch.
                if (members.size() == 1) {
                    final BoardUser member = members.get(0);
                    if (member != null && member.hasPicture()) {
                        // The key includes the picture update time, so a changed picture gives a
                        // new key and is loaded again, while the same picture on rebind returns
                        // early below.
                        final String key = String.format("%s/%s/%s", member.getObjectId(), member.getId(), Long.valueOf(member.getPictureUpdatedTime()));
                        final String keyTag = (String) thumbnailView.getTag(R.id.glide_image_view_tag);
                        if (!TextUtils.isEmpty(keyTag) && !TextUtils.isEmpty(key) && TextUtils.equals(keyTag, key)) {
                            // already showing this avatar
                            return;
                        }
                        thumbnailView.setTag(R.id.glide_image_view_tag, key);
                        // The member's name is shown right away as a circular text drawable, and
                        // the listener below replaces it when the picture path arrives.
                        setCoverPath(SessionUtils.getOtherMemberName(userBoard), true);
                        member.addPropertyListener(new BaseEntity.PropertyListener() {
                            @Override
                            public void onStringChanged(String s, String s1) {
                                // The tag check drops the result if the view has since been bound
                                // to another key, and an empty path keeps the name drawable.
                                if (thumbnailView != null && !TextUtils.isEmpty(s1) && TextUtils.equals(key, (String) thumbnailView.getTag(R.id.glide_image_view_tag))) {
                                    DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
                                    builder.setCrossFadeEnabled(true);
                                    DrawableCrossFadeFactory crossFadeFactory = builder.build();
                                    RequestBuilder<Drawable> request = Glide.with(BinderSdkManager
                                            .getAppContext())
                                            .asDrawable()
                                            .load(s1)
                                            .apply(RequestOptions
                                                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                                                    .dontAnimate()
                                                    .transform(new CircleCrop(2, BinderSdkManager.getColor(R.color.mxGrey20))));
                                    request.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                                    request.into(thumbnailView);
                                }
                            }

                            @Override
                            public void onIntChanged(String s, int i, String s1) {

                            }

                            @Override
                            public void onLongChanged(String s, long l, long l1) {

                            }
                        });
                        set = true;
                    }
                }
            }
        }
        if (!set) {
            // Clearing the tag means no earlier listener's key can match any more, so a late
            // picture result for a previous board is ignored.
            thumbnailView.setTag(R.id.glide_image_view_tag, null);
            setCoverPath(SessionUtils.getOtherMemberName(userBoard), true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    private void initView(Context context) {
        this.packageName = context.getPackageName();
        LayoutInflater.from(context).inflate(R.layout.layout_binder_cover, this);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setCoverUri(final Uri coverUri) {
        this.setCoverUri(coverUri, false);
    }

    public void setCoverUri(final Uri coverUri, boolean isUserAvatar) {
        if (coverUri != null) {
            // Avatars and a disabled background get no background resource (0); other covers get
            // the cover background behind them.
            this.setBackgroundResource((isUserAvatar || !backgroundEnabled) ? 0 : R.drawable.binder_cover_bg);
            // The default thumbnail serves as both placeholder and error image; avatars get a
            // circle crop, other covers none. A null URI skips all of this and leaves the current
            // image.
            ImageLoader.load(coverUri, R.drawable.home_default_thumb_image, R.drawable.home_default_thumb_image, GridSizes.sizes[0], GridSizes.sizes[1], thumbnailView, false, true, isUserAvatar ? new CircleCrop() : null, ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setCoverPath(final String txt, boolean isUserAvatar) {
        // Passes no image source, only placeholder and error drawables built from txt; the avatar
        // variant adds a 2-pixel grey-ringed circle crop.
        this.setBackgroundResource(0);
        CircleTextDrawable placeholder = new CircleTextDrawable(txt);
        CircleTextDrawable error = new CircleTextDrawable(txt);
        ImageLoader.load(null, placeholder, error, GridSizes.sizes[0], GridSizes.sizes[1], thumbnailView, false, true, isUserAvatar ? new CircleCrop(2, BinderSdkManager.getColor(R.color.mxGrey20)) : null, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setBinder(final UserBoard binder) {
        if (binder == null) {
            return;
        }
        bindBinder(binder);
    }

    private void loadThumbnail(final UserBoard binder, final Pair<Uri, Boolean> pair) {
        // Built from the board's last-modified time, so an edited board yields a new key and
        // reloads, while rebinding the same unchanged board skips both the display and the
        // download.
        final String key = String.format("%s/%s/%s", binder.getObjectId(), binder.getId(), binder.getBoard().getLastModifiedTime());
        final String keyTag = (String) thumbnailView.getTag(R.id.glide_image_view_tag);
        if (TextUtils.isEmpty(keyTag) || TextUtils.isEmpty(key) || !TextUtils.equals(keyTag, key)) {
            thumbnailView.setTag(R.id.glide_image_view_tag, key);
            // The known URI is shown first, so there is an image while downloadCoverPath runs.
            setCoverUri(pair.first, pair.second);
            binder.downloadCoverPath(new BaseEntity.PropertyListener() {
                @Override
                public void onStringChanged(final String s, final String s1) {
                    Log.d(TAG, "downloadThumbnailPath: result={}", s1);
                    // The callback may arrive after the view was recycled for another board;
                    // comparing the tag with this call's key stops it from drawing the wrong
                    // cover.
                    if ((thumbnailView != null) && (TextUtils.equals(key, (String) thumbnailView.getTag(R.id.glide_image_view_tag)))) {
                        String url = s1;
                        // An empty path falls back to the web host from FeatureFlags when no known
                        // URI was shown. If that is empty too, the image set by setCoverUri stays.
                        if (TextUtils.isEmpty(s1) && pair.first == null)
                            url = FeatureFlags.getInstance().getWebHost();
                        if (!TextUtils.isEmpty(url)) {
                            DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
                            builder.setCrossFadeEnabled(true);
                            DrawableCrossFadeFactory crossFadeFactory = builder.build();
                            // Centre-inside here matches the CENTER_INSIDE scale type that
                            // setCoverUri uses, so the crossfade does not change the framing.
                            RequestBuilder<Drawable> request = Glide.with(BinderSdkManager.getAppContext()).asDrawable().load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).dontAnimate().centerInside());

                            request.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                            request.into(thumbnailView);
                        }
                    }
                }

                @Override
                public void onIntChanged(String s, int i, String s1) {
                    // A failed download is only logged; the image from setCoverUri stays in place.
                    Log.e(TAG, "downloadThumbnailPath: errorCode={}, errorMessage={}", i, s1);
                }

                @Override
                public void onLongChanged(String s, long l, long l1) {

                }
            });
        }
    }

    public void setCoverFromMembers(final List<ContactItem> members, boolean isUserAvatar) {
        if (members == null) {
            return;
        }
        // Works on a copy, so removing the current user does not change the caller's list.
        List<ContactItem> result = new ArrayList<>(members);
        ContactItem self = null;
        for (ContactItem item : result
        ) {
            if (item != null && item.isMyself()) {
                self = item;
                break;
            }
        }
        if (self != null) {
            //remove self.
            result.remove(self);
        }
        // Two or more other members always get the packaged group cover, shown without circle crop
        // even when isUserAvatar is true; for example, [me, A, B] becomes [A, B] and lands here.
        if (result.size() > 1) {
            String path = packageName + "/" + R.raw.binder_cover_group1;
            Uri uri = Uri.parse(ANDROID_RESOURCE.wrap(path));
            setCoverUri(uri);
            return;
        }

        // One other member only counts as an avatar when isUserAvatar is true; a lone member with
        // it false falls through to the default thumbnail below, as does an empty list.
        if (result.size() == 1 && isUserAvatar) {
            ContactItem member = result.get(0);

            if (member != null) {
                String imagePath = member.getAvatarPath();
                if (member.isGroup()) {
                    String path = packageName + "/" + R.drawable.mx_team_avatar;
                    Uri uri = Uri.parse(ANDROID_RESOURCE.wrap(path));
                    setCoverUri(uri);
                    return;
                }

                // A non-empty local avatar path is loaded as a file URI; otherwise the default
                // user avatar resource is shown, both circle-cropped.
                if (!TextUtils.isEmpty(imagePath)) {
                    Uri uri = Uri.parse(FILE.wrap(imagePath));
                    setCoverUri(uri, isUserAvatar);
                    return;
                }
                String path = packageName + "/" + R.drawable.user_default_avatar;
                Uri uri = Uri.parse(ANDROID_RESOURCE.wrap(path));
                setCoverUri(uri, isUserAvatar);
            }
            return;
        }

        String path = packageName + "/" + R.drawable.home_default_thumb_image;
        Uri uri = Uri.parse(ANDROID_RESOURCE.wrap(path));
        setCoverUri(uri);
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }
}
