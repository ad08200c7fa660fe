/*
 * Runs a rich-text note editor inside a web view and turns its content into an HTML file result.
 * onCreateView binds toolbar buttons to editor command names, and onResume loads the shared
 * WebNoteModel's HTML; once the page finishes loading, the client injects the bundled editor.js
 * and calls its init. Toolbar clicks and picker results become mx_editor.execCommand calls, and
 * the page calls back through the HtmlEditor bridge to report active commands and to hand over its
 * markup. Saving sends the page's HTML to saveHtml, which updates the model's HTML and dirty flag
 * and, once Done was pressed, writes a file to the cache directory and finishes with its URI.
 */
package com.belrazo.binder.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.WebNoteModel;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.webnote.MXWebView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.util.FileNameUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Editor fragment class
 *
 */
public class WEditorFragment extends Fragment implements View.OnClickListener, AmbilWarnaDialog.OnAmbilWarnaListener, ActionBarProvider {
    static Logger logger = LoggerFactory.getLogger(WEditorFragment.class);
    /**
     * Resolved from the theme in onCreateView; updateToolbarState gives every command button this
     * background before it highlights the active ones.
     */
    TypedValue selectableBackground;

    /**
     * Set by the bar's right button and cleared by saveWebDocAndFinish; saveHtml checks it after
     * storing the HTML, so the file is written only once the page's content has arrived.
     */
    private boolean pendingSaveAndClose = false;
    // set from the JavaScript bridge thread while the UI thread waits for it
    private volatile boolean waitingForSave = false;
    /**
     * Id of the last clicked view; onOk, showColorPicker and restoreFocus use it to tell the text
     * colour button from the highlight colour button.
     */
    private int lastClickedId;
    /**
     * Last picked colours, 0 until a colour is chosen; showColorPicker then opens on opaque black
     * for text and opaque white for highlight.
     */
    private int foreColor;
    private int backColor;
    // toolbar button filters
    private LightingColorFilter normalColorFilter = new LightingColorFilter(0xFF000000, 0x000D6FC7);
    private LightingColorFilter dimmedColorFilter = new LightingColorFilter(0xFF000000, 0x00888888);
    /**
     * Filled in onCreateView: button id to button, button id to command name, and command name to
     * button for every button except the two list buttons.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();

    /**
     * The webview
     */
    MXWebView webView;

    /**
     * The JavaScript interface between WebView and the Javascript code within the Webview.
     *
     */
    class CWJavaScriptInterface {
        private Context context;

        /**
         * Instantiates a new CW java script interface.
         *
         * @param c the context
         */
        CWJavaScriptInterface(Context c) {
            context = c;
        }

