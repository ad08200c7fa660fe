/*
 * Action bar for a page detail screen, extending ActionPanelBase with comments, record, thumbnails
 * and more buttons. A record-mode face adds a clip timer, pause and resume, and a done button.
 * onFinishInflate wires the buttons to one onClick dispatcher, which turns clicks into calls on
 * the inherited actionListener or base-class actions. Record mode flips modeFlipper to child 1 and
 * runs the shared RecordTimer, whose ticks fill the duration label. Pausing saves the elapsed
 * offset and swaps the stop button's tag and icon; on the next click that tag decides whether to
 * resume or pause. exitRecordMode restores the normal face and resets the timer.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.util.RecordTimer;

public class PageDetailActionPanel extends ActionPanelBase implements RecordTimer.TimerListener {

    private ImageButton commentsButton;
    private ImageButton moreButton;
    private ImageButton thumbnailsButton;
    private ImageButton recordButton;
    private Button recDoneButton;
    private ImageButton stopClipButton;
    private ImageButton recThumbnailsButton;
    private ImageButton recAnnotationButton;

    /**
     * One builder is handed to RecordTimer.formatTime on every tick instead of creating a new one
     * each time.
     */
    private StringBuilder durationBuilder = new StringBuilder(8);
    private TextView clipDurationView;
    private TextView commentsCountView;
    private View commentsContainer;
    private RecordTimer recordTimer;

    /**
     * Timer base minus the current time at the moment of pause, which is minus the elapsed time.
     * For example, base 1000 and now 6000 give -5000.
     */
    private long pausedElapsed;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentsButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_comments);
        // Only the comments button is optional. The other buttons below are used without null
        // checks, so the layout must contain them.
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) super.findViewById(com.belrazo.binder.R.id.tv_comments_count);
        commentsContainer = super.findViewById(com.belrazo.binder.R.id.comments_container);
        recordButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_record);
        recordButton.setOnClickListener(this);
        recDoneButton = (Button) super.findViewById(com.belrazo.binder.R.id.page_rec_done);
        recDoneButton.setOnClickListener(this);
        clipDurationView = (TextView) super.findViewById(com.belrazo.binder.R.id.tv_clip_duration);
        stopClipButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.btn_stop_clip);
        stopClipButton.setOnClickListener(this);
        // RecordTimer is a shared instance, and this panel registers itself for its ticks.
        recordTimer = RecordTimer.getInstance();
        recordTimer.setListener(this);
        moreButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_more);
        moreButton.setOnClickListener(this);
        thumbnailsButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_thumbnails);
        thumbnailsButton.setOnClickListener(this);
        recThumbnailsButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_rec_thumbnails);
        recThumbnailsButton.setOnClickListener(this);
        recAnnotationButton = (ImageButton) super.findViewById(com.belrazo.binder.R.id.page_rec_annotation);
        recAnnotationButton.setOnClickListener(this);
    }

    @Override
    public void onTimerUpdate(long hour, long min, long sec){
        if (clipDurationView != null) {
            clipDurationView.setText(RecordTimer.formatTime(durationBuilder, hour, min, sec));
        }
    }

    /**
     * Dispatches on view id; any id not matched here goes to the base class handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.belrazo.binder.R.id.page_comments) {
            onCommentsClick(v);
        } else if (id == com.belrazo.binder.R.id.page_record) {
            onRecordClick(v);
        } else if (id == com.belrazo.binder.R.id.page_more) {
            onMoreClick(v);
        } else if (id == com.belrazo.binder.R.id.more_todo) {
            onTodoClick(v);
        } else if (id == com.belrazo.binder.R.id.more_delete) {
            onDeleteClick(v);
        } else if (id == com.belrazo.binder.R.id.page_thumbnails || id == com.belrazo.binder.R.id.page_rec_thumbnails) {
            super.showThumbnails();
        } else if (id == com.belrazo.binder.R.id.btn_stop_clip) {
            // The tag is set by enterRecordMode, pauseRecording and resumeRecording. Any tag other
            // than action_resume, including null, is treated as pause.
            if ("action_resume".equals((String) v.getTag())) {
                resumeRecording();
            } else {
                pauseRecording();
            }
        } else if (id == com.belrazo.binder.R.id.page_rec_done) {
            if (actionListener != null) {
                actionListener.onRecordDoneClick(v);
            }
        } else if (id == com.belrazo.binder.R.id.page_rec_annotation) {
            super.toggleAnnotation();
        } else {
            super.onClick(v);
        }
    }

    private void pauseRecording() {
        pausedElapsed = recordTimer.getBase() - SystemClock.elapsedRealtime();
        recordTimer.pause();
        stopClipButton.setTag("action_resume");
        stopClipButton.setImageResource(com.belrazo.binder.R.drawable.start_recording);

        showRecordDone();
    }

    private void resumeRecording() {
        // Moves the base forward by the paused interval. With pausedElapsed -5000 and resuming at
        // 9000, the base becomes 4000, so the clock continues from 5 seconds.
        recordTimer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
        recordTimer.start();
        stopClipButton.setTag("action_pause");
        stopClipButton.setImageResource(com.belrazo.binder.R.drawable.pause_recording);

        hideRecordDone();
    }

    private void onDeleteClick(View v) {
        if (actionListener != null) {
            actionListener.onDeleteClick(v);
        }
    }

    private void onTodoClick(View v) {
        if (actionListener != null) {
            actionListener.onTodoClick(v);
        }
    }

    private void onMoreClick(View v) {
        if (actionListener != null) {
            actionListener.onMoreClick(v);
        }
    }

    /**
     * Resets the stop button to the pause state because an earlier session may have left the
     * resume tag on it. The timer base is set to now, so counting starts from zero.
     */
    @Override
    public void enterRecordMode() {
        super.enterRecordMode();

        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (modeFlipper != null) {
            ((ViewFlipper) modeFlipper).setDisplayedChild(1);
        }

        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        if (stopClipButton != null) {
            stopClipButton.setTag("action_pause");
            stopClipButton.setImageResource(com.belrazo.binder.R.drawable.pause_recording);
        }

        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    /**
     * Undoes what enterRecordMode and showRecordDone hid. The timer is reset and pausedElapsed
     * cleared, so the next session starts at zero.
     */
    @Override
    public void exitRecordMode() {
        super.exitRecordMode();

        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (modeFlipper != null) {
            ((ViewFlipper) modeFlipper).setDisplayedChild(0);
        }
        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }

        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.VISIBLE);
        }

        if (annotationToggle != null) {
            annotationToggle.setVisibility(View.VISIBLE);
        }

        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }

        if (clipDurationView != null) {
            clipDurationView.setText("");
        }

        recordTimer.reset();
        pausedElapsed = 0;
    }

    /**
     * While paused, the annotation toggle is unchecked and hidden, and the done button is shown.
     * The listener is then told about the pause.
     */
    @Override
    public void showRecordDone() {
        super.showRecordDone();

        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.VISIBLE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.GONE);
        }
        if (annotationToggle != null) {
            annotationToggle.setChecked(false);
            annotationToggle.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            actionListener.onRecordingPaused();
        }
    }

    /**
     * Reverses showRecordDone, except that it does not re-check the toggle, and tells the listener
     * recording resumed.
     */
    @Override
    public void hideRecordDone() {
        super.hideRecordDone();

        if (recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.VISIBLE);
        }
        if (annotationToggle != null) {
            annotationToggle.setVisibility(View.VISIBLE);
        }

        if (actionListener != null) {
            actionListener.onRecordingResumed();
        }
    }

    private void onRecordClick(View v) {
        // Cancels any queued message with code 1 on the base class's handler before passing the
        // click on.
        handler.removeMessages(1);
        if (actionListener != null) {
            actionListener.onRecordClick(v);
        }
    }

    /**
     * Leaves annotation mode and closes any open popups before handing the click to the listener.
     */
    private void onCommentsClick(View v) {
        setAnnotationMode(false);
        dismissPopups();
        if (actionListener != null) {
            actionListener.onCommentsClick(v);
        }
    }

    public void setAnnotationVisible(boolean visible) {
    }

    /**
     * Zero hides the badge and counts above 99 show "...". For example, 42 shows "42" and 150
     * shows "...".
     */
    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void setRecordVisible(boolean visible) {
        if (recordButton != null) {
            recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCommentsVisible(boolean visible) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setModeVisible(boolean textModeVisible, boolean annotationModeVisible) {
        super.setModeVisible(textModeVisible, annotationModeVisible);
        if (recAnnotationButton != null) {
            // The recording annotation button follows the text-mode flag, not the annotation flag.
            recAnnotationButton.setVisibility(textModeVisible ? View.VISIBLE : View.GONE);
        }
    }
}
