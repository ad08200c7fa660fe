/*
 * Lists the password rules beside a password field and checks a password against them. Each
 * LabelCountItem carries a label, a minimum count and, for special characters, the allowed set;
 * its selected flag means the rule is met. validatePassword recomputes that flag for every rule,
 * calls notifyDataSetChanged so getView repaints each row's color and icon, and returns true only
 * when all rules hold. getView builds the row text from the label and count, choosing singular or
 * plural wording.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.vo.LabelCountItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordRuleAdapter extends BaseAdapter {
    /**
     * Starts empty so the adapter reports zero rows before setRules.
     */
    private List<LabelCountItem> rules = new ArrayList<>();
    private Context context;

    public PasswordRuleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference without refreshing; rows update on the next
     * notifyDataSetChanged, which validatePassword issues.
     */
    public void setRules(List<LabelCountItem> rules) {
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int i) {
        return rules.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LabelCountItem item = rules.get(i);
        RuleViewHolder ruleViewHolder = null;
        // Inflates and caches the row views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, null);
            ruleViewHolder = new RuleViewHolder();
            ruleViewHolder.indicator = (ImageView) view.findViewById(R.id.password_rule_indicator);
            ruleViewHolder.text = (TextView) view.findViewById(R.id.password_rule_text);
            view.setTag(ruleViewHolder);
        } else {
            ruleViewHolder = (RuleViewHolder) view.getTag();
        }

        // A met rule gets the right-color text and right indicator; an unmet rule gets the
        // neutral-border color and the error indicator.
        if (item.isSelected()) {
            ruleViewHolder.text.setTextColor(BinderSdkManager.getColor(R.color.password_rule_right));
            ruleViewHolder.indicator.setImageResource(R.drawable.pssword_rule_right);
        } else {
            ruleViewHolder.text.setTextColor(BinderSdkManager.getColor(R.color.transaction_neutral_border));
            ruleViewHolder.indicator.setImageResource(R.drawable.password_rule_error);
        }

        String character = "";
        // Counts above one pick the plural string: character with count 8 formats
        // At_least_x_characters, count 1 formats At_least_x_character. An unknown label leaves the
        // text empty.
        if (item.getLabel().equals("character")) {
            if (item.getCount() > 1) {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_characters, item.getCount());
            } else {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_character, item.getCount());
            }
        } else if (item.getLabel().equals("lowercase")) {
            if (item.getCount() > 1) {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_lower_cases, item.getCount());
            } else {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_lower_case, item.getCount());
            }
        } else if (item.getLabel().equals("uppercase")) {
            if (item.getCount() > 1) {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_upper_cases, item.getCount());
            } else {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_upper_case, item.getCount());
            }
        } else if (item.getLabel().equals("digit")) {
            if (item.getCount() > 1) {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_numeric_characters, item.getCount());
            } else {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_numeric_character, item.getCount());
            }
        } else if (item.getLabel().equals("special")) {
            if (item.getCount() > 1) {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_special_characters, item.getCount());
            } else {
                character = BinderSdkManager.getFormattedString(R.string.At_least_x_special_character, item.getCount());
            }
        }
        ruleViewHolder.text.setText(character);
        return view;
    }

    public boolean validatePassword(String password) {
        // Each item is re-evaluated in place, so the selected flags persist for getView to read.
        if (rules.size() > 0) {
            int success = 0;
            for (LabelCountItem item : rules) {
                // An empty or null password fails the length rule; otherwise count 6 rejects abc12
                // (5 characters) and accepts abc123.
                if (item.getLabel().equals("character")) {
                    if (TextUtils.isEmpty(password)) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(password.length() >= item.getCount());
                    }
                }
                if (item.getLabel().equals("lowercase")) {
                    // Each group skips other characters and takes one lowercase letter, so n
                    // letters anywhere match. With count 2, "abX" and "aXb" both match.
                    Pattern pattern = Pattern
                            .compile("(?:[^a-z]*[a-z]){" + item.getCount() + ",}");
                    item.setSelected(pattern.matcher(password).find());
                }
                if (item.getLabel().equals("uppercase")) {
                    // Same counting pattern as lowercase, applied to A to Z.
                    Pattern pattern = Pattern
                            .compile("(?:[^A-Z]*[A-Z]){" + item.getCount() + ",}");
                    item.setSelected(pattern.matcher(password).find());
                }
                if (item.getLabel().equals("digit")) {
                    // Digits use the same counting pattern; count 2 accepts a1b2 and rejects ab1.
                    Pattern pattern = Pattern
                            .compile("(?:[^0-9]*[0-9]){" + item.getCount() + ",}");
                    item.setSelected(pattern.matcher(password).find());
                }
                if (item.getLabel().equals("special")) {
                    // The description holds the allowed special characters, placed inside a
                    // character class. Backslashes, carets, hyphens, ampersands and brackets are
                    // escaped so they stay literal: "!@[]" with count 1 needs one of !, @, [ or ].
                    String reg = item.getDescription();
                    if (!TextUtils.isEmpty(reg)) {
                        reg = reg.replace("\\", "\\\\").replace("^", "\\^")
                                .replace("-", "\\-").replace("&", "\\&");
                        if (reg.contains("[")) {
                            reg = reg.replace("[", "\\[");
                        }
                        if (reg.contains("]")) {
                            reg = reg.replace("]", "\\]");
                        }
                    }
                    // With no allowed set, the rule counts as met only when its count is zero or
                    // less.
                    if (TextUtils.isEmpty(reg)) {
                        item.setSelected(item.getCount() <= 0);
                    } else {
                        // Example: set !@ with count 2 builds (?:[^!@]*[!@]){2,}, which finds a!b@
                        // but not a!b.
                        Pattern pattern = Pattern
                                .compile("(?:[^" + reg + "]*[" + reg + "]){" + item.getCount() + ",}");
                        item.setSelected(pattern.matcher(password).find());
                    }
                }

                // Tallies met rules for the all-rules check below.
                if (item.isSelected()) {
                    success += 1;
                }
            }
            // Refreshes the rows so each indicator reflects the flag just set.
            notifyDataSetChanged();
            // Every rule must be met. One unmet rule rejects the password.
            if (success == rules.size()) {
                return true;
            }
            return false;
        }
        // When no rules are loaded, only a non-blank check is applied
        return TextUtils.isEmpty(password) ? false : password.trim().length() <= 0 ? false : true;
    }

    /**
     * Holds a row's indicator and text views, stored as the row's tag so recycled rows skip repeat
     * lookups.
     */
    class RuleViewHolder {
        ImageView indicator;
        TextView text;
    }
}