        /**
         * Bridge calls arrive off the UI thread, so focus work is posted to the activity's UI
         * thread; a true flag makes restoreFocus refocus whatever the platform level.
         */
        @JavascriptInterface
        public void showIME(final boolean show) {
            if (!isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreFocus(show);
                    }
                });
            }
        }

        /**
         * Called by the page's script, not on the UI thread. The dirty flag only ever goes from
         * false to true here, and only when the body's markup differs, so markup-only edits such as
         * bolding a word mark the note changed too. A null html still replaces the model's HTML.
         */
        @JavascriptInterface
        public void saveHtml(String html) {
            // On HTML saved
            // 1, Compare with the original one
            if (!WebNoteModel.getInstance().dirty && html != null) {
                // Both sides are reparsed and only their body markup is compared, so differences
                // outside the body, such as head content or the html wrapper the save script adds,
                // do not mark the note changed.
                String oldHtml = WebNoteModel.getInstance().getHtml();
                String newText = Jsoup.parse(html).body().html();
                String oldText = Jsoup.parse(oldHtml).body().html();
                if (!newText.equals(oldText)) {
                    WebNoteModel.getInstance().dirty = true;
                }
            }
            logger.debug("set html: {}", html);
            WebNoteModel.getInstance().setHtml(html);
            // Releases the wait loop in saveHtmlBlocking; it is cleared only after the model is
            // updated, so the waiting caller sees the new HTML and dirty flag.
            waitingForSave = false;
            // save and close?
            if (pendingSaveAndClose) {
                // An unchanged note finishes with no intent, which finishWithResult turns into
                // RESULT_CANCELED; a changed note is written to a file first.
                if (WebNoteModel.getInstance().dirty) {
                    saveWebDocAndFinish();
                } else {
                    finishWithResult(null);
                }
            }
        }

        /**
         * Receives a comma-separated list of active command names and a cursor position from the
         * page, then updates the toolbar and the cursor on the UI thread.
         */
        @JavascriptInterface
        public void updateButtonStatus(final String commands, final int position) {
            if (!isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateToolbarState(commands);
                        checkCursor(position);
                    }
                });
            }
        }

        /**
         * Moves a collapsed cursor that lies before the given position to the end of the text.
         *
         * @param endPos the endPos
         */
        final void checkCursor(int endPos) {
//        CHECK THE TEXT CURSOR
            if (webView == null || webView.inputConnection == null || webView.inputConnection.getEditable() == null) {
                // Nothing is adjusted until the web view has an input connection with an editable
                // buffer.
                return;
            }
            int oldLength = webView.inputConnection.getEditable().length();
            int newSelectionStart;
            int newSelectionEnd;
            newSelectionStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
            newSelectionEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());
            // Example: with an editable of length 12, a collapsed selection at 3 and endPos 8
            // moves the cursor to 12; a collapsed selection at 8 or later, or any non-empty
            // selection, is left as it is.
            if (newSelectionStart == newSelectionEnd && newSelectionStart < endPos) {
                logger.debug("Adjust the position from {} to {}", newSelectionStart, oldLength);
                webView.inputConnection.setSelection(oldLength, oldLength);
            }
        }
    }

    /**
     * Toolbar button ids.
     */
    private static final int[] toolbarButtonIds = new int[]{
            R.id.cw_btn_h1,
            R.id.cw_btn_h2,
            R.id.cw_btn_unordered_list,
            R.id.cw_btn_ordered_list,
            R.id.cw_btn_fg_color,
            R.id.cw_btn_bg_color,
            R.id.cw_btn_bold, R.id.cw_btn_italic,
            R.id.cw_btn_strike_through,
            R.id.cw_btn_underline,
            R.id.cw_btn_hr,
            R.id.cw_btn_left_align,
            R.id.cw_btn_center_align,
            R.id.cw_btn_right_align,
            R.id.cw_btn_full_align,
            R.id.cw_btn_indent,
            R.id.cw_btn_outdent,
            R.id.cw_btn_link,
    };

    /**
     * Heading and alignment commands, whose buttons get no highlighted background.
     */
    private static List<String> headingAndAlignCommands = Arrays.asList(
            new String[] {"h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull"});
    /**
     * the WebViewClient for the webview.
     */
    class EditorWebViewClient extends WebViewClient {
        /**
         * Shows the error description in a short toast, then lets the base client handle the error
         * as well.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Reads editor.js from the app's assets line by line and appends a newline after each
         * line, so the script keeps its line breaks when it runs as a javascript: URL.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            InputStream ins = null;
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            String javascriptCodes = null;
            try {
                ins = view.getContext().getAssets().open("editor.js");
                reader = new BufferedReader(new InputStreamReader(ins));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                javascriptCodes = sb.toString();
            } catch (IOException e) {
                logger.error("Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                // close all
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    logger.error("onPageFinished()", e);
                }
            }
            // If the asset could not be read, the script is skipped but init is still requested.
            if (javascriptCodes != null) {
                // load the script and init
                view.loadUrl("javascript:" + javascriptCodes);
            }
            // Issued after the script load so the init call follows the code that defines
            // mx_editor.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        /**
         * Returning true means the web view never navigates away from the editor page when a link
         * is followed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Clears every mapped button's highlight and re-enables both heading buttons before it applies
     * the reported commands, so a command missing from the list loses its highlight.
     */
    private void updateToolbarState(String commands) {
        logger.debug(commands);
        // Example: "bold,insertUnorderedList" highlights bold and dims and disables H1 and H2; the
        // list command gets no highlight because list buttons are not in buttonsByCommand. An
        // empty string splits into one empty name that matches nothing.
        String[] commandArray = commands.split(",");
        for (ImageButton ib : buttonsByCommand.values()) {
            ib.setBackgroundResource(selectableBackground.resourceId);
        }
        // enable all heading buttons
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(normalColorFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(normalColorFilter);
        for (String command : commandArray) {
            if (command.equals(commandsById.get(R.id.cw_btn_ordered_list)) ||
                    command.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                // not allow to set heading when on list
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(dimmedColorFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(dimmedColorFilter);
            }

            // Heading and alignment names are skipped here, and names with no mapped button return
            // null and are ignored.
            if (!this.headingAndAlignCommands.contains(command)) {
                ImageButton ib = buttonsByCommand.get(command);
                if (ib != null) {
                    ib.setBackgroundResource(R.drawable.we_round_corner_bg);
                }
            }
        }
    }

    /**
     * Inflates the editor layout and sets up the toolbar buttons and the web view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_we_editor, container, false);
        webView = (MXWebView) root.findViewById(R.id.cw_wv_editor);

        // setup style, bind buttons
        for (int buttonId : toolbarButtonIds) {
            // Each toolbar button gets the normal filter, a width of 40 dp converted to pixels for
            // this display, this fragment as its click listener, and an entry in the id map.
            ImageButton ibtn = (ImageButton) root.findViewById(buttonId);
            ibtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ibtn.setColorFilter(normalColorFilter);
            ibtn.getLayoutParams().width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40f,
                    getResources().getDisplayMetrics());
            ibtn.requestLayout();
            ibtn.setOnClickListener(this);
            buttonsById.put(buttonId, ibtn);
            // Maps the button id to the command name that onClick sends to mx_editor.execCommand
            // and that the page reports back; the link button's name serves only for state,
            // because clicking it opens the link dialog instead.
            if (buttonId == R.id.cw_btn_h1) {
                commandsById.put(buttonId, "h1");
            } else if (buttonId == R.id.cw_btn_h2) {
                commandsById.put(buttonId, "h2");
            } else if (buttonId == R.id.cw_btn_unordered_list) {
                commandsById.put(buttonId, "insertUnorderedList");
            } else if (buttonId == R.id.cw_btn_ordered_list) {
                commandsById.put(buttonId, "insertOrderedList");
            } else if (buttonId == R.id.cw_btn_fg_color) {
                commandsById.put(buttonId, "foreColor");
            } else if (buttonId == R.id.cw_btn_bg_color) {
                commandsById.put(buttonId, "hiliteColor");
            } else if (buttonId == R.id.cw_btn_bold) {
                commandsById.put(buttonId, "bold");
            } else if (buttonId == R.id.cw_btn_italic) {
                commandsById.put(buttonId, "italic");
            } else if (buttonId == R.id.cw_btn_strike_through) {
                commandsById.put(buttonId, "strikeThrough");
            } else if (buttonId == R.id.cw_btn_underline) {
                commandsById.put(buttonId, "underline");
            } else if (buttonId == R.id.cw_btn_hr) {
                commandsById.put(buttonId, "insertHorizontalRule");
            } else if (buttonId == R.id.cw_btn_left_align) {
                commandsById.put(buttonId, "justifyLeft");
            } else if (buttonId == R.id.cw_btn_center_align) {
                commandsById.put(buttonId, "justifyCenter");
            } else if (buttonId == R.id.cw_btn_right_align) {
                commandsById.put(buttonId, "justifyRight");
            } else if (buttonId == R.id.cw_btn_full_align) {
                commandsById.put(buttonId, "justifyFull");
            } else if (buttonId == R.id.cw_btn_indent) {
                commandsById.put(buttonId, "indent");
            } else if (buttonId == R.id.cw_btn_outdent) {
                commandsById.put(buttonId, "outdent");
            } else if (buttonId == R.id.cw_btn_link) {
                commandsById.put(buttonId, "insertHtml");
            }
        }
        // Runs after the loop so both maps are complete; the two list buttons are left out, so
        // they never get the highlighted background.
        for (int id : commandsById.keySet()) {
            if (id != R.id.cw_btn_ordered_list && id != R.id.cw_btn_unordered_list) {   // list buttons are not highlighted by state
                buttonsByCommand.put(commandsById.get(id), buttonsById.get(id));
            }
        }
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the injected editor script and for the HtmlEditor bridge,
        // which the page reaches as window.HtmlEditor.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");

        webView.setWebViewClient(new EditorWebViewClient());
        // Resolves the theme's selectable item background; its resource id is what
        // updateToolbarState puts back when it clears highlights.
        selectableBackground = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, selectableBackground, true);

        return root;
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        // Publishes this web view to the shared model and reloads the model's HTML on every
        // resume, so the page shows the last stored content and onPageFinished injects the editor
        // again.
        WebNoteModel.getInstance().webView = webView;
        webView.loadData(WebNoteModel.getInstance().getHtml(), "text/html; charset=UTF-8", "UTF-8");
        super.onResume();
    }

    @Override
    public void onPause() {
        logger.debug("onPause");
        // Asks the page to push its HTML on pause, so the model holds the latest content when the
        // fragment leaves the foreground.
        requestSaveHtml();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(getActivity(), webView);
    }

    /**
     * Request save html.
     */
    public void requestSaveHtml() {
        // The model is marked before the page is asked; the script wraps the document element's
        // inner markup in html tags and passes the result to the bridge's saveHtml.
        WebNoteModel.getInstance().saveRequested = true;
        // post to the scripts
        String code = "window.HtmlEditor.saveHtml('<html>' + " +
                "document.getElementsByTagName('html')[0].innerHTML + '</html>');";
        // The SaveHtmlCallback receives the script's return value only on the evaluateJavascript
        // path; on older releases the code runs as a javascript: URL and the callback is dropped.
        this.runJavascriptWithCallback(code, new SaveHtmlCallback(this));
    }

    /**
     * Starts the same save script with no callback and polls every 50 ms until the bridge's
     * saveHtml clears waitingForSave; an interrupt also ends the wait.
     */
    public void saveHtmlBlocking() {
        // Set before the script starts, so a quick reply cannot clear the flag before the loop
        // begins.
        waitingForSave = true;
        // post to the scripts
        String code = "window.HtmlEditor.saveHtml('<html>' + " +
                "document.getElementsByTagName('html')[0].innerHTML + '</html>');";
        this.runJavascriptWithCallback(code, null);
        while (waitingForSave) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                waitingForSave = false;
                logger.error("updateModelSync", e);
            }
        }
    }

    private void runJavascript(String code) {
        this.runJavascriptWithCallback(code, null);
    }

    /**
     * Run javascript with callback.
     *
     * @param code     the code
     * @param callback the callback
     */
    private void runJavascriptWithCallback(String code, ValueCallback<String> callback) {
        logger.debug("runJavascriptCode: {}", code);
        // evaluateJavascript exists from KitKat on; older releases run the code as a javascript:
        // URL, which gives no result back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(code, callback);
        } else {
            webView.loadUrl("javascript:" + code);
        }
    }

    /**
     * Takes focus at once and posts a RefocusRunnable to run 200 ms later.
     */
    private void refocusWebView() {
        webView.requestFocusFromTouch();
        webView.postDelayed(new RefocusRunnable(this), 200);
    }

    /**
     * With true it always refocuses; otherwise, on KitKat and later it refocuses only when a
     * colour button was the last click, and on older releases it always refocuses.
     */
    private void restoreFocus(boolean ignoreKitkat) {
        if (ignoreKitkat) {
            refocusWebView();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (lastClickedId == R.id.cw_btn_fg_color || lastClickedId == R.id.cw_btn_bg_color) {
                    refocusWebView();
                }
            } else {
                refocusWebView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        lastClickedId = v.getId();
        // The colour and link buttons open dialogs and send their command later, and the bar's
        // right button starts save and close; every other id sends its mapped command name to
        // mx_editor.execCommand.
        if (lastClickedId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_link) {
            // ask for the "anchor" string
            showLinkDialog();
        } else if (lastClickedId == R.id.btn_right_text) {
            // Set before the save request so saveHtml sees it when the page's HTML comes back.
            this.pendingSaveAndClose = true;
            requestSaveHtml();
        } else {
            runJavascript("mx_editor.execCommand('" + commandsById.get(lastClickedId) + "');");
        }
    }

    /**
     * The bar's Done (btn_right_text) saves the note and closes; Back asks before discarding.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Note);
                actionBar.setRightButtonText(R.string.Done);
            }
        };
    }

    /**
     * Cancelling the picker changes neither the stored colours nor the page.
     */
    @Override
    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
        ambilWarnaDialog.getDialog().dismiss();
        // Drops the alpha byte and formats the rest as six upper-case hex digits; for example
        // 0xFF1A2B3C becomes #1A2B3C.
        String hexColor = String.format("#%06X", 0xFFFFFF & color);
        if (lastClickedId == R.id.cw_btn_fg_color) {
            // Kept so the next picker opened from the same button starts on this colour.
            foreColor = color;
            runJavascript("mx_editor.execCommand('foreColor', '" + hexColor + "');");
        } else if (lastClickedId == R.id.cw_btn_bg_color) {
            backColor = color;
            runJavascript("mx_editor.execCommand('hiliteColor', '" + hexColor + "');");
        }
    }

    private void showColorPicker() {
        // Stays 0 when neither colour button was the last click.
        int c = 0;
        if (lastClickedId == R.id.cw_btn_bg_color) {
            c = backColor == 0 ? 0xFFFFFFFF : backColor;
        } else if (lastClickedId == R.id.cw_btn_fg_color) {
            c = foreColor == 0 ? 0xFF000000 : foreColor;
        }
        new AmbilWarnaDialog(getActivity(), c, this).show();
    }

    /**
     * Insert link.
     *
     * @param href the href
     * @param text the text
     */
    public void insertLink(String href, String text) {
        // encode the values for HTML and the single-quoted JavaScript string
        String link = "<a href=\"" + TextUtils.htmlEncode(String.valueOf(href)) + "\">"
                + TextUtils.htmlEncode(String.valueOf(TextUtils.isEmpty(text) ? href : text)) + "</a>";
        // Backslashes, which htmlEncode leaves alone, are doubled so they reach the page's string
        // as written; for example href x with empty text gives <a href="x">x</a>, because empty
        // text falls back to the href.
        runJavascript("mx_editor.execCommand('insertHTML', '" + link.replace("\\", "\\\\") + "');");
    }

    private void showLinkDialog() {
        // Shows a new LinkEditDialog for this fragment, tagged link_edit_dialog, in a transaction
        // of the activity's support fragment manager.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        LinkEditDialog dialog = LinkEditDialog
                .newInstance(this);
        dialog.show(transaction, "link_edit_dialog");
    }

    /**
     * Strip body editable.
     *
     * @param html the html
     * @return the string
     */
    private String stripBodyEditable(String html) {
        // Only this exact attribute spelling with double quotes is replaced; any other form passes
        // through unchanged.
        return html.replace("<body contenteditable=\"true\">", "<body>");
    }

    /**
     * Attach the custom mark for belrazo web doc.
     *
     * @param html the html
     * @return the html starting with the marker
     */
    private String addWebDocMarker(String html) {
        // Prepends the marker only when it appears nowhere in the text, so saving the same note
        // again does not add a second marker.
        String markedHtml = html.indexOf("<!--WEBDOCFORMOXTRA-->") != -1 ? html : ("<!--WEBDOCFORMOXTRA-->" + html);
        return markedHtml;
    }

    private String extractPlainText(String html) {
        // Jsoup's text() joins the parsed text with whitespace normalised; buildFileName uses it
        // to find the first non-blank content.
        Document doc = Jsoup.parse(html);
        String plainText = doc.text();
        return plainText;
    }

    /**
     * A title argument wins; otherwise the first body child with non-blank text gives the name,
     * and if there is none the name is built from the local time.
     */
    private String buildFileName(String html) {
        String title = getTitleArg();
        if (TextUtils.isEmpty(title)) {
            // construct the file name
            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            for (Node child : body.childNodes()) {
                // Children whose markup string is empty are skipped before any parsing.
                if (TextUtils.isEmpty(child.toString())) {
                    continue;
                }
                String text = extractPlainText(child.toString());
                if (text != null && !TextUtils.isEmpty(text.trim())) {
                    text = text.trim();
                    // Example: a first paragraph of 80 characters keeps its first 50,
                    // FileNameUtils turns them into a file name, and .html is appended.
                    if (text.length() > 50) {
                        // intercept the text
                        text = text.substring(0, 50);
                    }
                    text = FileNameUtils.toFileName(text);
                    text = text + ".html";
                    return text;
                }
            }
            // default file name
            String WEB_DOC_FILE_NAME = "Note";
            String WEB_DOC_FILE_POSTFIX = ".html";
            // The fallback name is Note, then the 14-digit local time down to the second, then
            // .html.
            SimpleDateFormat curDate = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = WEB_DOC_FILE_NAME + curDate.format(new Date()) + WEB_DOC_FILE_POSTFIX;
            return fileName;
        } else {
            // The check ignores case, so "Report.HTML" stays as it is while "Report" becomes
            // "Report.html".
            if (!title.toLowerCase().endsWith(".html")) {
                title = title + ".html";
            }
            return title;
        }
    }

    /**
     * Save the webdoc by returning the file path, finish.
     */
    private void saveWebDocAndFinish() {
        // Cleared first so a later reply from the page does not start a second write.
        pendingSaveAndClose = false;
        String html = WebNoteModel.getInstance().getHtml();

        // The file goes to the app's cache directory, and FileOutputStream overwrites any earlier
        // file with the same name.
        File targetFile = new File(getActivity().getCacheDir(), buildFileName(html));
        FileOutputStream os = null;
        boolean written = false;
        try {
            os = new FileOutputStream(targetFile);
            // strip the contenteditable=true for body
            html = stripBodyEditable(html);
            // add the web doc marker to recognize it again
            html = addWebDocMarker(html);
            // getBytes encodes with the platform default charset.
            os.write(html.getBytes());
            written = true;
        } catch (IOException e) {
            logger.error("Error when saveWebDoc", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger.error("Error when saveWebDoc - finally", e);
                }
            }
            // finish the Html Activity with the file URI.
            Intent intent = new Intent();
            // The result is sent from finally; a failed write returns no intent, so RESULT_CANCELED.
            String actionType = getActionType();
            // The result intent carries the action_type argument; for the update action the model
            // also records the target file as its output.
            if (!TextUtils.isEmpty(actionType)) {
                if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(actionType)) {
                    WebNoteModel.getInstance().setOutputFile(targetFile);
                }
                intent.setAction(actionType);
            }
            // The data is the file: URI of the target file.
            intent.setData(Uri.fromFile(targetFile));
            finishWithResult(written ? intent : null);
        }
    }

    /**
     * Finish with result.
     *
     * @param intent the intent
     */
    public void finishWithResult(Intent intent) {
        // A null intent maps to RESULT_CANCELED and any other intent to RESULT_OK.
        NavigationUtils.finishWithResult(getActivity(), intent == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
    }

    /**
     * Launch create.
     *
     * @param context   the context
     * @param fragment  the fragment
     * @param requestId the request id
     * @param target    the target of the new note
     */
    public static void launchCreate(Context context, Fragment fragment, int requestId, BaseEntity target) {
        // Resets the shared model before setting the target and an empty HTML, so no state from an
        // earlier note carries into the new one.
        WebNoteModel.getInstance().reset();
        WebNoteModel.getInstance().setTarget(target);
        WebNoteModel.getInstance().setHtml("");
        Bundle args = new Bundle();
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
        // The context is cast to Activity, so callers must pass an activity.
        NavigationUtils.startFragmentForResult((Activity) context, fragment, requestId, MXWebNoteActivity.class,
                WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    /**
     * Launch update.
     *
     * @param context      the context
     * @param fragment     the fragment
     * @param requestId    the request id
     * @param html         the html to edit
     * @param titleForFile the title used for the file name
     * @param file         the file being updated
     */
    public static void launchUpdate(Context context, Fragment fragment, int requestId, String html, String titleForFile, BinderFile file) {
        // The model is reset even when empty html or a null file means that nothing is launched.
        WebNoteModel.getInstance().reset();
        if (!TextUtils.isEmpty(html) && file != null) {
            // The file is prepared before it becomes the model's source file.
            file.prepare();
            WebNoteModel.getInstance().setSourceFile(file);
            WebNoteModel.getInstance().setHtml(html);
            Bundle args = new Bundle();
            args.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
            // The title argument later decides the output file name in buildFileName.
            args.putString("title", titleForFile);
            NavigationUtils.startFragmentForResult((Activity) context, fragment, requestId, MXWebNoteActivity.class,
                    WEditorFragment.class.getName(), args, "WEditorFragment");
        }
    }

    /**
     * Gets the action type.
     *
     * @return the action type
     */
    private String getActionType() {
        // Null when the fragment has no arguments or no action_type entry; saveWebDocAndFinish
        // then sets no action on the result intent.
        return getArguments() == null ? null : getArguments().getString("action_type");
    }

    /**
     * Gets the title to be set
     * @return the title argument, or null
     */
    final String getTitleArg() {
        // Null when absent, in which case buildFileName derives the name from the note's content.
        return getArguments() == null ? null : getArguments().getString("title");
    }
}
