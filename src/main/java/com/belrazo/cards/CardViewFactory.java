/*
 * Turns a JSON payload of card components into one vertical LinearLayout of Android views.
 * createDetailView and createFeedView both delegate to buildCardViews, passing the mode string
 * "detail" or "feed". buildCardViews parses the JSON with Gson into a CardsEntity and walks its
 * data list in order. It filters each component by comparing its view field with the mode, maps
 * the component id to a card view class, and appends the result. In feed mode, skipped detail-only
 * components cause one footer row after all cards. A static layoutMode int is written and read
 * through setLayoutMode and getLayoutMode.
 */
package com.belrazo.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.CardsEntity;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.view.Bd1CardView;
import com.belrazo.cards.view.Be1CardView;
import com.belrazo.cards.view.Bf1CardView;
import com.belrazo.cards.view.Bg1CardView;
import com.belrazo.cards.view.Bh1CardView;
import com.belrazo.cards.view.Bi1CardView;
import com.belrazo.cards.view.ButtonImageCardView;
import com.belrazo.cards.view.ButtonListCardView;
import com.belrazo.cards.view.DualButtonCardView;
import com.belrazo.cards.view.Ha1CardView;
import com.belrazo.cards.view.Hb1CardView;
import com.belrazo.cards.view.Hc1CardView;
import com.belrazo.cards.view.Hd1CardView;
import com.belrazo.cards.view.He1CardView;
import com.belrazo.cards.view.Hf1CardView;
import com.belrazo.cards.view.IconButtonsCardView;
import com.belrazo.cards.view.PlainButtonCardView;
import com.belrazo.cards.view.QuickRepliesView;
import com.belrazo.cards.view.SingleButtonCardView;
import com.belrazo.cards.view.SquareCardView;
import com.belrazo.cards.view.StandardCardView;
import com.belrazo.cards.view.TallCardView;
import com.belrazo.cards.view.TitleCardView;
import com.belrazo.cards.view.TitleLinesCardView;
import com.belrazo.cards.view.TripleButtonCardView;
import com.belrazo.cards.view.TwoColumnCardView;
import com.belrazo.cards.view.WideCardView;

import java.util.List;


public class CardViewFactory {
    /**
     * Static, so one value is shared by every caller in the process; it starts at 0 and only
     * setLayoutMode changes it.
     */
    private static  int layoutMode = 0;
    /**
     * Callbacks for the card views. The factory only forwards the instance to the button card and
     * ratio card constructors, so which method fires for which tap is decided in those classes;
     * QuickRepliesView and the BA1 to HF1 cards are built without it.
     */
    public interface CardActionListener{
        public void onImageAction(ImageView imageView, String id);

        public void onButtonAction(CardsDef.ButtonType type, String id);

        public void onViewAction(View imageView, String id);
    }

    /**
     * Builds the full stack for a detail screen: components whose view is "feed" are dropped, and
     * the view-more footer is never added in this mode.
     */
    public static View createDetailView(Context context, String json, boolean readOnly, CardActionListener listener) {
        return buildCardViews(context, json, "detail", readOnly , listener);
    }

    /**
     * Builds the feed version: components marked "detail" are left out, and if any were, a
     * view-more row closes the list.
     */
    public static View createFeedView(Context context, String json, boolean readOnly, CardActionListener listener) {
        return buildCardViews(context, json, "feed", readOnly, listener);
    }

