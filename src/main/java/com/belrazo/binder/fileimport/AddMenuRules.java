/*
 * Decides which entries of an add menu, keyed by integer item types, may be shown and with which
 * icon and label. Independent rule sets check a type against a tab filter string, the Android
 * version, boolean resources plus a provider's list, a bitmask read from a config map, and the
 * binder's own board. IdCodec stores per-type on/off choices in SharedPreferences under fixed
 * numeric codes. IconTable turns a type into drawable and string resources. The rule classes share
 * only isCloudType and IconTable's provider, which EnabledItems reads during its own static setup.
 */
package com.belrazo.binder.fileimport;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.EntityProvider;
import com.belrazo.binder.ui.vo.AddFileOption;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.PagerContract;
import com.belrazo.sdk.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddMenuRules {
    /**
     * Types 140, 150, 160 and 170 are the only ones for which IconTable asks the provider first
     * and EnabledItems requires a provider listing; every other type returns false.
     */
    public static boolean isCloudType(int type) {
        return type == 140 || type == 150 || type == 160 || type == 170;
    }

    public AddMenuRules() {
    }

    static final class TodoVisibility {
        /**
         * Only type 90 can be hidden, and only when the binder's own UserBoard reports an org
         * public board; a null binder, a null self entry or any other type counts as visible.
         */
        static boolean isVisible(Board binder, int type) {
            if (binder != null && type == 90) {
                UserBoard self = binder.getSelf();
                if (self != null) {
                    return !self.isOrgPublicBoard();
                }
            }
            return true;
        }
    }

    static final class TabFilter {
        /**
         * Per-type enabled flags fixed at construction; a type with no entry is enabled.
         */
        private final SparseBooleanArray states;

        /**
         * The filter is compared exactly, so null or any other string leaves all four matches
         * false: 0, 50, 90 and 10 go off while 100, 70, 60 and 130 stay on. For "FLOW", 10 and 100
         * are on and 0, 50, 60, 70, 90 and 130 are off.
         */
        TabFilter(String filter) {
            this.states = new SparseBooleanArray(16);

            boolean chatEnabled = TextUtils.equals(filter, "CHAT");
            boolean filesEnabled = TextUtils.equals(filter, "FILES");
            boolean flowEnabled = TextUtils.equals(filter, "FLOW");
            boolean meetEnabled = TextUtils.equals(filter, "MEET");

            // -20 and -10 are off whatever the filter is.
            this.states.put(-20, false);
            this.states.put(-10, false);
            this.states.put(0, filesEnabled);
            this.states.put(50, chatEnabled || filesEnabled);
            this.states.put(100, !meetEnabled);
            this.states.put(70, !flowEnabled);
            this.states.put(60, !flowEnabled);
            this.states.put(130, !flowEnabled);
            this.states.put(90, chatEnabled);
            this.states.put(10, chatEnabled || filesEnabled || flowEnabled);
        }

        boolean isEnabled(int type) {
            int i = this.states.indexOfKey(type);
            // A negative index means no entry, which counts as enabled.
            return i < 0 || this.states.valueAt(i);
        }
    }

    static final class VersionFilter {
        static boolean isEnabled(int type) {
            // Read as (type != 10 && type != 50) || SDK_INT >= 21, so only types 10 and 50 need
            // API level 21 and every other type passes on any level.
            return type != 10 && type != 50 || Build.VERSION.SDK_INT >= 21;
        }
    }

    static final class EnabledItems {
        /**
         * Maps a non-cloud type to the boolean resource that switches it on; types without an
         * entry are enabled.
         */
        private static final SparseIntArray resIds = new SparseIntArray(8);
        /**
         * Holds the types the provider lists. It stays empty when there is no provider or its item
         * list is null, which disables every cloud type. It is filled once during class setup, so
         * later changes to the provider's list are not seen.
         */
        private static SparseBooleanArray allowedTypes = new SparseBooleanArray(0);

        static boolean isEnabled(int type) {
            boolean result;
            int i;
            // A cloud type is enabled only if allowedTypes holds it with true.
            if (AddMenuRules.isCloudType(type)) {
                result = false;
                i = allowedTypes.indexOfKey(type);
                if(i >= 0 && allowedTypes.valueAt(i)){
                    result = true;
                }
                return result;

            } else {
                // Any other type is enabled when it has no resource entry, or else by that
                // resource's cached boolean.
                i = resIds.indexOfKey(type);
                return i < 0 || BooleanResourceCache.getInstance().isEnabled(resIds.valueAt(i));
            }
        }

        static {
            // Runs once on first use of EnabledItems; the provider check below reads
            // IconTable.provider, which runs IconTable's own static setup first.
            resIds.put(90, R.bool.enable_todo);
            resIds.put(110, R.bool.file_import_entry_location);
            resIds.put(130, R.bool.file_import_entry_desktop);
            resIds.put(500, R.bool.enable_more);
            resIds.put(10, R.bool.file_import_entry_scan);
            resIds.put(80, R.bool.file_import_entry_web);

            // 云存储类型只允许提供方列出的项
            if (IconTable.provider != null) {
                List<AddFileOption> items = IconTable.provider.getItems();
                if (items != null) {
                    // Each listed type is stored as true, non-cloud ones included, though
                    // isEnabled only looks here for cloud types.
                    allowedTypes = new SparseBooleanArray(items.size());
                    for (AddFileOption item : items) {
                        allowedTypes.put(item.getType(), true);
                    }
                }
            }

        }
    }

    public static final class AddFileOptions {
        /**
         * Maps a menu type to its bit in flags; types missing here, such as 0 and 90, are not
         * gated by the bitmask.
         */
        private static final SparseIntArray flagBits = new SparseIntArray(16);
        /**
         * Maps a bit to the JSON key that can clear it; parseFlags walks it in ascending bit
         * order.
         */
        private static final SparseArray<String> flagNames = new SparseArray<>(20);

        /**
         * 1048575 has all 20 low bits set, so every gated entry starts allowed.
         */
        private int flags;
        private boolean todoVisible;

        /**
         * A null map keeps every bit and the to-do entry on. Show_Todo must parse as an integer,
         * and zero hides type 90; a non-numeric value is printed and ignored, leaving the entry
         * visible.
         */
        AddFileOptions(Map<String, String> configs) {
            this.flags = 1048575;
            this.todoVisible = true;
            if (configs != null) {
                if (configs.containsKey("JSON_Android_Add_File_Options")) {
                    // The stored value may be null, and parseFlags treats null or empty text as no
                    // restriction.
                    this.flags = parseFlags(configs.get("JSON_Android_Add_File_Options"));
                }

                try {
                    if (configs.containsKey("Show_Todo") && !TextUtils.isEmpty(configs.get("Show_Todo"))) {
                        this.todoVisible = Integer.valueOf(configs.get("Show_Todo")) != 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Starts from all bits and clears the bit of each known key whose value parses to 0;
         * absent, empty or nonzero values keep their bit. For {"plusCamera":0,"plusGallery":1} it
         * clears bit 4 and returns 1048571. Unparsable JSON returns all bits, and a JSONException
         * partway through keeps the bits already cleared.
         */
        public static int parseFlags(String jsonString) {
            int flag = 1048575;
            int i;
            int key;
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    i = 0;

                    // 值为0的选项从位掩码中清除
                    for(int size = flagNames.size(); i < size; ++i) {
                        String k = flagNames.valueAt(i);
                        // getString accepts numbers as text, while getInt throws JSONException for
                        // text that is not a number, which ends the loop.
                        if (json.has(k) && !TextUtils.isEmpty(json.getString(k))) {
                            key = json.getInt(k);
                            if (key == 0) {
                                flag &= ~flagNames.keyAt(i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return flag;
        }

        static {
            flagBits.put(20, 2);
            flagBits.put(30, 4);
            flagBits.put(70, 1);
            flagBits.put(60, 8);
            flagBits.put(110, 16384);
            flagBits.put(80, 8192);
            flagBits.put(130, 16);
            flagBits.put(120, 32);
            flagBits.put(140, 2048);
            flagBits.put(170, 512);
            flagBits.put(160, 256);
            flagBits.put(150, 32768);

            // Bit 128 has no key in flagNames, so parseFlags never clears it and type 500 always
            // passes this mask.
            flagBits.put(500, 128);
            flagBits.put(100, 131072);

            flagBits.put(50, 65536);

            flagBits.put(40, 262144);
            flagBits.put(10, 524288);

            flagNames.put(1, "plusNewPage");
            flagNames.put(2, "plusGallery");
            flagNames.put(4, "plusCamera");
            flagNames.put(8, "plusWebDoc");
            flagNames.put(8192, "plusWebClip");
            flagNames.put(16, "plusDesktopRemote");
            flagNames.put(32, "plusBinderPage");

            flagNames.put(256, "plusBox");
            flagNames.put(512, "plusDropbox");
            flagNames.put(1024, "plusEvernote");
            flagNames.put(2048, "plusGoogleDrive");
            flagNames.put(4096, "plusWebDAV");

            flagNames.put(16384, "plusLocation");
            flagNames.put(32768, "plusOneDrive");
            flagNames.put(131072, "plusLocalContact");
             flagNames.put(65536, "plusClip");
            flagNames.put(262144, "plusLocalSD");
            flagNames.put(524288, "plusScanDocument");
        }

        /**
         * Type 90 follows Show_Todo alone. Other types pass when absent from flagBits or when
         * their bit survives in flags; after bit 4 is cleared, type 30 is refused.
         */
        boolean isAllowed(int type) {
            if (type == 90) {
                return this.todoVisible;
            } else {
                int i = flagBits.indexOfKey(type);
                return i < 0 || (flagBits.valueAt(i) & this.flags) != 0;
            }
        }
    }

    public static final class IdCodec {
        /**
         * Maps a menu type key to the numeric code kept in preferences. Keys and codes are each
         * distinct, so lookups work in both directions.
         */
        public static final SparseIntArray codes = new SparseIntArray(24);

        /**
         * A reverse lookup by linear search of the values; an unknown code maps to key -10, the
         * same key that code -1 decodes to.
         */
        private static int toKey(int code) {
            int index = codes.indexOfValue(code);
            return index >= 0 ? codes.keyAt(index) : -10;
        }

        /**
         * Reads "code=flag;code=flag" text. Pieces that do not split into exactly two parts are
         * skipped, and a non-numeric part throws NumberFormatException to the caller. Several
         * unknown codes collapse onto key -10, and the last one wins.
         */
        private static SparseBooleanArray parseIds(String str) {
            String[] arr = str.split(";");
            SparseBooleanArray results = new SparseBooleanArray(arr.length);

            for (String one : arr) {
                String[] current = one.split("=");
                if (current.length == 2) {
                    int key = toKey(Integer.valueOf(current[0]));
                    results.put(key, Integer.valueOf(current[1]) != 0);
                }
            }

            return results;
        }

        /**
         * Legacy text holds only codes separated by ";", and each one marks its key as enabled.
         */
        private static SparseBooleanArray parseLegacyIds(String str) {
            String[] arr = str.split(";");
            SparseBooleanArray results = new SparseBooleanArray(arr.length);

            for (String code : arr) {
                int key = toKey(Integer.valueOf(code));
                results.put(key, true);
            }

            return results;
        }

        /**
         * Writes entries in ascending key order as code=1 or code=0, joined by ";" with none
         * trailing. {60: true, 90: false} gives "0=1;12=0".
         */
        private static String serializeIds(SparseBooleanArray results) {
            int size = results.size();
            StringBuilder builder = new StringBuilder(size * 4);

            for(int i = 0; i < size; ++i) {
                builder.append(toCode(results.keyAt(i)));
                builder.append("=");
                builder.append(results.valueAt(i) ? 1 : 0);
                if (i != size - 1) {
                    builder.append(";");
                }
            }

            return builder.toString();
        }

        /**
         * Prefers ids-v2. Otherwise it converts the legacy ids value, stores it as ids-v2 and
         * removes ids in one asynchronous apply, so later calls take the first branch. With
         * neither key the result is empty, which isEnabled reads as all enabled.
         */
        public static SparseBooleanArray loadIds(SharedPreferences prefs) {
            SparseBooleanArray results;
            if (prefs.contains("ids-v2")) {
                results = parseIds(prefs.getString("ids-v2", ""));
            } else if (prefs.contains("ids")) {
                // 旧格式迁移到 ids-v2
                results = parseLegacyIds(prefs.getString("ids", ""));
                prefs.edit().putString("ids-v2", serializeIds(results)).remove("ids").apply();
            } else {
                results = new SparseBooleanArray(0);
            }

            return results;
        }

        /**
         * Replaces the whole stored ids-v2 value; apply writes asynchronously.
         */
        public static void saveIds(SharedPreferences prefs, SparseBooleanArray ids) {
            prefs.edit().putString("ids-v2", serializeIds(ids)).apply();
        }

        /**
         * A key with no stored entry counts as enabled.
         */
        public static boolean isEnabled(int key, SparseBooleanArray ids) {
            int index = ids.indexOfKey(key);
            return index < 0 || ids.valueAt(index);
        }

        /**
         * An unknown key encodes as -1, which toKey reads back as -10.
         */
        private static int toCode(int key) {
            int index = codes.indexOfKey(key);
            return index >= 0 ? codes.valueAt(index) : -1;
        }

        static {
            codes.put(-20, -2);
            codes.put(-10, -1);
            codes.put(50, 14);
            codes.put(20, 3);
            codes.put(30, 4);
            codes.put(100, 16);
            codes.put(40, 2);
            codes.put(70, 1);
            codes.put(60, 0);
            codes.put(90, 12);
            codes.put(110, 7);
            codes.put(80, 5);
            codes.put(130, 6);
            codes.put(120, 8);
            codes.put(140, 11);
            codes.put(170, 9);
            codes.put(160, 13);
            codes.put(150, 15);
            codes.put(10, 17);

        }
    }

    public static final class IconTable {
        /**
         * Maps a type to {icon drawable, label string}. Types 140 and 160 have no entry, so they
         * get 0 unless the provider supplies resources.
         */
        private static final SparseArray<int[]> iconTable = new SparseArray<>(20);
        /**
         * Set once in the static block. When BinderSdkManager has no config it is null, which
         * leaves EnabledItems disabling every cloud type and IconTable using only its table.
         */
        private static PagerContract provider;

        /**
         * For the four provider types it asks the provider first and falls back to the table when
         * that gives 0; a type found in neither gives 0.
         */
        public static int getLabelRes(int type) {
            int labelRes = 0;
            if (AddMenuRules.isCloudType(type) && provider != null) {
                labelRes = provider.getTitleResId(type);
            }

            if (labelRes == 0) {
                int index = iconTable.indexOfKey(type);
                if (index >= 0) {
                    labelRes = iconTable.valueAt(index)[1];
                }
            }

            return labelRes;
        }

        /**
         * The same lookup as getLabelRes, but it reads slot 0, the drawable.
         */
        public static int getIconRes(int type) {
            int iconRes = 0;
            if (AddMenuRules.isCloudType(type) && provider != null) {
                iconRes = provider.getIconResId(type);
            }

            if (iconRes == 0) {
                int index = iconTable.indexOfKey(type);
                if (index >= 0) {
                    iconRes = iconTable.valueAt(index)[0];
                }
            }

            return iconRes;
        }

        static {
            EntityProvider entityProvider = BinderSdkManager.getInstance().getBinderConfig();
            if (entityProvider != null) {
                provider = entityProvider.getBinders();
            } else {
                provider = null;
            }


            // 每项为 {图标资源, 文字资源}
            iconTable.put(0, new int[]{R.drawable.menu_add_folder, R.string.Label_Folder});
            iconTable.put(50, new int[]{R.drawable.menu_add_clip, R.string.Clip2});
            iconTable.put(20, new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
            iconTable.put(30, new int[]{R.drawable.menu_add_photo, R.string.Camera});
            iconTable.put(10, new int[]{R.drawable.menu_add_scan, R.string.Doc_scan});

            iconTable.put(100, new int[]{R.drawable.menu_add_contact, R.string.Contacts});
            iconTable.put(40, new int[]{R.drawable.menu_add_local_sd, R.string.Local});
            iconTable.put(70, new int[]{R.drawable.menu_add_newpage, R.string.Whiteboard});
            iconTable.put(60, new int[]{R.drawable.menu_add_note, R.string.Note});
            iconTable.put(90, new int[]{R.drawable.menu_add_todo, R.string.To_Do_});
            iconTable.put(110, new int[]{R.drawable.menu_add_location, R.string.Location});
            iconTable.put(80, new int[]{R.drawable.menu_add_browser, R.string.web});
            iconTable.put(130, new int[]{R.drawable.menu_add_desktop, R.string.Remote});
            iconTable.put(120, new int[]{R.drawable.menu_add_binderpage, R.string.Binders});
            iconTable.put(170, new int[]{R.drawable.cloud_dropbox, R.string.Dropbox});
            iconTable.put(150, new int[]{R.drawable.cloud_onedrive, R.string.OneDrive});

            iconTable.put(500, new int[]{R.drawable.menu_add_more, R.string.More});


        }
    }
}
