/*
 * Builds a bordered text field with two layers: a hint layer shown while the field is empty and
 * unfocused, and a content layer holding the real EditText. Styling comes from the CustomEditText
 * attributes, read once during construction and then recycled. The border and title colour follow
 * state: the focus colour while focused, the normal colour otherwise, and the error colour on
 * request. setBorderColor also falls back to the hint layer whenever the field is empty and
 * unfocused. Each text change is forwarded to a single listener, while editor actions go straight
 * to the inner EditText.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;

public class MXEditText extends LinearLayout
        implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {
    private Context context;
    private View rootView;
    private LinearLayout hintLayout;
    private LinearLayout contentLayout;
    private ImageView hintIcon;
    private TextView hintText;
    private EditText editText;
    private TextView passwordToggle;
    private ImageView rightIndicator;
    private TextView titleText;
    private RelativeLayout editLayout;
    private boolean hintIconVisible;
    private int normalColor;
    private int errorColor;
    private int focusColor;
    /**
     * Valid only from the constructor until the end of initView, which recycles it; it must not be
     * read later.
     */
    private TypedArray styledAttributes;
    /**
     * Starts false, so the first toggle tap reveals the text and sets the label to HIDE.
     */
    private boolean passwordVisible;
    private boolean inputIsPassword;
    private OnTextChangeListener textChangeListener;
    private TextView.OnEditorActionListener editorActionListener;

    public MXEditText(Context context) {
        super(context);
        this.context = context;
        // Built with null attributes, so every attribute takes the default given in initView.
        styledAttributes = context.obtainStyledAttributes(null, R.styleable.CustomEditText);
        initView(context);
    }

    public MXEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        styledAttributes =
                context.obtainStyledAttributes(attributeSet, R.styleable.CustomEditText);
        initView(context);
    }

    public MXEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Each constructor fills styledAttributes before initView, because initView reads from it.
        this.styledAttributes =
                context.obtainStyledAttributes(attributeSet, R.styleable.CustomEditText);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates the layout into this widget, then reads colours, hint, caption, password mode and
     * toggle visibility from the styled attributes, using the defaults shown when an attribute is
     * missing.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_edittext, this);
        editLayout = rootView.findViewById(R.id.mx_edittext_layout);
        // attribute indices within R.styleable.CustomEditText
        normalColor = styledAttributes.getColor(R.styleable.CustomEditText_normalColor,
                BinderSdkManager.getColor(R.color.transaction_neutral_border));
        focusColor = styledAttributes.getColor(R.styleable.CustomEditText_focusColor,
                BinderSdkManager.getColor(R.color.mxColorPrimary));
        errorColor = styledAttributes.getColor(R.styleable.CustomEditText_errorColor,
                BinderSdkManager.getColor(R.color.password_rule_error));
        hintLayout = rootView.findViewById(R.id.hint_layout);
        hintLayout.setOnClickListener(this);

        contentLayout = rootView.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(this);

        hintIcon = rootView.findViewById(R.id.hint_indicator_icon);
        hintIconVisible = styledAttributes.getBoolean(R.styleable.CustomEditText_showHintIcon, false);
        hintIcon.setVisibility(hintIconVisible ? VISIBLE : GONE);
        if (hintIconVisible) {
            int id = styledAttributes.getResourceId(R.styleable.CustomEditText_hintIcon, 0);
            hintIcon.setImageResource(id);
        }

        hintText = rootView.findViewById(R.id.hint_text);
        hintText.setText(styledAttributes.getText(R.styleable.CustomEditText_hintText));

        titleText = rootView.findViewById(R.id.mx_edittext_title);
        titleText.setText(styledAttributes.getText(R.styleable.CustomEditText_caption));

        editText = rootView.findViewById(R.id.mx_edittext_content);
        inputIsPassword = styledAttributes.getBoolean(R.styleable.CustomEditText_isPassword,
                false);
        // A password field masks its text; the toggle later switches between the masked and
        // visible-password variations.
        editText.setInputType(inputIsPassword ?
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD :
                InputType.TYPE_CLASS_TEXT);
        boolean focused = styledAttributes.getBoolean(R.styleable.CustomEditText_inputFocused, false);
        // This initial focus happens before the focus listener is registered below, so it does not
        // recolour the border.
        if (focused) {
            editText.requestFocus();
            showContentLayout();
        }

        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);

        passwordToggle = rootView.findViewById(R.id.content_password_show);
        boolean showPasswordToggle = styledAttributes
                .getBoolean(R.styleable.CustomEditText_showPasswordToggle, false);
        passwordToggle.setVisibility(showPasswordToggle ? VISIBLE : GONE);
        passwordToggle.setOnClickListener(this);

        rightIndicator = rootView.findViewById(R.id.indicator_right);
        styledAttributes.recycle();
    }

    private void focusAndShowKeyboard() {
        editText.requestFocus();
        // show keyboard
        KeyboardUtils.showKeyboard(context, editText);
    }

    /**
     * The label names the action the next tap will perform, so SHOW appears while text is masked.
     * Changing the input type moves the cursor, so it is put back at the end, for example at
     * position 8 for 8 characters.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            passwordToggle.setText(BinderSdkManager.getLocalizedString(R.string.SHOW));
        } else {
            passwordVisible = true;
            passwordToggle.setText(BinderSdkManager.getLocalizedString(R.string.HIDE));
        }

        editText.setInputType(
                passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // fix text selectoin after change input type
        editText.setSelection(editText.getText().length());
    }

    /**
     * Does nothing if the inner EditText is absent; otherwise it focuses, raises the keyboard and
     * reveals the content layer.
     */
    public void requestInputFocus() {
        if (editText != null) {
            editText.requestFocus();
            KeyboardUtils.showKeyboard(context, editText);
            showContentLayout();
        }
    }

    /**
     * The content layer is hidden as INVISIBLE, keeping its space, while the hint layer uses GONE.
     * Each call changes only its expected state, so repeated calls are no-ops.
     */
    public void showContentLayout() {
        if (contentLayout.getVisibility() == INVISIBLE) {
            contentLayout.setVisibility(VISIBLE);
        }
        if (hintLayout.getVisibility() == VISIBLE) {
            hintLayout.setVisibility(GONE);
        }
    }

    public void setErrorState() {
        setBorderColor(errorColor);
    }

    public void showHintLayout() {
        if (hintLayout.getVisibility() == GONE) {
            hintLayout.setVisibility(VISIBLE);
        }
        if (contentLayout.getVisibility() == VISIBLE) {
            contentLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns the current content as a String, giving "" for an empty field.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * A tap on the hint focuses and swaps to content. A tap on content sets the focus colour
     * directly, since focus may already be held and then onFocusChange would not fire.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hint_layout) {
            focusAndShowKeyboard();
            showContentLayout();
        } else if (view.getId() == R.id.content_layout) {
            focusAndShowKeyboard();
            setBorderColor(focusColor);
        } else if (view.getId() == R.id.content_password_show) {
            togglePasswordVisibility();
        }
    }

    @Override
    public void onFocusChange(View view, boolean foucs) {
        // Only the inner EditText has this listener, so the id check filters that view.
        if (view.getId() == R.id.mx_edittext_content) {
            setBorderColor(foucs ? focusColor : normalColor);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        if (rightIndicator != null) {
            rightIndicator.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Requires the edit layout background to be a GradientDrawable. The stroke is 1dp converted to
     * pixels. When an empty field loses focus, onFocusChange calls this with normalColor, and the
     * unfocused-and-empty check swaps back to the hint layer.
     */
    public void setBorderColor(int color) {
        if (!editText.hasFocus() && TextUtils.isEmpty(editText.getText())) {
            showHintLayout();
        }
        ((GradientDrawable) editLayout.getBackground())
                .setStroke(NavigationUtils.dpToPx(context, 1.0F), color);
        titleText.setTextColor(color);
    }

    public void clearText() {
        if (editText != null) {
            // Setting "" fires onTextChanged, so the listener sees the empty text, which in the
            // login screen disables the button.
            editText.setText("");
            if (editText.hasFocus()) {
                setBorderColor(focusColor);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int before, int count) {

    }

    /**
     * Forwards the whole current text, not just the changed span, on every edit.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (textChangeListener != null) {
            textChangeListener.onInputChanged(this, text.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public void setImeOptions(int options) {
        if (this.editText != null) {
            this.editText.setImeOptions(options);
        }
    }

    /**
     * The listener is kept in a field, but the inner EditText is what actually receives the editor
     * actions.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        this.editorActionListener = actionListener;
        if (this.editText != null) {
            this.editText.setOnEditorActionListener(actionListener);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops forwarding.
     */
    public void setOnTextChangedListener(OnTextChangeListener textChangedListener) {
        this.textChangeListener = textChangedListener;
    }

    /**
     * Receives the source widget so that one listener can serve several fields.
     */
    public interface OnTextChangeListener {
        void onInputChanged(MXEditText editText, String inputText);
    }
}
