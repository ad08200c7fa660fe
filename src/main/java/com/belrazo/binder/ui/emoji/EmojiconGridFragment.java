/*
 * Shows one page of up to 32 emojis as an 8-by-4 grid. In onViewCreated the slot array is filled
 * with empty sentinels, then overwritten with emojis from the arguments or a type lookup, so short
 * pages are padded. Clicks on empty slots do nothing, a delete slot goes to the backspace listener
 * and any other slot goes to the emoji click listener, both found in onAttach from the host
 * activity or the parent fragment.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.belrazo.sdk.R;

import java.util.Arrays;

public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
  private Emojicon[] emojicons;
  private int emojiconType;
  private OnEmojiconClickListener listener;
  private EmojiconPagerFragment.OnBackspaceListener backspaceListener;

  /**
   * The pager always passes type 0, so the given array is what the page shows.
   */
  protected static EmojiconGridFragment newInstance(int emojiconType, Emojicon[] emojicons, EmojiconSelectionListener listener) {
    EmojiconGridFragment fragment = new EmojiconGridFragment();
    Bundle args = new Bundle();
    args.putInt("emojiconType", emojiconType);
    args.putParcelableArray("emojicons", emojicons);
    fragment.setArguments(args);
    fragment.setEmojiconListener(listener);
    return fragment;
  }

  private void setEmojiconListener(EmojiconSelectionListener listener){
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity is checked before the parent fragment; if neither implements the listener,
    // attaching fails with an exception.
    if (context instanceof OnEmojiconClickListener) {
      this.listener = (OnEmojiconClickListener) context;
    } else {
      if (getParentFragment() instanceof OnEmojiconClickListener) {

        this.listener = (OnEmojiconClickListener) getParentFragment();

      } else {
        throw new IllegalArgumentException(context + " must implement interface "
          + OnEmojiconClickListener.class.getSimpleName());
      }
    }

    // The backspace listener is required in the same way, so a host must implement both
    // interfaces.
    if (context instanceof EmojiconPagerFragment.OnBackspaceListener) {
      this.backspaceListener = (EmojiconPagerFragment.OnBackspaceListener) getActivity();
    } else {
      if (getParentFragment() instanceof EmojiconPagerFragment.OnBackspaceListener) {

        this.backspaceListener = (EmojiconPagerFragment.OnBackspaceListener) getParentFragment();

      } else {
        throw new IllegalArgumentException(context + " must implement interface "
          + EmojiconPagerFragment.OnBackspaceListener.class.getSimpleName());
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.emojicon_grid, container, false);
    return view;
  }

  @Override
  public void onDetach() {
    // Clearing both listeners on detach is why onItemClick checks them for null.
    listener = null;
    backspaceListener = null;
    super.onDetach();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
    if (EmojiconAdapter.emptyEmojicon.equals(adapterView.getItemAtPosition(position))) {
      // empty res do nothing
    } else if (EmojiconAdapter.deleteEmojicon.equals(adapterView.getItemAtPosition(position))) {
      if (backspaceListener != null) {
        backspaceListener.onBackspaceClick(view);
      }
    } else {
      if (listener != null) {
        listener.onEmojiconClick((Emojicon) adapterView.getItemAtPosition(position));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArray("emojicons", emojicons);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

    // 32 slots match 8 columns by 4 rows; every slot starts as the empty sentinel so unused cells
    // stay blank and inactive.
    emojicons = new Emojicon[32];
    Arrays.fill(this.emojicons, EmojiconAdapter.emptyEmojicon);

    if (getArguments() == null) {
      emojiconType = 0;
      // Without arguments the default set is used, cut to the first 32 when longer; e.g. 40
      // defaults show only 40 minus 8 beyond the page, i.e. the first 32.
      System.arraycopy(DefaultEmojicons.emojicons, 0, emojicons, 0, DefaultEmojicons.emojicons.length < 32 ? DefaultEmojicons.emojicons.length : 32);
    } else {
      emojiconType = getArguments().getInt("emojiconType");
      if (emojiconType == 0) {
        Parcelable[] parcels = getArguments().getParcelableArray("emojicons");
        // Pages built by the pager hold at most 32 items, so this copy fits; any slots past the
        // array length keep the empty sentinel.
        for (int i = 0; i < parcels.length; i++) {
          emojicons[i] = (Emojicon) parcels[i];
        }
      } else {
        Emojicon[] list = Emojicon.getEmojicons(emojiconType);

        System.arraycopy(list, 0, emojicons, 0, list.length < 32 ? list.length : 32);
      }
    }
    EmojiconAdapter mAdapter = new EmojiconAdapter(view.getContext(), emojicons);
    gridView.setNumColumns(8);
    gridView.setAdapter(mAdapter);
    gridView.setOnItemClickListener(this);

    adjustGridHeight(gridView);
    mAdapter.notifyDataSetChanged();
  }

  public void adjustGridHeight(GridView gridView) {
    ListAdapter adapter = gridView.getAdapter();
    if (adapter == null) {
      return;
    }
    // Measures cell 0 with unspecified size (measure spec 0) and sets the grid to four of those
    // heights; e.g. a 48-pixel cell gives a 192-pixel grid, enough for all 4 rows of 8 columns.
    View view = adapter.getView(0, null, gridView);
    view.measure(0, 0);
    int height = view.getMeasuredHeight() * 4;
    ViewGroup.LayoutParams params = gridView.getLayoutParams();
    params.height = height;
    gridView.setLayoutParams(params);
  }

  public interface OnEmojiconClickListener {
    void onEmojiconClick(Emojicon emojicon);
  }


}
