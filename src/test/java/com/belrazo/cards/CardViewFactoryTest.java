/*
 * Checks that CardViewFactory builds a feed and a detail layout from the same cards JSON. The
 * feed, built with the third argument false, keeps the title and button cards, adds a "View more"
 * row and passes button taps to the listener. The detail view, built with true, starts with a
 * TitleCardView and reports no taps.
 */
package com.belrazo.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.view.TitleCardView;
import com.belrazo.cards.view.TripleButtonCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cards: a bot's cards JSON becomes card views; feed mode leaves detail-only parts out behind "View more". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardViewFactoryTest {
    /**
     * There are four cards: a text card, a card with two buttons, a card marked view detail, and
     * one with only an id. The feed expects 3 views: the first two cards plus View more.
     */
    private static final String JSON = "{\"data\":["
            + "{\"id\":\"BA1\",\"text\":\"Order 42\"},"
            + "{\"id\":\"AA1\",\"buttons\":[{\"id\":\"ok\",\"title\":\"Approve\",\"type\":\"postback\"},"
            + "{\"id\":\"site\",\"title\":\"Open\",\"type\":\"url\"}]},"
            + "{\"id\":\"BB1\",\"view\":\"detail\",\"title\":\"Details\"},"
            + "{\"id\":\"ZZ9\"}]}";

    /**
     * These are set only by onButtonAction, so they hold the last reported tap until the test
     * clears them.
     */
    private CardsDef.ButtonType pressedType;
    private String pressedId;

    private final CardViewFactory.CardActionListener listener = new CardViewFactory.CardActionListener() {
        @Override
        public void onImageAction(ImageView imageView, String id) {
        }

        @Override
        public void onButtonAction(CardsDef.ButtonType type, String id) {
            pressedType = type;
            pressedId = id;
        }

        @Override
        public void onViewAction(View imageView, String id) {
        }
    };

    @Test
    public void feedShowsCardsAndReportsButtons() {
        LinearLayout feed = (LinearLayout) CardViewFactory.createFeedView(RuntimeEnvironment.getApplication(), JSON, false, listener);
        // title card, button card and the "View more" row; the unknown ZZ9 is dropped
        assertEquals(3, feed.getChildCount());
        assertEquals("Order 42", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) feed.getChildAt(2).findViewById(R.id.text_view)).getText().toString().startsWith("View more"));

        TripleButtonCardView buttons = (TripleButtonCardView) feed.getChildAt(1);
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.button_2).getVisibility());
        // button_2 is the second entry of AA1's buttons, id "site" of type url, so the listener
        // should get ButtonType.URL and "site".
        buttons.findViewById(R.id.button_2).performClick();
        assertEquals(CardsDef.ButtonType.URL, pressedType);
        assertEquals("site", pressedId);

        LinearLayout detail = (LinearLayout) CardViewFactory.createDetailView(RuntimeEnvironment.getApplication(), JSON, true, listener);
        assertEquals(3, detail.getChildCount());
        assertTrue(detail.getChildAt(0) instanceof TitleCardView);
        // This is cleared so that a null after the click shows the detail view reported nothing,
        // rather than the feed's earlier "site".
        pressedId = null;
        detail.getChildAt(1).findViewById(R.id.button_1).performClick();
        assertEquals(null, pressedId); // read-only cards report nothing
    }
}
