/*
 * Shows a list of TimedFlag entries as a horizontal row and keeps one item marked as current,
 * snapping the row so an item lines up at the left edge. initView builds the RecyclerView, layout
 * manager and inner adapter, and hooks touch and scroll listeners. scrollToPosition and
 * smoothScrollToPosition both go through computeScrollX, which works out the pixel distance,
 * updates currentPosition, tells the listener and refreshes the old and new current items. After a
 * drag settles, the scroll listener snaps to the first visible item through the same path. The
 * data list is held by reference and changed by the add, remove and sort calls, which refresh the
 * adapter through notifyDataChanged.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.ClickableViewHolder;
import com.belrazo.binder.ui.vo.TimedFlag;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static com.belrazo.binder.ui.util.DateFormatUtil.toDateKey;

public class CalendarView extends RelativeLayout {
	private static final String TAG = CalendarView.class.getSimpleName();
	private RecyclerView recyclerView;
	private CalendarAdapter adapter;
	private CalendarListener listener;
	private ViewHolderFactory viewHolderFactory;
	/**
	 * Holds the caller's list itself, not a copy: setDatas stores the reference and getDataList
	 * returns it, so outside changes show only after notifyDataChanged.
	 */
	private List<TimedFlag> mDatas;
	LinearLayoutManager layoutManager;
	/**
	 * The item marked current by the last computeScrollX call; it is refreshed there so its old
	 * highlight is cleared.
	 */
	private int previousPosition = 0;
	private int currentPosition = 0;
	/**
	 * Set by a drag (ACTION_MOVE) and cleared once the scroll goes idle, so only user scrolls
	 * trigger the snap, not scrolls started from code.
	 */
	private boolean scrolledByUser = false;

	public CalendarView(Context context) {
		super(context);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(VERSION_CODES.LOLLIPOP)
	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private void setAdapter(RecyclerView.Adapter adapter) {
		if (adapter != null && recyclerView != null) {
			recyclerView.setAdapter(adapter);
		}
	}

	private void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager != null && recyclerView != null) {
			recyclerView.setLayoutManager(layoutManager);
		}
	}


	public List<TimedFlag> getDataList() {
		return mDatas;
	}

	/**
	 * Both position helpers return 0 when there is no view or no linear layout manager.
	 */
	public int getFirstItemPosition() {
		if (recyclerView != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			}
		}
		return 0;
	}

	public int getLastItemPosition() {
		if (recyclerView != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			}
		}
		return 0;
	}

	public void setDatas(List<TimedFlag> mDatas) {
		this.mDatas = mDatas;
		notifyDataChanged();
	}

	public void setListener(CalendarListener listener) {
		this.listener = listener;
	}

	public void setViewHolderInterface(ViewHolderFactory dynaticViewHolder) {
		this.viewHolderFactory = dynaticViewHolder;
	}

	/**
	 * Works out the horizontal pixels needed to put the item at position at the left edge, using
	 * the first child's offset and width, or the dimension resource width when there is no child.
	 */
	private int computeScrollX(int position) {
		// 第一个可见Child 得位置
		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		View child = recyclerView.getChildAt(0);
		int defaultWidth = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
		int width = defaultWidth;
		int left = 0;
		if (child != null) {
			left = child.getLeft(); // childLeftX
			width = child.getWidth();
			// A left edge at or past a full width is reduced to the part within one item; for
			// example, 250 with width 100 becomes 50.
			if (left >= width) {
				left %= width;
			}
		}
		int flag = 0;
		// When more than half of the first child is hidden, the snap goes to the next item
		// instead. Example: width 100, left -60, position 5, first visible 2: left becomes 40, x =
		// 3 * 100 + 40 = 340, and currentPosition becomes 6. With left -30 it stays, x = 270 and
		// currentPosition is 5.
		if (Math.abs(left) > width / 2) {
			left += width;
			flag = 1;
		}

		Log.d(TAG, "getScrollX position = " + position + " width = " + width + " childLeft = " + left);
		Log.d(TAG, "getScrollX FirstVisibleItem = " + firstPosition);
		int x = (position - firstPosition) * width + left; // 所需要滚动的距离
		currentPosition = position + flag;
		if (listener != null) {
			listener.onPositionChanged(currentPosition);
		}
		// Rebinding both the old and new current items lets each holder redraw against the new
		// currentPosition passed in onBindViewHolder.
		adapter.notifyItemChanged(previousPosition);
		adapter.notifyItemChanged(currentPosition);
		previousPosition = currentPosition;
		Log.d(TAG, "getScrollX x = " + x);
		return x;
	}

	public void sortDataList() {
		if (mDatas != null) {
			// Entries with a null flag or date go to the end; the rest are in ascending time.
			Collections.sort(mDatas, dateComparator);
			notifyDataChanged();
		}
	}

	public void addDataList(List<TimedFlag> dataList, int pos) {
		if (mDatas == null) {
			mDatas = new ArrayList<>();
		}
		// pos must be within 0 and the list size, as List.addAll requires.
		mDatas.addAll(pos, dataList);
		notifyDataChanged();
	}

	public void scrollToDate(Date date) {
		if (mDatas != null) {
			int pos = 0;
			// Items match by their date key, so any time on the same day matches; if none matches,
			// pos ends at the list size.
			for (TimedFlag timedFlag : mDatas) {
				String dateKey = toDateKey(timedFlag.getDate().getTime());
				String targetKey = toDateKey(date.getTime());
				if (TextUtils.equals(targetKey, dateKey)) {
					break;
				}
				pos += 1;
			}
			int first = getFirstItemPosition();
			int last = getLastItemPosition();
			// An item outside the visible range jumps straight there; a visible one is scrolled to
			// smoothly.
			if (pos < first || pos > last) {
				Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + pos);
				scrollToPosition(pos);
			} else {
				Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + pos);
				smoothScrollToPosition(pos);
			}
		}
	}

	public void addData(TimedFlag dayFlag, boolean refresh) {
		if (mDatas == null) {
			mDatas = new ArrayList<>();
		}
		mDatas.add(dayFlag);
		if (refresh) {
			notifyDataChanged();
		}
	}

	public void removeDataByDate(String parseText, boolean refresh) {
		if (mDatas != null) {
			for (Iterator<TimedFlag> i = mDatas.iterator(); i.hasNext(); ) {
				TimedFlag timedFlag = i.next();
				Date date = timedFlag.getDate();
				String dateKey = toDateKey(date.getTime());
				// Only the first entry with this date key is handled: a future date just clears
				// its checked flag and stays in the list, a past or present one is removed.
				if (TextUtils.equals(parseText, dateKey)) {
					Date now = new Date();
					if (date.after(now)) {
						timedFlag.setChecked(false);
					} else {
						mDatas.remove(timedFlag);
					}
					// Leaving the loop right after the removal means the iterator is never
					// advanced over the changed list.
					break;
				}
			}
		}
		if (refresh) {
			notifyDataChanged();
		}
	}

	/**************************** RecycleView adapter **********************************/
	class CalendarAdapter extends RecyclerView.Adapter<ClickableViewHolder> {
		@Override
		public void onBindViewHolder(ClickableViewHolder holder, int position) {
			if (holder != null) {
				// Passing currentPosition lets each holder decide whether it is the current item.
				holder.onBindItem(mDatas.get(position), position, currentPosition);
			}
		}

		@Override
		public int getItemCount() {
			return (mDatas != null) ? mDatas.size() : 0;
		}

		@Override
		public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Without a factory set through setViewHolderInterface, null is returned here.
			ClickableViewHolder viewHolder = null;
			if (viewHolderFactory != null) {
				viewHolder = viewHolderFactory.createViewHolder(parent, viewType);
			}
			return viewHolder;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the stable ID that initView turns on.
			return position;
		}
	}


	public void scrollByX(int dx) {
		if (recyclerView != null) {
			recyclerView.scrollBy(dx, 0);
		}
	}

	public void smoothScrollByX(int dx) {
		if (recyclerView != null) {
			recyclerView.smoothScrollBy(dx, 0);
		}
	}

	public void scrollToPosition(int pos) {
		Log.d(TAG, "scrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
		if (recyclerView != null) {
			int x = computeScrollX(pos);
			scrollByX(x);
		}
	}

	public void smoothScrollToPosition(int pos) {
		Log.d(TAG, "smoothScrollToPosition position = " + pos + " mAdapter = " + adapter.getItemCount());
		if (recyclerView != null) {
			int x = computeScrollX(pos);
			smoothScrollByX(x);
		}
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private Comparator<TimedFlag> dateComparator = new Comparator<TimedFlag>() {
		@Override
		public int compare(TimedFlag o1, TimedFlag o2) {
			if (o1 == null || o1.getDate() == null) {
				return (o2 == null || o2.getDate() == null) ? 0 : 1;
			} else if (o2 == null || o2.getDate() == null) {
				return -1;
			}

			long date1 = o1.getDate().getTime();
			long date2 = o2.getDate().getTime();
			if (date1 == date2) {
				return 0;
			}
			return (date1 - date2) <= 0 ? -1 : 1;
		}
	};

	public interface CalendarListener {
		void onPositionChanged(int position);
		void onTouch(View view, MotionEvent event);
	}

	public interface ViewHolderFactory {
		ClickableViewHolder createViewHolder(ViewGroup parent, int viewType);
	}

	private void initView(Context context) {
		recyclerView = new RecyclerView(context);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new CalendarAdapter();
		// Stable IDs come from getItemId, which returns the position.
		adapter.setHasStableIds(true);
		setAdapter(adapter);
		addView(recyclerView);
		recyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					scrolledByUser = true;
				}
				if (listener != null) {
					listener.onTouch(view, event);
				}
				// Returning false leaves the event to the RecyclerView, so scrolling still works
				// while the listener observes each touch.
				return false;
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// When a user drag comes to rest, the row snaps to the first visible item;
				// clearing the flag keeps the snap's own scroll from snapping again.
				if (scrolledByUser && newState == RecyclerView.SCROLL_STATE_IDLE) {
					RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
					if (lm instanceof LinearLayoutManager) {
						LinearLayoutManager llm = (LinearLayoutManager) lm;
						int position = llm.findFirstVisibleItemPosition();
						int visibleLastPosition = llm.findLastVisibleItemPosition();
						currentPosition = position;
						smoothScrollToPosition(position);
					}
					scrolledByUser = false;
				}
			}
		});
	}
}
