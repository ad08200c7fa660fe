/*
 * A preference row for choosing a plan from a radio group, with a label naming the current plan, a
 * limitations text, and a standard option with its separator. Every bind looks the views up again
 * and restores the checked radio and the plan label. It also wires the listener supplied from
 * outside, and applies the compact layout when the expanded flag is set.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * View fields are refreshed on each bind; before the first bind they are null and the setters
 * below do nothing, except that the plan's text and radio are kept and set on bind.
 */
public class PackPreference extends Preference {

    private RadioGroup planGroup;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private TextView yourPlanView;
    private String yourPlanText;
    /**
     * NO_ID means no plan has been chosen yet; any other value is the radio button id to check on
     * the next bind.
     */
    private int checkedPlanId = View.NO_ID;
    private TextView limitationsView;
    private RadioButton standardButton;
    private View separatorView;
    private boolean expanded = false;

    public PackPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display, truncating the
     * result; for example, 12dp at density 2.0 gives 24px.
     */
    private int dpToPx(int dp){
        Resources r = getContext().getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_pack_pref);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener){
        this.checkedChangeListener = listener;
    }

    /**
     * Hides the radio group and the limitations text and re-pads the plan label, so only the
     * current plan stays in view. All three steps are skipped while planGroup is null.
     */
    public void applyCompactLayout(){
        if(planGroup != null){
            planGroup.setVisibility(View.GONE);
        }
        if(planGroup != null){
            limitationsView.setVisibility(View.GONE);
        }
        if(planGroup != null){
            yourPlanView.setPadding(0, dpToPx(12), 0, dpToPx(18));
        }
    }

    public void setExpanded(boolean expanded){
        // The flag is only stored here and takes effect at the next bind.
        this.expanded = expanded;
    }

    public boolean isExpanded(){
        return this.expanded;
    }

    public void setYourPlanText(String name){
        // Null or empty names are ignored, so an earlier plan text is kept rather than blanked.
        if(!TextUtils.isEmpty(name)){
            yourPlanText = name;
        }
        if(yourPlanView != null && !TextUtils.isEmpty(name)){
            yourPlanView.setText(name);
        }
    }

    public void checkPlan(int resourceId){
        checkedPlanId = resourceId;
        if(planGroup != null) {
            planGroup.check(resourceId);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The plan may be checked before the row is bound, or picked on the row bound before
        if (planGroup != null && planGroup.getCheckedRadioButtonId() != View.NO_ID) {
            // The old group's selection is read before planGroup is replaced below, so a pick the
            // user made survives the rebind; reversing these steps would lose it.
            checkedPlanId = planGroup.getCheckedRadioButtonId();
        }
        planGroup = (RadioGroup)holder.findViewById(R.id.radio_group_pack);
        if(planGroup != null){
            // This is set on every bind because the group view may be new, so a listener given
            // after binding reaches the view only at the next bind.
            planGroup.setOnCheckedChangeListener(this.checkedChangeListener);
            if (checkedPlanId != View.NO_ID) {
                // Checked once the list is laid out, so that the listener may change other rows
                final RadioGroup group = planGroup;
                // The group and id are captured in finals so the posted task checks this id on
                // this group even if the fields change before it runs.
                final int planId = checkedPlanId;
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        group.check(planId);
                    }
                });
            }
        }

        yourPlanView = (TextView) holder.findViewById(R.id.tv_your_plan);
        // The plan may be told before the row is bound (or the row rebound after it)
        if (yourPlanView != null && yourPlanText != null) {
            yourPlanView.setText(yourPlanText);
        }
        limitationsView = (TextView) holder.findViewById(R.id.tv_plan_limitations);
        standardButton = (RadioButton) holder.findViewById(R.id.radio_standard);
        separatorView = holder.findViewById(R.id.separator);

        // Runs last because applyCompactLayout uses the label and limitations views found just
        // above.
        if(isExpanded()) {
            applyCompactLayout();
        }
    }

    public void setLimitationsText(String name) {
        // Before the first bind this does nothing and the text is not kept. Empty text hides the
        // view instead of showing a blank.
        if (limitationsView != null) {
            if (!TextUtils.isEmpty(name)) {
                limitationsView.setText(name);
                limitationsView.setVisibility(View.VISIBLE);
            } else {
                limitationsView.setVisibility(View.GONE);
            }
        }
    }

    public void setStandardVisible(boolean visible){
        if(standardButton != null){
            standardButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if(separatorView != null){
            separatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