    /**
     * mode is both compared against each component's view field and forwarded to the button and
     * text card constructors; readOnly is only forwarded.
     */
    private static View buildCardViews(Context context, String json, String mode, boolean readOnly, CardActionListener listener) {

        // Vertical container that receives every built card and the optional footer in component
        // order; it is returned even when nothing was added.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Gson maps the JSON onto CardsEntity; the list returned by getData drives every step
        // below.
        CardsEntity entity = new Gson().fromJson(json,CardsEntity.class);
        List<ComponentEntity> list = entity.getData();
        // Set only in feed mode, when at least one component was skipped as detail-only; it is
        // checked once, after the loop.
        boolean hasViewMore = false;
        for(ComponentEntity component: list) {
            // Null entries in the list are skipped rather than rendered.
            if (component == null) continue;

            String viewMode = component.getView();
            // A null or empty view field means no restriction, so the component appears in both
            // modes. Example: view "feed" with mode "detail" is skipped, while view "detail" with
            // mode "detail" falls through to the switch.
            if (!TextUtils.isEmpty(viewMode)) {
                if(TextUtils.equals(viewMode,"feed") && TextUtils.equals(mode,"detail")) {
                    continue;
                }

                // Detail-only components are left out of the feed, which then shows a "view more" footer
                if(TextUtils.equals(viewMode,"detail") && TextUtils.equals(mode,"feed")) {
                    hasViewMore = true;
                    continue;
                }

            }

            // Stays null for any id not matched below, so unknown component ids add nothing to the
            // layout.
            View view = null;
            // A String switch compares with equals, so ids must match exactly, including case, and
            // a null id throws NullPointerException. The A-prefixed ids with a listener get button
            // cards. BA1 through HF1 and AQ1 get mode and readOnly but no listener. MA1 to MD1 get
            // only the listener.
            switch (component.getId()) {
                case "AA1":
                    view = new TripleButtonCardView(context, component, mode, readOnly, listener);
                    break;
                case "AD1":
                    view = new SingleButtonCardView(context, component, mode, readOnly, listener);
                    break;
                case "AE1":
                    view = new PlainButtonCardView(context, component, mode, readOnly, listener);
                    break;
                case "AF1":
                    view = new DualButtonCardView(context, component, mode, readOnly, listener);
                    break;
                case "AG1":
                    view = new ButtonImageCardView(context, component, mode, readOnly, listener);
                    break;
                case "AH1":
                    view = new IconButtonsCardView(context, component, mode, readOnly, listener);
                    break;
                case "AI1":
                    view = new ButtonListCardView(context, component, mode, readOnly, listener);
                    break;
                case "AQ1":
                    // QuickRepliesView takes no listener; its adapter only sets the text and tag
                    // of each button.
                    view = new QuickRepliesView(context, component, mode, readOnly);
                    break;
                case "BA1":
                    view = new TitleCardView(context, component, mode, readOnly);
                    break;

                case "BB1":
                    view = new TitleLinesCardView(context, component, mode, readOnly);

                    break;

                case "BC1":
                    view = new TwoColumnCardView(context, component, mode, readOnly);
                    break;
                case "BD1":
                    view = new Bd1CardView(context, component, mode, readOnly);
                    break;
                case "BE1":
                    view = new Be1CardView(context, component, mode, readOnly);
                    break;

                case  "BF1":
                    view = new Bf1CardView(context, component, mode, readOnly);
                    break;

                case "BG1":
                    view = new Bg1CardView(context, component, mode, readOnly);
                    break;

                case "BH1":
                    view = new Bh1CardView(context, component, mode, readOnly);
                    break;
                case "BI1":
                    view = new Bi1CardView(context, component, mode, readOnly);
                    break;
                case "HA1":
                    view = new Ha1CardView(context, component, mode, readOnly);
                    break;
                case "HB1":
                    view = new Hb1CardView(context, component, mode, readOnly);
                    break;
                case "HC1":
                    view = new Hc1CardView(context, component, mode, readOnly);
                    break;
                case "HD1":
                    view = new Hd1CardView(context, component, mode, readOnly);
                    break;
                case "HE1":
                    view = new He1CardView(context, component, mode, readOnly);
                    break;
                case "HF1":
                    view = new Hf1CardView(context, component, mode, readOnly);
                    break;
                case "MA1":
                    // The MA1 to MD1 classes differ only in the value their getRatio returns, and
                    // they receive neither mode nor readOnly.
                    view = new WideCardView(context, component, listener);
                    break;
                case "MB1":
                    view = new StandardCardView(context, component, listener);
                    break;
                case "MC1":
                    view = new TallCardView(context, component, listener);
                    break;
                case "MD1":
                    view = new SquareCardView(context, component, listener);
                    break;
            }

            if (view != null) {
                // Full parent width, with height taken from the card's own content; the footer
                // below uses the same params.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);

                layout.addView(view);
            }
        }
        // The footer is appended last and at most once, however many components were skipped.
        if(hasViewMore) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the XML root layout params are not applied; params
            // are set explicitly below instead.
            View view = inflater.inflate(R.layout.layout_ak_1,null,false);
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            // The localized View_more string, followed by four spaces and a right arrow character.
            textView.setText(context.getString(R.string.View_more) + "    \u2192");
            if (view != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);

                layout.addView(view);
            }
        }
        return layout;
    }

    /**
     * Overwrites the single process-wide value for every caller.
     */
    public static void setLayoutMode(int mode){
        layoutMode = mode;
    }

    public static int getLayoutMode(){
        return  layoutMode;
    }
}
