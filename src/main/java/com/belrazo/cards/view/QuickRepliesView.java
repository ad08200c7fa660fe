/*
 * Horizontal row of quick-reply buttons for component id AQ1, built as a RecyclerView instead of a
 * card layout. The constructor stores the component and then installs a horizontal
 * LinearLayoutManager and a ButtonAdapter over getQuick_replies. The adapter inflates
 * layout_aq_item_1 for each created holder, and the holder caches its button_1. Binding only sets
 * text and tag; no click listener is attached in this class.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class QuickRepliesView extends RecyclerView {

    private ComponentEntity entity;

    public QuickRepliesView(Context context, ComponentEntity component, String mode, boolean readOnly){
        super(context);
        // entity must be assigned before setupLayout runs, because the adapter is built from its
        // quick replies.
        this.entity = component;

        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // The adapter holds the list reference it is given; a null list yields zero items through
        // getItemCount.
        setAdapter(new QuickRepliesView.ButtonAdapter(entity.getQuick_replies()));
    }



    public class ButtonAdapter extends RecyclerView.Adapter<QuickRepliesView.ButtonViewHolder> {
        public ButtonAdapter(List<ButtonEntity> buttons){
            this.buttons = buttons;
        }

        private List<ButtonEntity> buttons;

        @Override
        public QuickRepliesView.ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against parent with attachToRoot false, so the item's XML layout params
            // apply while the RecyclerView attaches the view itself.
            View view = inflater.inflate(R.layout.layout_aq_item_1, parent,false);

            return new ButtonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuickRepliesView.ButtonViewHolder holder, int position) {
            // position ranges from 0 to getItemCount() - 1, so a null list never reaches this
            // lookup.
            ButtonEntity button = buttons.get(position);

            holder.button.setText(button.getTitle());
            holder.button.setTag(button);
        }

        @Override
        public int getItemCount() {
            return buttons != null ? buttons.size():0;
        }
    }

    /**
     * Caches the button lookup so that rebinding a recycled item skips findViewById.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        protected Button button;

        public ButtonViewHolder(View view){
            super(view);

            button = (Button)view.findViewById(R.id.button_1);
        }
    }
}
