/*
 * Runs a phone dialpad screen made of twelve keys, a number field and a list of matching contacts.
 * A key press goes through sendKey, which plays a DTMF tone, types the character into the field
 * and asks the presenter for matches that refill the list adapter. The text watcher callbacks keep
 * the delete button, the country label and the keypad layout in step with the field. The call
 * button or Enter starts a permission request, then a blocked-pattern check, then the meet
 * precondition check, and then presenter.dial. The tone generator exists from onStart to onStop,
 * guarded by toneLock, and the presenter lives from onCreate to onDestroy.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.SelectableEntity;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Fragment that displays a twelve-key phone dialpad.
 */
public class DialpadFragment extends BaseFragment2 implements
    View.OnClickListener,
    View.OnLongClickListener,
    View.OnKeyListener,
    AdapterView.OnItemClickListener,
    TextWatcher,
    PopupMenu.OnMenuItemClickListener,
    CallListener,
    DialpadKeyButton.KeyPressListener {
    private static final String TAG = DialpadFragment.class.getSimpleName();
    /**
     * Created in onCreate, attached to this view in onCreateView, detached in onDestroyView and
     * set to null in onDestroy; most callers null-check it before use.
     */
    private DialpadPresenter presenter;

    private TextView countryNameView; // Shown at top of dialpad fragment
    private DialpadView dialpadView;

    private EditText digitsField; // Phone number input field
    private ListView chooserList; // Suggestions matching the digits
    private View deleteButton;
    private View minDialpadContainer;
    private View dialpadContainer;
    /**
     * Backs chooserList; updateSuggestions replaces its rows from search results, and it is
     * cleared whenever the digits become empty.
     */
    private DialpadAdapter adapter;

    /**
     * Set by onCountrySelected and shown by setCountryName; null or empty shows the "select
     * country" prompt instead.
     */
    private String countryName; // Current Country name
    /**
     * Receives the whole field text after every change, from afterTextChanged.
     */
    public interface DigitsListener {
        void onDigitsChanged(String digits);
    }

    /**
     * Checked for null before each notification.
     */
    private DigitsListener digitsListener;
    /**
     * Guarded by toneLock; created in onStart and released and nulled in onStop, and also null if
     * construction threw.
     */
    private ToneGenerator toneGenerator;
    private final Object toneLock = new Object();
    /**
     * Read from the system DTMF setting on every onResume; while false, playTone and stopTone
     * return without touching the generator.
     */
    private boolean dtmfToneEnabled;

    // Numbers matching this pattern are not dialed.
    private String blockedPattern;
    /**
     * Captured in beforeTextChanged so onTextChanged can tell when the field moves between empty
     * and non-empty.
     */
    private boolean wasDigitsEmpty;
    /**
     * When true, the next onStop clears the digits once and resets the flag.
     */
    private boolean clearOnStop;

    // Keys currently held down; the tone stops when the last one is released.
    private final HashSet<View> pressedButtons = new HashSet<>(12);

    private boolean initialResume = false;    // True when onResume() is called for the first time.

    /**
     * Only forwards to super; onResume also calls it with false on the first resume of a fresh
     * instance.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Wires the twelve keys so that touch down and touch up drive onKeyTouch, which types the
     * digit and manages the tone.
     */
    private void setupKeypad(View fragmentView) {
        final int[] buttonIds = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine,
            R.id.star, R.id.zero, R.id.pound};
        for (int i = 0; i < buttonIds.length; i++) {
            DialpadKeyButton dialpadButton = (DialpadKeyButton) fragmentView.findViewById(buttonIds[i]);
            dialpadButton.setOnPressedListener(this);
            dialpadButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onKeyTouch(v, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        onKeyTouch(v, false);
                    }
                    // Returning false lets the button's own press and long-click handling still
                    // run, which the long-press handlers for 1 and 0 depend on.
                    return false;
                }
            });
        }
        // Long-pressing 1 or 0 is handled in onLongClick().
        ((DialpadKeyButton) fragmentView.findViewById(R.id.one)).setOnLongClickListener(this);
        ((DialpadKeyButton) fragmentView.findViewById(R.id.zero)).setOnLongClickListener(this);
    }

    /**
     * Delete all digits in the editor.
     */
    private void clearDigits() {
        // Guards against a call before onCreateView has assigned the field.
        if (digitsField != null) {
            digitsField.getText().clear();
        }
    }

    private void goBack() {
        NavigationUtils.goBack(getActivity());
    }

    /**
     * onActivityResult treats request code 121 as the contact-picker result and reads
     * "selected_contact_number" from it.
     */
    private void pickContact() {
        Navigator.selectCallee(getContext(), this);
    }

    private void openCountryPicker() {
        Bundle args = new Bundle();
        // Request code 122: country picker
        NavigationUtils.startFragmentForResult(getActivity(), this, 122, MXStackActivity.class, CountryCodeFragment.class.getName(), args);
    }

    /**
     * Does nothing when detached; otherwise requests permission code 20190 and dials only from the
     * granted callback.
     */
    private void checkAndCall() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermissionByCode(context, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(final int permissionCode) {
                // The digits are re-checked inside the callback, because the field can change
                // while the permission prompt is up.
                if (isDigitsEmpty()) {
                    return;
                }

                final String number = digitsField.getText().toString();

                // String.matches needs the whole number to match: a pattern "900.*" blocks
                // "9001234" but not "19001234". A blocked number is cleared and not dialed.
                if (!TextUtils.isEmpty(blockedPattern) && number.matches(blockedPattern)) {
                    Log.i(TAG, "The phone number is prohibited explicitly by a rule.");
                    clearDigits();
                    return;
                }
                placeCall(number);
            }
        });
    }

    private boolean isDigitsEmpty() {
        // Requires the view to be created, since digitsField is assigned in onCreateView.
        return digitsField.length() == 0;
    }

    /**
     * Send the tone associated with {@code keyCode}.
     */
    private void sendKey(int keyCode) {
        // No tone and no digit while the view is missing or translated off its resting position.
        if (getView() == null || getView().getTranslationY() != 0) {
            return;
        }
        // Duration -1 keeps the tone going until stopTone. KEYCODE_DEL and KEYCODE_PLUS fall to
        // the default branch, so they play no tone but are still typed below.
        switch (keyCode) {
        case KeyEvent.KEYCODE_1:
            playTone(ToneGenerator.TONE_DTMF_1, -1);
            break;
        case KeyEvent.KEYCODE_2:
            playTone(ToneGenerator.TONE_DTMF_2, -1);
            break;
        case KeyEvent.KEYCODE_3:
            playTone(ToneGenerator.TONE_DTMF_3, -1);
            break;
        case KeyEvent.KEYCODE_4:
            playTone(ToneGenerator.TONE_DTMF_4, -1);
            break;
        case KeyEvent.KEYCODE_5:
            playTone(ToneGenerator.TONE_DTMF_5, -1);
            break;
        case KeyEvent.KEYCODE_6:
            playTone(ToneGenerator.TONE_DTMF_6, -1);
            break;
        case KeyEvent.KEYCODE_7:
            playTone(ToneGenerator.TONE_DTMF_7, -1);
            break;
        case KeyEvent.KEYCODE_8:
            playTone(ToneGenerator.TONE_DTMF_8, -1);
            break;
        case KeyEvent.KEYCODE_9:
            playTone(ToneGenerator.TONE_DTMF_9, -1);
            break;
        case KeyEvent.KEYCODE_0:
            playTone(ToneGenerator.TONE_DTMF_0, -1);
            break;
        case KeyEvent.KEYCODE_POUND:
            playTone(ToneGenerator.TONE_DTMF_P, -1);
            break;
        case KeyEvent.KEYCODE_STAR:
            playTone(ToneGenerator.TONE_DTMF_S, -1);
            break;
        default:
            break;
        }

        getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // Feeding a synthetic ACTION_DOWN to the EditText lets it insert the character at the
        // cursor, or delete the one before it for KEYCODE_DEL, and fire the text watcher.
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsField.onKeyDown(keyCode, event);
        updateSuggestions();

        // If the cursor is at the end of the text we hide it.
        final int length = digitsField.length();
        // The cursor is hidden only when there is no selection and the caret sits at the end; a
        // caret moved inside the number stays visible.
        if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()) {
            digitsField.setCursorVisible(false);
        }
    }

    /**
     * Called when the suggestion list starts scrolling; it collapses the keypad so the list gets
     * more room, and btn_restore_dialpad brings it back.
     */
    private void showMinDialpad() {
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.GONE);
        }

        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setDigitsInteractive(boolean interactive) {
        digitsField.setClickable(interactive);
        digitsField.setLongClickable(interactive);
        digitsField.setFocusableInTouchMode(interactive);
        // The cursor starts hidden whatever the interactive flag is; taps and long presses show it
        // later.
        digitsField.setCursorVisible(false);
    }

    /**
     * Removes the character just before the cursor; at position 0 nothing happens. Example: "120"
     * with the cursor at 3 deletes range 2 to 3, leaving "12".
     */
    private void deleteLastDigit() {
        final int selectionPos = digitsField.getSelectionStart();
        if (selectionPos > 0) {
            digitsField.setSelection(selectionPos);
            digitsField.getText().delete(selectionPos - 1, selectionPos);
        }
    }

    private void showFullDialpad() {
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.VISIBLE);
        }

        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Non-empty text triggers an asynchronous presenter search; empty text clears the list right
     * away.
     */
    private void updateSuggestions() {
        Editable editor = digitsField.getText();
        if (!TextUtils.isEmpty(editor)) {
            if (presenter != null) {
                presenter.search(editor.toString(), new Callback<List<SelectableEntity>>() {
                    @Override
                    public void onCompleted(List<SelectableEntity> records) {
                        if (adapter != null) {
                            // Notifications are turned off so that clear and addAll produce a
                            // single notifyDataSetChanged instead of one per change.
                            adapter.setNotifyOnChange(false);
                            adapter.clear();
                            if (records != null) {
                                adapter.addAll(records);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        } else {
            if (adapter != null)
                adapter.clear();
        }
    }

    private void placeCall(String number) {
        // A non-null result from checkMeetPreconditions stops the call before the presenter dials.
        if (com.belrazo.binder.ui.meet.MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }

        if (presenter != null) {
            presenter.dial(number, null);
        }
    }

    /**
     * Despite its name, it enables the delete button only when there are digits, and it skips the
     * update when detached.
     */
    private void updateCallButton() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        final boolean callValid = !isDigitsEmpty();
        deleteButton.setEnabled(callValid);
    }

    private void setCountryName(String countryName) {
        // Null or empty input falls back to the "select country" prompt.
        if (!TextUtils.isEmpty(countryName)) {
            countryNameView.setText(countryName);
        } else {
            countryNameView.setText(R.string.UC_Select_Country);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the field also clears the "filled by intent" flag.
        if (isDigitsEmpty()) {
            digitsFromIntent = false;
            digitsField.setCursorVisible(false);
        }

        if (digitsListener != null) {
            digitsListener.onDigitsChanged(digitsField.getText().toString());
        }

        // Enable the delete button only when there are digits.
        updateCallButton();

        // With an empty default region, parsing succeeds only for numbers in "+" international
        // form. Example: "+14155550100" gives region "US", and Locale("", "US") shows "United
        // States" in an English locale. An empty region leaves the label unchanged.
        if (!TextUtils.isEmpty(editable.toString())) {
            try {
                PhoneNumber p = PhoneNumberUtil.getInstance().parse(editable.toString(), "");
                String countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(p);
                if (!TextUtils.isEmpty(countryCode)) {
                    Locale locale = new Locale("", countryCode);
                    setCountryName(locale.getDisplayCountry());
                }
            } catch (NumberParseException e) {
                // When parsing throws and the text starts with "+", the rest is read as a bare
                // calling code, so "+44" gives 44 and region "GB". Non-numeric rest such as "+4a"
                // shows the prompt.
                if (editable.toString().startsWith("+")) {
                    try {
                        int countryCodeInt = Integer.valueOf(editable.toString().substring(1));
                        String countryCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCodeInt);
                        Locale locale = new Locale("", countryCode);
                        setCountryName(locale.getDisplayCountry());
                    } catch (NumberFormatException e1) {
                        countryNameView.setText(R.string.UC_Select_Country);
                    }
                } else {
                    countryNameView.setText(R.string.UC_Select_Country);
                }
            }
        } else {
            countryNameView.setText(R.string.UC_Select_Country);
        }
    }

    /**
     * Called before the text is changed.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        wasDigitsEmpty = TextUtils.isEmpty(s);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Called when any key is pressed.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter on the digits field is consumed on both down and up, but only the up event calls,
        // so one press dials once.
        if (view.getId() == R.id.digits && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                checkAndCall();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        final Editable digits = digitsField.getText();
        final int id = view.getId();
        // Long-pressing delete wipes the whole field in one step.
        if (id == R.id.deleteButton) {
            digits.clear();
            return true;
        }
        if (id == R.id.one) {
            // Acts only when the field is empty or holds exactly "1", the digit typed by this
            // press's touch down; any other text lets the normal click proceed.
            if (!isDigitsEmpty() && !TextUtils.equals(digitsField.getText(), "1")) {
                return false;
            }
            // Removes the "1" that the touch down already typed.
            deleteLastDigit();
            if (new ArrayList<>().size() <= 1 && !isVoicemailAvailable()) {
                if (getActivity() != null) {
                    Settings.System.getInt(getActivity().getContentResolver(), "airplane_mode_on", 0);
                }
            } else {
                onVoicemailRequested();
            }
            return true;
        }
        // Trace: with "12" shown, touch down on 0 gives "120"; the long press deletes it and types
        // "+", giving "12+". KEYCODE_PLUS plays no tone, so stopTone ends the 0 tone, and removing
        // the view from pressedButtons keeps the set in sync before the touch up.
        if (id == R.id.zero) {
            // Replace the "0" with a "+".
            deleteLastDigit();
            sendKey(KeyEvent.KEYCODE_PLUS);
            stopTone();
            pressedButtons.remove(view);
            return true;
        }
        if (id == R.id.digits) {
            // Returns false afterwards so the EditText's own long-click handling, such as
            // selection, still runs.
            digitsField.setCursorVisible(true);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes go to the base class.
        if (requestCode == 121) { // contact picker
            if (resultCode == Activity.RESULT_OK) {
                onContactSelected(data);
            }
        } else if (requestCode == 122) { // country picker
            if (resultCode == Activity.RESULT_OK) {
                onCountrySelected(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when a key is pressed.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.dialpad_floating_action_button) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            checkAndCall();
        } else if (id == R.id.deleteButton) {
            // Delete goes through sendKey so it shares the typing path: the character before the
            // cursor is removed and suggestions refresh.
            sendKey(KeyEvent.KEYCODE_DEL);
        } else if (id == R.id.digits) {
            if (!isDigitsEmpty()) {
                digitsField.setCursorVisible(true);
            }
            // Tapping the number field expands a collapsed keypad.
            if (dialpadContainer.getVisibility() != View.VISIBLE) {
                showFullDialpad();
            }
        } else if (id == R.id.contactsButton) {
            pickContact();
        } else if (id == R.id.btn_left_text) {
            goBack();
        } else if (id == R.id.tv_title) {
            openCountryPicker();
        } else if (id == R.id.btn_restore_dialpad) {
            showFullDialpad();
        } else {
            Log.e(TAG, "Unexpected onClick() event from: " + view);
        }
    }

    /**
     * Rewrites the digits for the picked calling code, and clears the code when data is null. Each
     * setText fires afterTextChanged, which sets the label from the parsed number; the final
     * setCountryName then overwrites it, so the picker's name or the prompt wins.
     */
    private void onCountrySelected(Intent data) {
        if (data != null) {
            countryName = data.getStringExtra("country_name");
            String countryCode = data.getStringExtra("country_code");
            String number = digitsField.getText().toString();
            if (!TextUtils.isEmpty(number)) {
                try {
                    // With a null region, only "+" numbers parse. Example: "+14155550100" with
                    // code "44" becomes "+444155550100".
                    PhoneNumber pn = PhoneNumberUtil.getInstance().parse(number, null);
                    pn.setCountryCode(Integer.valueOf(countryCode));
                    digitsField.setText(String.format("+%d%d", pn.getCountryCode(), pn.getNationalNumber()));
                } catch (NumberParseException e) {
                    NumberParseException.ErrorType errorType = e.getErrorType();
                    // Text that is not a number, or too short, is replaced by "+44". Other errors,
                    // such as a number typed without "+", keep the text and prefix it:
                    // "4155550100" becomes "+444155550100".
                    if (errorType == NumberParseException.ErrorType.NOT_A_NUMBER || errorType == NumberParseException.ErrorType.TOO_SHORT_NSN) {
                        digitsField.setText(String.format("+%s", countryCode));
                    } else {
                        digitsField.setText(String.format("+%s%s", countryCode, number));
                    }
                }
            } else {
                digitsField.setText(String.format("+%s", countryCode));
            }
            // Puts the cursor after the new text so further typing appends.
            digitsField.setSelection(digitsField.getText().length());
        } else {
            countryNameView.setText(R.string.UC_Select_Country);
            String number = digitsField.getText().toString();
            if (!TextUtils.isEmpty(number)) {
                try {
                    // Strips the calling code and keeps the national number; text that cannot be
                    // parsed is cleared.
                    PhoneNumber pn = PhoneNumberUtil.getInstance().parse(number, "");
                    digitsField.setText(String.format("%d", pn.getNationalNumber()));
                    digitsField.setSelection(digitsField.getText().length());
                } catch (NumberParseException e) {
                    digitsField.setText("");
                }
            } else {
                digitsField.setText("");
            }
            countryName = null;
        }
        setCountryName(countryName);
    }

    /**
     * Starts a call to the given user or number.
     */
    @Override
    public void startCall(final UserInfo user, final String number) {
        // Leaves the dialpad first, then opens the call screen. The number is always put in the
        // extras, and the user only when present.
        goBack();

        Bundle extras = new Bundle();
        if (user != null) {
            extras.putParcelable("call_peer_user", new UserImpl(user));
        }
        extras.putString("call_peer_number", number);
        ActivityLauncher.openCall(getContext(), (Call) null, extras);
    }

    /**
     * override CallListener
     */
    @Override
    public void openCallSettings() {
        NavigationUtils.navigateToCallSettings(getContext());
    }

    /**
     * Touch down types the key's character and records the view in pressedButtons; touch up
     * removes it and stops the tone only once no key is held. Example: press 1, press 2 (its tone
     * replaces 1's), release 1, and the tone keeps playing until 2 is released.
     */
    public void onKeyTouch(final View view, final boolean isDown) {
        if (isDown) {
            final int id = view.getId();
            if (id == R.id.one) {
                sendKey(KeyEvent.KEYCODE_1);
            } else if (id == R.id.two) {
                sendKey(KeyEvent.KEYCODE_2);
            } else if (id == R.id.three) {
                sendKey(KeyEvent.KEYCODE_3);
            } else if (id == R.id.four) {
                sendKey(KeyEvent.KEYCODE_4);
            } else if (id == R.id.five) {
                sendKey(KeyEvent.KEYCODE_5);
            } else if (id == R.id.six) {
                sendKey(KeyEvent.KEYCODE_6);
            } else if (id == R.id.seven) {
                sendKey(KeyEvent.KEYCODE_7);
            } else if (id == R.id.eight) {
                sendKey(KeyEvent.KEYCODE_8);
            } else if (id == R.id.nine) {
                sendKey(KeyEvent.KEYCODE_9);
            } else if (id == R.id.zero) {
                sendKey(KeyEvent.KEYCODE_0);
            } else if (id == R.id.pound) {
                sendKey(KeyEvent.KEYCODE_POUND);
            } else if (id == R.id.star) {
                sendKey(KeyEvent.KEYCODE_STAR);
            } else {
                Log.e(TAG, "Unexpected onTouch(ACTION_DOWN) event from: " + view);
            }
            // The view is recorded even for an unexpected id, so its touch up still balances the
            // set.
            pressedButtons.add(view);
        } else {
            pressedButtons.remove(view);
            if (pressedButtons.isEmpty()) {
                stopTone();
            }
        }
    }

    /**
     * Plays the specified tone for {@code durationMs} milliseconds.
     * <p>
     * The tone is played locally, using the DTMF audio stream.
     * Tones are played only if the "Audible touch tones" user preference
     * is checked, and are NOT played if the device is in silent or vibrate mode.
     * <p>
     * The tone length can be -1, meaning "keep playing the tone." If the caller does so, it should
     * call stopTone() afterward.
     *
     * @param tone a tone code from {@link ToneGenerator}
     */
    private void playTone(int tone, int durationMs) {

        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent or vibrate mode.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes suppress tones but not the typed digit.
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // The lock matters because onStart and onStop replace toneGenerator; a null generator only
        // logs.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            toneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * An empty number leaves the field alone; otherwise the digits are replaced and the stale
     * suggestions are cleared.
     */
    private void onContactSelected(Intent data) {
        if (data == null) {
            Log.w(TAG, "onSelectContact(), no data!");
            return;
        }
        String number = data.getStringExtra("selected_contact_number");
        if (!TextUtils.isEmpty(number)) {
            setDigits(number, null);
            if (adapter != null)
                adapter.clear();
        }
    }

    /**
     * Stop the tone if it is played.
     */
    private void stopTone() {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }
        // Same guards as playTone; the lock keeps stopTone from racing the release in onStop.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "stopTone: mToneGenerator == null");
                return;
            }
            toneGenerator.stopTone();
        }
    }

    /**
     * Whether the digits were filled by intent; kept in the saved instance state.
     */
    private boolean digitsFromIntent;

    /**
     * extractNetworkPortion keeps the dialable characters, so "(415) 555-0100" becomes
     * "4155550100". The whole field is replaced, and a result with nothing left keeps the current
     * text.
     */
    private void setDigits(final String number, final String countryCode) {
        String data = PhoneNumberUtils.extractNetworkPortion(number);
        if (!TextUtils.isEmpty(data)) {
            final Editable digits = digitsField.getText();
            digits.replace(0, digits.length(), data);
            afterTextChanged(digits);
        }
    }

    /**
     * Called when the DialpadFragment is visible to the user and receiving events.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A missing setting defaults to 1, so tones count as enabled; reading it on each resume
        // picks up changes made while away.
        dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        updateCallButton();
        // Only a fresh instance, with no saved state, runs this step, and the flag is then reset.
        if (initialResume) {
            // Only relevant the first time the dialpad fragment is resumed.
            onHiddenChanged(false);
        }
        initialResume = false;
    }

    /**
     * Called when the DialpadFragment is no longer visible to the user.
     */
    @Override
    public void onPause() {
        // Stops any held tone so it does not keep sounding while the fragment is paused.
        stopTone();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // onCreate reads this flag back under the same key.
        out.putBoolean("pref_digits_filled_by_intent", digitsFromIntent);
    }

    /**
     * Called when the text of the digits changes.
     *
     * @param s      the charSequence that has been modified
     * @param start  the starting index of the range that has been modified
     * @param before how many characters were deleted
     * @param count  how many characters were inserted or replaced in the given range
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs only when the field goes between empty and non-empty: it refreshes the options menu
        // and passes the previous empty state to onEmptyStateChanged.
        if (wasDigitsEmpty != TextUtils.isEmpty(s)) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
                onEmptyStateChanged(wasDigitsEmpty);
            }
        }

        // An empty field hides the delete icon, expands a collapsed keypad and clears the
        // suggestions.
        if (TextUtils.isEmpty(s.toString())) {
            deleteButton.setVisibility(View.INVISIBLE); // Hide the delete icon.
            if (dialpadContainer.getVisibility() != View.VISIBLE) {
                showFullDialpad();
            }
        } else {
            deleteButton.setVisibility(View.VISIBLE); // Show the delete icon.
        }

        if (TextUtils.isEmpty(s)) {
            adapter.clear();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Times the ToneGenerator construction and logs it when it takes more than 50 ms.
        long start = System.currentTimeMillis();
        // Create the ToneGenerator to play touch tones.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    // Volume 80 on ToneGenerator's 0 to 100 scale; if construction throws, the
                    // generator stays null and tones are silently skipped.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
        long diff = System.currentTimeMillis() - start;
        if (diff > 50) {
            Log.i(TAG, "Time for ToneGenerator creation: " + diff);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        synchronized (toneLock) {
            // Releases the native tone resources under the lock so no playTone call uses a
            // released generator.
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        if (clearOnStop) {
            clearOnStop = false;
            clearDigits();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.dialpad_fragment, container, false);
        // Pre-builds the view's hardware layer.
        fragmentView.buildLayer();

        countryNameView = (TextView) fragmentView.findViewById(R.id.tv_title);
        countryNameView.setOnClickListener(this);
        setCountryName(countryName);
        Button sendBnt = (Button) fragmentView.findViewById(R.id.btn_left_text);
        sendBnt.setOnClickListener(this);

        // Title and back-button colors come from branding: the navigation foreground color when
        // the navigation bar is customised, otherwise the second branding color.
        if (BrandingManager.getInstance().isNavCustomized()) {
            countryNameView.setTextColor(BrandingManager.getInstance().getNavFgColor());
            sendBnt.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            countryNameView.setTextColor(BrandingManager.getInstance().getBrandingColor2());
            sendBnt.setTextColor(BrandingManager.getInstance().getBrandingColor2());
        }

        dialpadView = (DialpadView) fragmentView.findViewById(R.id.dialpad_view);

        digitsField = (EditText) fragmentView.findViewById(R.id.digits);

        setDigitsInteractive(true);

        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Selecting the field when accessibility is on lets services focus it.
        if (accessibilityManager.isEnabled()) {
            digitsField.setSelected(true);
        }

        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);
        // Keys are wired only when the inflated layout contains them.
        if (fragmentView.findViewById(R.id.one) != null) {
            setupKeypad(fragmentView);
        }

        deleteButton = fragmentView.findViewById(R.id.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }

        digitsField.setCursorVisible(false);

        minDialpadContainer = fragmentView.findViewById(R.id.min_dialpad_container);
        fragmentView.findViewById(R.id.btn_restore_dialpad).setOnClickListener(this);
        dialpadContainer = fragmentView.findViewById(R.id.dialpad_container);
        chooserList = (ListView) fragmentView.findViewById(R.id.dialpadChooser);
        // Any scroll away from idle collapses the keypad to the minimal bar.
        chooserList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    showMinDialpad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new DialpadAdapter(getContext());
        chooserList.setAdapter(adapter);
        chooserList.setOnItemClickListener(this);

        FancyButton callBtn = (FancyButton) fragmentView.findViewById(R.id.dialpad_floating_action_button);
        callBtn.setOnClickListener(this);

        ImageButton contactsBtn = (ImageButton) fragmentView.findViewById(R.id.contactsButton);
        contactsBtn.setOnClickListener(this);

        // The prefilled "contact_number" is applied only after the watcher and the views that
        // onTextChanged uses (deleteButton, dialpadContainer, adapter) are set, because moving
        // this earlier would hit null fields.
        Bundle args = getArguments();
        if (args != null) {
            String number = args.getString("contact_number");
            if (!TextUtils.isEmpty(number)) {
                setDigits(number, null);
            }
        }

        // The presenter is attached last, once the views exist.
        presenter.attach(this);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True only for a fresh instance, so onResume's first-time step is skipped after restore.
        initialResume = savedInstanceState == null;

        if (savedInstanceState != null) {
            digitsFromIntent = savedInstanceState.getBoolean("pref_digits_filled_by_intent");
        }
        // The presenter is created here, not in onCreateView, so it outlives view recreation and
        // is cleaned up in onDestroy.
        presenter = new DialpadPresenterImpl();
        presenter.init(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the view is detached here; the presenter is kept for the next onCreateView.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    public void onVoicemailRequested() {

    }

    private boolean isVoicemailAvailable() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            SelectableEntity selectable = (SelectableEntity) adapter.getItem(position);
            if (selectable != null) {
                if (selectable.getSelected()) {
                    setDigits(selectable.getPhoneNumber(), null);
                } else if (selectable.getChecked()) {
                    setDigits(selectable.getExtensionPhoneNumber(), null);
                } else if (selectable.getHidden()) {
                    setDigits(selectable.getWorkPhoneNumber(), null);
                }
                updateSuggestions();
            }
        }
    }

    private void onEmptyStateChanged(boolean wasDigitsEmpty) {
    }

    /**
     * A RelativeLayout subclass with the three standard constructors, so it can be inflated from
     * XML layouts.
     */
    public static class DialpadSlidingRelativeLayout extends RelativeLayout {

        public DialpadSlidingRelativeLayout(Context context) {
            super(context);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }
}
