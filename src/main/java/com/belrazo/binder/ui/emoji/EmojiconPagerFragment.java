/*
 * Emoji keyboard that pages through five categories, each split into grid pages of at most 32
 * emojis. onCreateView builds the pages of each category in order, counts them and derives the
 * first page index of each tab from those counts, so the tabs, page-count lookups and the
 * selected-tab highlight all map a page position to its category through the same boundaries. The
 * static helpers insert an emoji into an EditText at the selection and send a delete key to it.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.binder.ui.widget.EmojIconPageIndicator;
import com.belrazo.binder.ui.widget.IconTabProvider;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiconPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, EmojiconSelectionListener {
  private CustomViewPager pager;
  private EmojIconPageIndicator pageIndicator;
  private EmojiconPagerFragment.OnBackspaceListener backspaceListener;
  private PagerAdapter pagerAdapter;

  private View[] tabViews;
  private int selectedTab = -1;

  /**
   * Number of grid pages, not emojis, in each category; set in onCreateView.
   */
  private int peopleCount = 0;
  private int natureCount = 0;
  private int objectsCount = 0;
  private int carsCount = 0;
  private int punctuationCount = 0;

  /**
   * First page index of each category tab; entry k is the sum of the page counts of the categories
   * before it.
   */
  protected int tabStartPositions[] = new int[5];

  private class EmojiconPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements IconTabProvider {
    private List<EmojiconGridFragment> emojiconGridFragments;


    public EmojiconPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> emojiconGridFragments) {
      super(fm);
      this.emojiconGridFragments = emojiconGridFragments;
    }

    @Override
    public int getIconResId(int index) {
      return R.drawable.selector_emoji_icon_indicator;
    }

    @Override
    public Fragment getItem(int position) {
      return  emojiconGridFragments.get(position);
    }


    @Override
    public int getCount() {
      return emojiconGridFragments.size();
    }


    /**
     * Gives the number of pages in the tab containing this page, for the page indicator; e.g. with
     * starts 0, 3, 5, 6, 8, position 4 lies in [3, 5) and yields the nature count, 2.
     */
    @Override
    public int getPageItemCount(int position) {
      int count = 0;
      if (position >= tabStartPositions[0]  && position < tabStartPositions[1]) {
        count = peopleCount;
      } else if (position >= tabStartPositions[1]  && position < tabStartPositions[2]) {
        count = natureCount;
      } else if (position >= tabStartPositions[2]  && position < tabStartPositions[3]) {
        count = objectsCount;
      } else if (position >= tabStartPositions[3]  && position < tabStartPositions[4]) {
        count = carsCount;
      } else {
        count = punctuationCount;
      }
      return count;
    }

    /**
     * Returns the first page index of the tab holding this page; positions at or past the last
     * start fall to the final tab.
     */
    @Override
    public int getTabStart(int position) {
      if (position >= tabStartPositions[0]  && position < tabStartPositions[1]) {
        return tabStartPositions[0];
      }
      if (position >= tabStartPositions[1]  && position < tabStartPositions[2]) {
        return tabStartPositions[1];
      }
      if (position >= tabStartPositions[2]  && position < tabStartPositions[3]) {
        return tabStartPositions[2];
      }
      if (position >= tabStartPositions[3]  && position < tabStartPositions[4]) {
        return tabStartPositions[3];
      }
      return tabStartPositions[4];
    }


  }

  private List<EmojiconGridFragment> buildPages(int emojiconType) {
    Emojicon[] list = Emojicon.getEmojicons(emojiconType);
    // Returns null rather than an empty list when a category has no emojis, which callers use to
    // skip it.
    if (list.length <= 0) {
      return null;
    }
    List<EmojiconGridFragment> pages = new ArrayList<>();
    int offset = 0;
    // Rounds up so a partial last page is kept; e.g. 70 emojis give 70 / 32 = 2 plus 1 for the
    // remainder, 3 pages of 32, 32 and 6.
    int pageCount = list.length / 32;
    if (list.length % 32 != 0 ) {
      pageCount++;
    }
    for (int i = 0; i < pageCount; i++) {
      int pageElemCount = list.length - offset >= 32 ? 32 : list.length - offset;
      Emojicon[] elements = new Emojicon[pageElemCount];
      System.arraycopy(list, offset, elements, 0, pageElemCount);
      pages.add(EmojiconGridFragment.newInstance(0, elements, this));
      offset += 32;
      // Ends the loop once the copied range passes the list end; with exact multiples of 32 the
      // loop ends by its own count.
      if (offset > list.length) break;
    }
    return pages;
  }

  public static EmojiconPagerFragment newInstance() {
    EmojiconPagerFragment fragment = new EmojiconPagerFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public EmojiconPagerFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Unlike the grid fragment, a missing backspace listener is allowed here; backspace clicks are
    // then ignored.
    if(getActivity() instanceof OnBackspaceListener){
      backspaceListener = (OnBackspaceListener) getActivity();
    }else{
      if(getParentFragment() instanceof OnBackspaceListener){
        backspaceListener = (OnBackspaceListener) getParentFragment();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.emojicons, container, false);

    pager = (CustomViewPager) view.findViewById(R.id.emojis_pager);
    pager.addOnPageChangeListener(this);
    pager.setAutoAdjust(true);
    pageIndicator = (EmojIconPageIndicator) view.findViewById(R.id.pagerIndicator);

    // Categories are appended in tab order 1 to 5, which is the order tabStartPositions assumes.
    List<EmojiconGridFragment> pages = new ArrayList<EmojiconGridFragment>();
    List<EmojiconGridFragment> peoplePages = buildPages(1);

    if (peoplePages != null) {
      peopleCount = peoplePages.size();
      pages.addAll(peoplePages);
    }

    List<EmojiconGridFragment> naturePages = buildPages(2);
    if (naturePages != null) {
      natureCount = naturePages.size();
      pages.addAll(naturePages);
    }

    List<EmojiconGridFragment> objectsPages = buildPages(3);
    if (objectsPages != null) {
      objectsCount = objectsPages.size();
      pages.addAll(objectsPages);
    }

    List<EmojiconGridFragment> carsPages = buildPages(4);
    if (carsPages != null) {
      carsCount = carsPages.size();
      pages.addAll(carsPages);
    }

    List<EmojiconGridFragment> punctuationPages = buildPages(5);
    if (punctuationPages != null) {
      punctuationCount = punctuationPages.size();
      pages.addAll(punctuationPages);
    }

    // Uses the fragment manager that hosts this fragment, not the child manager, for the page
    // fragments.
    pagerAdapter = new EmojiconPagerAdapter(getFragmentManager(), pages);
    pager.setAdapter(pagerAdapter);

    tabViews = new View[5];

    tabViews[0] = view.findViewById(R.id.emojis_tab_1_people);
    tabStartPositions[0] = 0;

    tabViews[1] = view.findViewById(R.id.emojis_tab_2_nature);
    // An empty category adds 0 here, so its start equals the next tab's start and its range holds
    // no pages.
    tabStartPositions[1] = peopleCount;

    tabViews[2] = view.findViewById(R.id.emojis_tab_3_objects);
    tabStartPositions[2] = tabStartPositions[1] + natureCount;

    tabViews[3] = view.findViewById(R.id.emojis_tab_4_cars);
    tabStartPositions[3] = tabStartPositions[2] + objectsCount;

    tabViews[4] = view.findViewById(R.id.emojis_tab_5_punctuation);
    tabStartPositions[4] = tabStartPositions[3] + carsCount;


    for ( int i = 0; i < tabViews.length; i++){
      final int tab = i;
      tabViews[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tapping a tab jumps to that category's first page.
          pager.setCurrentItem(tabStartPositions[tab]);
        }
      });
    }
    View backSpaceView = view.findViewById(R.id.emojis_tab_6_backspace);
    if (backSpaceView != null) {
      backSpaceView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(backspaceListener!=null){
            backspaceListener.onBackspaceClick(view);
          }
        }
      });
    }
    pageIndicator.setViewPager(pager);
    // Called by hand so the first tab is highlighted before the user scrolls, since setting the
    // adapter does not report page 0 here.
    onPageSelected(0);
    return view;
  }

  @Override
  public void onDestroy() {
    if(pager!=null){
      pager.removeOnPageChangeListener(this);
    }
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    backspaceListener = null;
    super.onDetach();
  }



  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    int tabId = 0;

    // Same boundary walk as getTabStart; positions at or past the last start map to tab 4.
    if (position >= tabStartPositions[0]  && position < tabStartPositions[1]) {
      tabId = 0;
    } else if (position >= tabStartPositions[1]  && position < tabStartPositions[2]) {
      tabId  = 1;
    } else if (position >= tabStartPositions[2]  && position < tabStartPositions[3]) {
      tabId = 2;
    } else if (position >= tabStartPositions[3]  && position < tabStartPositions[4]) {
      tabId = 3;
    } else {
      tabId = 4;
    }

    if (tabId == 0 || tabId == 1 || tabId == 2 || tabId == 3 || tabId == 4) {
      // The previous highlight is cleared only when one exists; selectedTab starts at -1.
      if (selectedTab >= 0 && selectedTab < tabViews.length) {
        tabViews[selectedTab].setSelected(false);
      }

      tabViews[tabId].setSelected(true);
      selectedTab = tabId;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Inserts the specified emojicon into the focused EditText
   *
   * @param editText
   * @param emojicon
   */
  public static void insertEmojicon(EditText editText, Emojicon emojicon) {
    if (editText == null || emojicon == null) {
      return;
    }
    int start = editText.getSelectionStart();
    int end = editText.getSelectionEnd();
    // A negative selection start means the field has no cursor, so the emoji is appended at the
    // end.
    if (start < 0) {
      editText.append(emojicon.getEmoji());
    } else {
      // min and max let a selection made right to left still replace the right range.
      editText.getText().replace(Math.min(start, end), Math.max(start, end),
              emojicon.getEmoji(), 0, emojicon.getEmoji().length());
    }
  }

  /**
   * Removes emojis if any, otherwise deletes 1 char to the left
   *
   * @param editText
   */
  public static void deleteBackward(EditText editText) {
    // Only a key-down for the delete key is sent, and the EditText handles it as it would a key
    // press.
    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
            KeyEvent.KEYCODE_ENDCALL);
    editText.dispatchKeyEvent(event);
  }

  /**
   * A callback interface.
   *
   */
  public interface OnBackspaceListener{
    public void onBackspaceClick(View v);
  }

}
