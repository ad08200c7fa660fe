/*
 * Resolves organization branding for the SDK UI: custom wording substituted into template strings,
 * and colors or tint filters for branding, meet, favorite and navigation bar elements. It is a
 * singleton; loadResources fills resource defaults, loads the base words for the current locale
 * and merges the per-locale wording maps saved earlier, and initProvider then attaches a
 * DefaultConfigStore and reloads wording from its tags, saving non-empty maps locally. Each color
 * getter reads its tag from the config store unless offline branding is on or no store exists,
 * parses it, falls back to a resource default or the last value, and caches the result so a filter
 * is rebuilt only when its color changes. For nav and meet colors, values from the ChatClient
 * appearance manager outrank tags. reset clears the store and maps and sets wordingDirty so the
 * next localize call reparses every wording tag.
 */
package com.belrazo.binder.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.account.ConfigProvider;
import com.belrazo.binder.account.DefaultConfigStore;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandingManager {
    private static final String TAG = "BrandingManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile BrandingManager instance;

    /**
     * Selects which appearance-manager color getAppearanceColor returns: chat or meet appearance,
     * navigation background or foreground.
     */
    private enum NavColorType {
        CHAT_NAV_BG, CHAT_NAV_FG, MEET_NAV_BG, MEET_NAV_FG
    }

    // Property keys
    private static final String BINDER_WORDING = "W_Binder";
    private static final String BINDERS_WORDING = "W_Binders";
    private static final String MEET_WORDING = "W_Meet";
    private static final String MEETING_WORDING = "W_Meeting";
    private static final String BRANDING_COLOR = "B_Branding_Color";
    private static final String BRANDING_FG_COLOR = "B_Branding_FgColor";
    private static final String MEET_COLOR = "B_Meet_Color";
    private static final String MEET_FG_COLOR = "B_Meet_FgColor";
    private static final String FAVORITE_COLOR = "B_Favorite_Color";
    private static final String NAVBAR_CUSTOMIZE = "B_Mobile_Customize_NavBar";
    private static final String NAVBAR_BG_COLOR = "B_Mobile_NavBar_BgColor";
    private static final String NAVBAR_FG_COLOR = "B_Mobile_NavBar_FgColor";

    /**
     * Substituted for the {{Belrazo}} placeholder in localize; set by loadStrings.
     */
    private String appName;
    /**
     * Key used to look up each wording map; set by loadStrings or setLocale.
     */
    private String locale;

    /**
     * Base words from string resources, used when the wording map has no non-empty entry for the
     * current locale.
     */
    private String binderWord;
    private String bindersWord;
    private String meetWord;
    private String meetingWord;

    /**
     * Raw JSON tag text last parsed into each map, compared against the new tag so an unchanged
     * value is not reparsed unless wordingDirty is set.
     */
    private String binderWordingSource;
    private String bindersWordingSource;
    private String meetWordingSource;
    private String meetingWordingSource;

    /**
     * Maps from locale key to custom word, filled from config tags or restored from local storage.
     */
    private Map<String, String> binderWordings;
    private Map<String, String> bindersWordings;
    private Map<String, String> meetWordings;
    private Map<String, String> meetingWordings;

    /**
     * Last resolved colors returned by the int getters; each getter keeps its previous value when
     * a tag fails to parse.
     */
    private int brandingColor;
    private int brandingFgColor;
    private int meetColor;
    private int meetFgColor;
    private int navBgColor;
    private int meetNavBgColor;
    private int navFgColor;

    private boolean offlineBranding;
    private boolean navbarCustomizable;

    /**
     * Colors for which the matching cached filter or icon was last built; they start at 0, so the
     * first call that resolves any other color builds the object.
     */
    private int lastBrandingColor;
    private int lastBrandingFgColor;
    private int lastFavoriteColor;
    private int lastMeetColor;
    private int lastMeetFgColor;
    private int lastNavFgColor;
    private int lastBrandingIconColor;

    private ConfigProvider configStore;

    /**
     * Resource defaults filled by loadResources; they stay 0 until it runs.
     */
    private int defaultBrandingColor;
    private int defaultFgColor;
    private int defaultFavoriteColor;
    private int defaultMeetColor;
    private int defaultMeetFgColor;
    private int defaultNavBgColor;
    private int defaultMeetNavBgColor;
    private int defaultNavFgColor;

    /**
     * Cached LightingColorFilter(BLACK, color) instances: multiplying RGB by black zeroes it and
     * the added color sets every pixel to that RGB while alpha is kept, so an icon is tinted solid
     * in its own shape.
     */
    private ColorFilter brandingColorFilter;
    private ColorFilter favoriteColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetFgColorFilter;
    private ColorFilter brandingFgColorFilter;
    private ColorFilter navFgColorFilter;
    /**
     * Built during construction, so the app context from BinderSdkManager must already be
     * available when getInstance is first called.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(Color.BLACK,
            ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mx_disable_grey_08));
    private ColorFilter greyColorFilter = new LightingColorFilter(Color.BLACK, getGrey60Color());
    private ColorFilter grey40ColorFilter = new LightingColorFilter(Color.BLACK, getGrey40Color());

    /**
     * Check-mark icon cached by getBrandingIcon and redrawn only when lastBrandingIconColor
     * changes.
     */
    private Drawable brandingIcon;

    /**
     * Set by reset and cleared by localize after loadWording runs; while true the load methods
     * reparse tags even when the text matches the stored source.
     */
    private boolean wordingDirty;

    /**
     * Only the four wording maps are created; colors, words and the config store stay unset until
     * loadResources and initProvider run.
     */
    private BrandingManager() {
        binderWordings = new HashMap<>();
        bindersWordings = new HashMap<>();
        meetWordings = new HashMap<>();
        meetingWordings = new HashMap<>();
    }

    /**
     * Returns the custom word for the current locale, or the resource word when the entry is
     * missing or empty; for example with locale "en" and map {"en":"Workspace"} it returns
     * "Workspace", and with locale "fr" it returns binderWord.
     */
    private String getBinderWording() {
        String wording = null;
        if (binderWordings.containsKey(locale)) {
            wording = binderWordings.get(locale);
        }

        return TextUtils.isEmpty(wording) ? binderWord : wording;
    }

    private String getBindersWording() {
        String wording = null;
        if (bindersWordings.containsKey(locale)) {
            wording = bindersWordings.get(locale);
        }

        return TextUtils.isEmpty(wording) ? bindersWord : wording;
    }

    /**
     * Lazily creates the singleton with double-checked locking; only the first creation takes the
     * lock.
     */
    public static BrandingManager getInstance() {
        if (instance == null) {
            synchronized (BrandingManager.class) {
                if (instance == null) {
                    instance = new BrandingManager();
                }
            }
        }
        return instance;
    }

    private String getMeetWording() {
        String wording = null;
        if (meetWordings.containsKey(locale)) {
            wording = meetWordings.get(locale);
        }

        return TextUtils.isEmpty(wording) ? meetWord : wording;
    }

    private String getMeetingWording() {
        String wording = null;
        if (meetingWordings.containsKey(locale)) {
            wording = meetingWordings.get(locale);
        }

        return TextUtils.isEmpty(wording) ? meetingWord : wording;
    }

    /**
     * Refreshes binderWordings from the W_Binder tag and saves the map locally; the three other
     * load methods follow the same steps with their own tag, map and preference key.
     */
    private void loadBinderWording() {
        String tagValue = null;
        // With offline branding or no store, tagValue stays null and the stored map is left as it
        // is.
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BINDER_WORDING, "");
        }
        Log.d(TAG, "loadBinderWording(), tag value: {}", tagValue);

        // An empty tag keeps the current map, which may hold values merged by restoreWordings; a
        // changed tag, or any tag while wordingDirty is set, replaces it.
        if (!TextUtils.isEmpty(tagValue) && (!TextUtils.equals(tagValue, binderWordingSource) || wordingDirty)) {
            binderWordingSource = tagValue;
            // The map is cleared before parsing so locales dropped from the tag disappear; if the
            // JSON is malformed the map stays empty while the source is recorded, so the same text
            // is not retried until it changes or wording is marked dirty.
            binderWordings.clear();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tagValue);
                Iterator<String> keys = jsonObject.keys();

                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into their text form, so a numeric
                        // entry still becomes a word.
                        binderWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Saved whenever non-empty, even if unchanged, so restoreWordings has the latest map on
        // the next loadResources.
        if(!binderWordings.isEmpty()){
            JSONObject json = new JSONObject(binderWordings);
            BinderSdkManager.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDER", json.toString());
        }
    }

    /**
     * Same steps as loadBinderWording for the W_Binders tag and the PREF_KEY_WORDING_BINDERS
     * preference.
     */
    private void loadBindersWording() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BINDERS_WORDING, "");
        }
        Log.d(TAG, "loadBindersWording(), tag value: {}", tagValue);

        if (!TextUtils.isEmpty(tagValue) && (!TextUtils.equals(tagValue, bindersWordingSource) || wordingDirty)) {
            bindersWordingSource = tagValue;
            bindersWordings.clear();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tagValue);
                Iterator<String> keys = jsonObject.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bindersWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!bindersWordings.isEmpty()){
            JSONObject json = new JSONObject(bindersWordings);
            BinderSdkManager.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDERS", json.toString());
        }
    }

    /**
     * The four loads are independent of one another, so their order does not affect the result.
     */
    private void loadWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Same steps as loadBinderWording for the W_Meet tag and the PREF_KEY_WORDING_MEET preference.
     */
    private void loadMeetWording() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_WORDING, "");
        }
        Log.d(TAG, "loadMeetWording(), tag value: {}", tagValue);

        if (!TextUtils.isEmpty(tagValue) && (!TextUtils.equals(tagValue, meetWordingSource) || wordingDirty)) {
            meetWordingSource = tagValue;
            meetWordings.clear();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tagValue);
                Iterator<String> keys = jsonObject.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!meetWordings.isEmpty()){
            JSONObject json = new JSONObject(meetWordings);
            BinderSdkManager.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEET", json.toString());
        }
    }

    /**
     * Same steps as loadBinderWording for the W_Meeting tag and the PREF_KEY_WORDING_MEETING
     * preference.
     */
    private void loadMeetingWording() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEETING_WORDING, "");
        }
        Log.d(TAG, "loadMeetingWording(), tag value: {}", tagValue);

        if (!TextUtils.isEmpty(tagValue) && (!TextUtils.equals(tagValue, meetingWordingSource) || wordingDirty)) {
            meetingWordingSource = tagValue;
            meetingWordings.clear();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tagValue);
                Iterator<String> keys = jsonObject.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetingWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!meetingWordings.isEmpty()){
            JSONObject json = new JSONObject(meetingWordings);
            BinderSdkManager.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEETING", json.toString());
        }
    }

    /**
     * Loads the maps saved by the load methods, so localize has custom wording before the config
     * store is attached or when branding is offline.
     */
    private void restoreWordings(){
        restoreWording("PREF_KEY_WORDING_BINDER", binderWordings);
        restoreWording("PREF_KEY_WORDING_BINDERS", bindersWordings);
        restoreWording("PREF_KEY_WORDING_MEET", meetWordings);
        restoreWording("PREF_KEY_WORDING_MEETING", meetingWordings);
    }

    /**
     * Merges the saved JSON into the map without clearing it; a parse error is logged and entries
     * added before the failure stay in place.
     */
    private void restoreWording(String key, Map<String, String> map){
        String tagValue = null;
        if(map != null) {
            tagValue = BinderSdkManager.getInstance().readOrgBrandingFromLocal(key);
            if(!TextUtils.isEmpty(tagValue)) {
                try {
                    JSONObject jsonObj = new JSONObject(tagValue);
                    Iterator<String> keys = jsonObj.keys();
                    while(keys.hasNext()) {
                        String aKey = keys.next();
                        String value = jsonObj.getString(aKey);
                        map.put(aKey, value);
                    }
                }catch (JSONException e){
                    Log.e(TAG, "readWording error for key {}", key, e);
                }
            }
        }
    }
    /**
     * Resolves the branding color: an empty or absent tag gives the resource default, and an
     * unparsable tag keeps the previous value. For example, tag "#FF0000" gives 0xFFFF0000, which
     * is cached and, because it changed, saved under PREF_KEY_BRANDING_COLOR.
     */
    public int getBrandingColor2() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_COLOR, "");
            Log.d(TAG, "getBrandingColor(), tag value: {}", tagValue);
        }
        int color = TextUtils.isEmpty(tagValue) ? defaultBrandingColor : parseColorOrDefault(tagValue, brandingColor);
        if (color != brandingColor) {
            brandingColor = color;
            BinderSdkManager.getInstance().writeOrgBrandingToLocal("PREF_KEY_BRANDING_COLOR", String.valueOf(brandingColor));
        }

        return brandingColor;
    }

    /**
     * Resolves the color the same way as getBrandingColor2 but tracks it separately in
     * lastBrandingColor, so an unparsable tag leaves the filter as it was.
     */
    public ColorFilter getBrandingColorFilter() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_COLOR, "");
            Log.d(TAG, "getBrandingColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColorOrDefault(tagValue, lastBrandingColor);
        }

        if (color != lastBrandingColor) {
            lastBrandingColor = color;
            brandingColorFilter = new LightingColorFilter(Color.BLACK, color);
        }

        return brandingColorFilter;
    }

    /**
     * Same precedence as getBrandingColor2 for the foreground tag, but the result is only cached
     * in memory, not saved locally.
     */
    public int getBrandingForegroundColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_FG_COLOR, "");
            Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", tagValue);
        }

        int color = TextUtils.isEmpty(tagValue) ? defaultFgColor : parseColorOrDefault(tagValue, brandingFgColor);
        if (color != brandingFgColor) {
            brandingFgColor = color;
        }

        return brandingFgColor;
    }

    /**
     * Rebuilds brandingFgColorFilter only when the resolved foreground color differs from
     * lastBrandingFgColor.
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_FG_COLOR, "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", tagValue);

        int color = TextUtils.isEmpty(tagValue) ? defaultFgColor : parseColorOrDefault(tagValue, lastBrandingFgColor);
        if (color != lastBrandingFgColor) {
            lastBrandingFgColor = color;
            brandingFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }

        return brandingFgColorFilter;
    }

    /**
     * Read from resources on each call rather than cached.
     */
    public int getGrey60Color() {
        int color = ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mxGrey60);
        return color;
    }

    public ColorFilter getGreyColorFilter() {
        return greyColorFilter;
    }

    /**
     * Read from resources on each call; the matching filter is built once at construction.
     */
    public int getDisabledColor() {
        int color = ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mx_disable_grey_08);
        return color;
    }

    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Favorite filter: an empty tag gives defaultFavoriteColor, an unparsable one keeps
     * lastFavoriteColor, and a new filter is built only on change.
     */
    public ColorFilter getFavoriteColorFilter() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(FAVORITE_COLOR, "");
        }
        Log.d(TAG, "getFavoriteColorFilter(), tag value: {}", tagValue);

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColorOrDefault(tagValue, lastFavoriteColor);
        }
        if (color != lastFavoriteColor) {
            lastFavoriteColor = color;
            favoriteColorFilter = new LightingColorFilter(Color.BLACK, color);
        }

        return favoriteColorFilter;
    }

    /**
     * Not cached: an unparsable tag falls back to the resource default rather than the last color,
     * and the result goes through ColorUtils.lighten with factor 0.7.
     */
    public int getLightBrandingColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_COLOR, "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", tagValue);

        int color = TextUtils.isEmpty(tagValue) ? defaultBrandingColor : parseColorOrDefault(tagValue, defaultBrandingColor);
        return ColorUtils.lighten(color, 0.7f);
    }

    public int getGrey40Color() {
        int color = ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mxGrey40);
        return color;
    }

    public ColorFilter getGrey40ColorFilter() {
        return grey40ColorFilter;
    }

    /**
     * A meet navigation background from the appearance manager wins over the B_Meet_Color tag;
     * otherwise an empty tag gives defaultMeetColor and an unparsable one keeps meetColor.
     */
    public int getMeetColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_COLOR, "");
            Log.d(TAG, "getMeetColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(tagValue, meetColor);
        }
        if (color != meetColor) {
            meetColor = color;
        }

        return meetColor;
    }

    /**
     * Same precedence as getMeetColor, tracked in lastMeetColor so the filter is rebuilt only when
     * the resolved color changes.
     */
    public ColorFilter getMeetColorFilter() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_COLOR, "");
            Log.d(TAG, "getMeetColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetColorFilter(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(tagValue, lastMeetColor);
        }
        if (color != lastMeetColor) {
            lastMeetColor = color;
            meetColorFilter = new LightingColorFilter(Color.BLACK, color);
        }
        return meetColorFilter;
    }

    /**
     * Meet foreground: the appearance manager's meet nav foreground first, then the B_Meet_FgColor
     * tag, then defaultMeetFgColor.
     */
    public int getMeetForegroundColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_FG_COLOR, "");
            Log.d(TAG, "getMeetForegroundColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorType.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetFgColor;
        } else {
            color = parseColorOrDefault(tagValue, meetFgColor);
        }
        if (color != meetFgColor) {
            meetFgColor = color;
        }

        return meetFgColor;
    }

    /**
     * Same precedence as getMeetForegroundColor, with its own lastMeetFgColor so the filter cache
     * is independent of the int getter.
     */
    public ColorFilter getMeetForegroundColorFilter() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_FG_COLOR, "");
            Log.d(TAG, "getMeetForegroundColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorType.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColorFilter(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetFgColor;
        } else {
            color = parseColorOrDefault(tagValue, lastMeetFgColor);
        }
        if (color != lastMeetFgColor) {
            lastMeetFgColor = color;
            meetFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }

        return meetFgColorFilter;
    }

    /**
     * Reads the same B_Meet_Color tag as getMeetColor but falls back to defaultMeetNavBgColor when
     * the tag is empty.
     */
    public int getMeetNavBgColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(MEET_COLOR, "");
            Log.d(TAG, "getMeetNavBgColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorType.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorType.MEET_NAV_BG);
            Log.d(TAG, "getMeetNavBgColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetNavBgColor;
        } else {
            color = parseColorOrDefault(tagValue, meetNavBgColor);
        }
        if (color != meetNavBgColor) {
            meetNavBgColor = color;
        }

        return meetNavBgColor;
    }

    /**
     * When the nav bar is not customized the default is returned even if a tag exists. Otherwise
     * the appearance color comes first, then the tag; an empty tag falls through to
     * getBrandingColor2, which may save the branding color locally as a side effect.
     */
    public int getNavBgColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(NAVBAR_BG_COLOR, "");
        }
        Log.d(TAG, "getNavBgColor(), tag value: {}", tagValue);

        int color;
        if (!isNavCustomized()) {
            color = defaultNavBgColor;
        } else if (getAppearanceColor(NavColorType.CHAT_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorType.CHAT_NAV_BG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = getBrandingColor2();
        } else {
            color = parseColorOrDefault(tagValue, navBgColor);
        }
        if (color != navBgColor) {
            navBgColor = color;
        }

        return navBgColor;
    }

    /**
     * Mirrors getNavBgColor for the foreground, falling back to getBrandingForegroundColor when
     * the nav tag is empty.
     */
    public int getNavFgColor() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(NAVBAR_FG_COLOR, "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", tagValue);

        int color;
        if (!isNavCustomized()) {
            color = defaultNavFgColor;
        } else if (getAppearanceColor(NavColorType.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorType.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = getBrandingForegroundColor();
        } else {
            color = parseColorOrDefault(tagValue, navFgColor);
        }
        if (color != navFgColor) {
            navFgColor = color;
        }

        return navFgColor;
    }

    /**
     * Returns null when the nav bar is not customized, so callers must accept a null filter;
     * otherwise the color follows the order in getNavFgColor.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavCustomized()) {
            return null;
        }

        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(NAVBAR_FG_COLOR, "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", tagValue);

        int color;
        if (getAppearanceColor(NavColorType.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorType.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = getBrandingForegroundColor();
        } else {
            color = parseColorOrDefault(tagValue, lastNavFgColor);
        }
        if (color != lastNavFgColor) {
            lastNavFgColor = color;
            navFgColorFilter = new LightingColorFilter(Color.BLACK, color);
        }

        return navFgColorFilter;
    }

    /**
     * Draws a circular check-mark icon in the branding color and caches it until that color
     * changes. The scale is the screen density divided by 2, so at density 3.0 the factor is 1.5,
     * giving a 132 px bitmap, a circle of radius 31.5 centred at 66 and strokes 4.5 px wide.
     */
    public Drawable getBrandingIcon() {
        String tagValue = null;
        if (!offlineBranding && configStore != null) {
            tagValue = configStore.getString(BRANDING_COLOR, "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", tagValue);

        int color = TextUtils.isEmpty(tagValue) ? defaultBrandingColor : parseColorOrDefault(tagValue, lastBrandingIconColor);
        if (color != lastBrandingIconColor) {
            lastBrandingIconColor = color;

            // All sizes are given at a density of 2 and scaled by this factor; at density 2.0 the
            // bitmap is 88 px with radius 21.
            float density = NavigationUtils.getDensity(BinderSdkManager.getAppContext()) / 2.0f;
            int imageSizeNormal = (int) (88.0f * density);
            Bitmap bitmapNormal = Bitmap.createBitmap(imageSizeNormal, imageSizeNormal, Bitmap.Config.ARGB_8888);
            bitmapNormal.eraseColor(Color.TRANSPARENT);
            Canvas canvasNormal = new Canvas(bitmapNormal);

            float radius = 21.0f * density;
            float x = 44.0f * density;
            float y = 44.0f * density;

            int translateX = (int) x;
            int translateY = (int) y;


            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            final float borderWidth = 3.0f * density;
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            // The white stroke is centred on the radius and the fill drawn next covers its inner
            // half, leaving a white ring half the border width wide outside the filled circle: 1.5
            // px at factor 1.
            canvasNormal.drawCircle(translateX, translateY, radius, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvasNormal.drawCircle(translateX, translateY, radius, paint);

            // White check mark over the filled circle
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            // The check mark runs from (34,42) down to (44,53) and up to (58,31) in unscaled
            // units, with round caps and joins from the paint set above.
            float x1 = 34.0f * density;
            float y1 = 42.0f * density;
            float x2 = 44.0f * density;
            float y2 = 53.0f * density;
            float x3 = 58.0f * density;
            float y3 = 31.0f * density;
            canvasNormal.drawLine(x1, y1, x2, y2, paint);
            canvasNormal.drawLine(x2, y2, x3, y3, paint);

            brandingIcon = new BitmapDrawable(BinderSdkManager.getAppContext().getResources(), bitmapNormal);
        }

        return brandingIcon;
    }

    /**
     * Must run before the color getters, since the defaults and the offline and navbar flags stay
     * 0 or false until it is called.
     */
    public void loadResources() {
        offlineBranding = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_offline_branding);
        navbarCustomizable = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = BinderSdkManager.getColor(R.color.mxColorPrimary);
        defaultFgColor = BinderSdkManager.getColor(R.color.mxWhite);
        defaultMeetColor = BinderSdkManager.getColor(R.color.mxColorMeet);
        defaultMeetFgColor = BinderSdkManager.getColor(R.color.mxWhite);
        defaultFavoriteColor = BinderSdkManager.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = BinderSdkManager.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = BinderSdkManager.getColor(R.color.mxColorNavFg);
        defaultMeetNavBgColor = BinderSdkManager.getColor(R.color.mxColorMeetNavBg);
        BinderSdkManager.getColor(R.color.mxColorMeetNavFg);

        //Load strings to get Binder, Binders, Meet and Meeting word str for locale first
        loadStrings();
        // Runs after loadStrings so the saved per-locale maps are merged in as soon as the base
        // words are in place.
        restoreWordings();
    }

    /**
     * offlineBranding is read inside loadWording, so loadResources should run first for that flag
     * to take effect.
     */
    public void initProvider() {
        configStore = new DefaultConfigStore();
        loadWording();
    }

    /**
     * Decides whether nav colors are customized: any appearance-manager nav color wins; then, when
     * online with a store, the tag must be exactly "1", with the provisioning flag passed as the
     * default; otherwise the flag alone decides.
     */
    public boolean isNavCustomized() {
        //Highest priority for native appearance setting
        if (getAppearanceColor(NavColorType.CHAT_NAV_BG) != -1 || getAppearanceColor(NavColorType.CHAT_NAV_FG) != -1 ||
                getAppearanceColor(NavColorType.MEET_NAV_BG) != -1 || getAppearanceColor(NavColorType.MEET_NAV_FG) != -1) {
            return true;
        }

        //Then the branding tag
        if (!offlineBranding && configStore != null) {
            String tagValue = configStore.getString(NAVBAR_CUSTOMIZE, navbarCustomizable ? "1" : "0");
            Log.d(TAG, "Customize tag value: {}", tagValue);
            if ("1".equals(tagValue)) {
                return true;
            } else {
                return false;
            }
        }

        //Last resort for branding provisioning
        return navbarCustomizable;
    }

    /**
     * Must run before localize, because String.replace rejects a null replacement and appName and
     * the base words are null until set here.
     */
    public void loadStrings() {
        this.appName = BinderSdkManager.getAppLabel();
        this.locale = BinderSdkManager.getLanguage();

        binderWord = BinderSdkManager.getResourceString(R.string._Binder_);
        bindersWord = BinderSdkManager.getResourceString(R.string._Binders_);
        meetWord = BinderSdkManager.getResourceString(R.string._Meet_);
        meetingWord = BinderSdkManager.getResourceString(R.string._Meeting_);
    }

    /**
     * Reads the base words from the given context, so they follow that context's language; the
     * wording maps already hold every locale, so they are not reloaded.
     */
    public void setLocale(String locale , Context context) {
        this.locale = locale;

        binderWord = context.getString(R.string._Binder_);
        bindersWord = context.getString(R.string._Binders_);
        meetWord = context.getString(R.string._Meet_);
        meetingWord = context.getString(R.string._Meeting_);
    }

    /**
     * Returns -1 when there is no client delegate, and callers treat -1 as "no appearance color
     * set".
     */
    private int getAppearanceColor(NavColorType appearanceColorType) {
        ChatClientDelegate clientDelegate = ChatClient.getClientDelegate();
        if (clientDelegate != null) {
            AppearanceManager appearanceManager = clientDelegate.getAppearanceManager();
            Appearance appearance = appearanceManager.getChatAppearance();
            Appearance meetAppearance = appearanceManager.getMeetAppearance();
            switch (appearanceColorType) {
                case CHAT_NAV_BG:
                    return appearance.getNavBackgroundColor();
                case CHAT_NAV_FG:
                    return appearance.getNavForegroundColor();
                case MEET_NAV_FG:
                    return meetAppearance.getNavForegroundColor();
                case MEET_NAV_BG:
                    return meetAppearance.getNavBackgroundColor();
            }
        }

        return -1;
    }

    /**
     * Expands placeholders only when the text contains "{{"; for example "New {{Binder}}" with
     * locale "en" and map {"en":"Workspace"} becomes "New Workspace". Because "{{Binder}}" must be
     * followed directly by "}}", it does not match inside "{{Binders}}". The source must not be
     * null.
     */
    public String localize(String source) {
        if (source.indexOf("{{") > -1) {
            // After reset, every wording tag is reparsed once here, then the flag is cleared so
            // later calls use the cached maps.
            if (wordingDirty) {
                loadWording();
                wordingDirty = false;
            }

            source = source.replace("{{Binder}}", getBinderWording());
            source = source.replace("{{Binders}}", getBindersWording());
            source = source.replace("{{Meet}}", getMeetWording());
            source = source.replace("{{Meeting}}", getMeetingWording());
            source = source.replace("{{Belrazo}}", appName);
        }

        return source;
    }

    /**
     * Clears the config store and the wording maps but not the cached colors; setting wordingDirty
     * makes the next localize call reload wording even from unchanged tags.
     */
    public void reset() {
        if (configStore != null) {
            configStore.cleanup();
        }

        binderWordings.clear();
        bindersWordings.clear();
        meetWordings.clear();
        meetingWordings.clear();

        wordingDirty = true;
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of named colors; for example
     * "#336699" gives 0xFF336699, while "336699" throws and the given default is returned after
     * logging.
     */
    private int parseColorOrDefault(String colorString, int defaultValue) {
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseColor: unknownColor {}", colorString, e);
        }
        return defaultValue;
    }
}
