/*
 * Stores string values encrypted with AES/CBC in a private SharedPreferences file named isdk_lock,
 * one preference entry per key. Each entry is a comma list of fields: "a" names the key module
 * version, "b" holds the Base64 IV and "c" holds the Base64 ciphertext. New writes use the module
 * chosen at construction: the Android keystore on API 23 and up when it loads, otherwise a key
 * built from the package name. Reads rebuild the module named in the stored entry, so entries
 * written by either module stay readable, and failures are logged and returned as "" or false
 * rather than thrown.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DbPassKeyChain implements KeyChainStore {
	private static final String TAG = "DbPassKeyChain";
	private static final String LOCK_NAME = "isdk_lock";

	private final Context context;
	private final SharedPreferences preferences;
    /**
     * Used for every setValue; getValue and removeValue instead pick the module recorded in the
     * stored entry.
     */
    private final CipherModule keyStoreModule;

	public DbPassKeyChain(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(LOCK_NAME, Context.MODE_PRIVATE);
        CipherModule module = null;
        // The keystore module needs API 23 for KeyGenParameterSpec; if loading the keystore
        // throws, the package-name module is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                module = new AndroidKeyStoreCipher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (module == null) {
            module = new PackageNameCipher(context);
        }
        keyStoreModule = module;
	}

    @Override
	public String getValue(String key) {
		// Stays "" after any failed step, so callers get an empty string rather than null when
		// nothing can be decrypted.
		String result = "";
		// do { } while (false) lets each failed check break out to the single log-and-return
		// below.
		do {
			if (TextUtils.isEmpty(key)) {
				Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
				break;
			}
			// 先读preferences里database相关的key，如果没有，直接返回空
			String cipherResult = preferences.getString(key, null);
			if (TextUtils.isEmpty(cipherResult)) {
				Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", key);
				break;
			}
			// 获取所有的参数值
			Map<String, String> params = parseParams(cipherResult);
			// 解析模块版本
            CipherModule module = createModule(params.get("a"));
			if (module == null) {
				Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
				break;
			}
			// 解析iv
			final String iv = params.get("b");
			if (TextUtils.isEmpty(iv)) {
				Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", key);
				break;
			}
			// 解析密文
			final String cipher = params.get("c");
			if (TextUtils.isEmpty(cipher)) {
				Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", key);
				break;
			}
			// 获取密钥
			SecretKey secretKey = module.get(key);
			if (secretKey == null) {
				Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", key);
				break;
			}
			try {
                // 初始化解密模块
				Cipher cipherInstance = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The IV stored at write time must be reused, because CBC decryption with a
                // different IV garbles the first block.
                IvParameterSpec params1 = new IvParameterSpec(decodeBase64(iv));
				cipherInstance.init(Cipher.DECRYPT_MODE, secretKey, params1);
                // 执行解密
                byte[] text = decodeBase64(cipher);
                byte[] plainText = cipherInstance.doFinal(text);
                result = new String(plainText, "UTF-8");
            } catch (Exception e) {
				e.printStackTrace();
			}
        } while (false);
        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): {}", key, !TextUtils.isEmpty(result));
        return result;
    }

    @Override
    public boolean removeValue(String key) {
        boolean result = false;
        do {
            if (TextUtils.isEmpty(key)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
                break;
            }
            // With no stored entry, parseParams gives an empty map and createModule(null) returns
            // null, so the method returns false without touching preferences or the keystore.
            String cipherResult = preferences.getString(key, null);
            // 获取所有的参数值
            Map<String, String> params = parseParams(cipherResult);
            // 解析模块版本
            CipherModule module = createModule(params.get("a"));
            if (module == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
                break;
            }
            // The preference entry is removed before the key, and result reflects only the
            // module's remove, which always returns true for the package-name module.
            preferences.edit().remove(key).apply();
            result = module.remove(key);
        } while (false);
        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", key, result);
        return result;
    }

    @Override
	public boolean setValue(String key, String plainText) {
		boolean result = false;
		do {
			if (TextUtils.isEmpty(plainText)) {
				break;
			}
			// 获取可用的密钥
            SecretKey secretKey = keyStoreModule.get(key);
			if (secretKey == null) {
				break;
			}
			// 参数列表
			Map<String, String> params = new ArrayMap<>();
			// 密钥模块的版本号
            params.put("a", keyStoreModule.getVersion());
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				// No IV is passed, so the cipher generates a random one; it is read back below and
				// stored next to the ciphertext because decryption needs it.
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				// iv vector
				byte[] iv = cipher.getIV();
				params.put("b", encodeBase64(iv));
				// cipher text
                byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
                params.put("c", encodeBase64(cipherText));
            } catch (Exception e) {
				e.printStackTrace();
				break;
			}
            // 存储到preferences
            preferences.edit().putString(key, encodeParams(params)).apply();
            // 存储成功
			result = true;
		} while (false);
        Log.d(TAG, "SetDBPassToKeyChain(alias={}): {}", key, result);
        return result;
    }

    /**
     * Writes "key=value," for each entry, e.g. {a=200, b=X, c=Y} becomes "a=200,b=X,c=Y," in the
     * map's iteration order. The order doesn't matter because parseParams looks fields up by name,
     * and String.split drops the trailing empty piece.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * NO_PADDING keeps "=" out of the output and the standard Base64 alphabet has no ",", so
     * values never clash with the separators used by encodeParams and parseParams.
     */
    private static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * "100" maps to the package-name key and "200" to the keystore key, the latter only on API 23
     * and up; any other value, null included, or a failed keystore load gives null.
     */
    private CipherModule createModule(String version) {
        if ("100".equals(version)) {
            try {
                return new PackageNameCipher(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("200".equals(version) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return new AndroidKeyStoreCipher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * Pieces that don't split into exactly two parts on "=" are skipped, so "a=200,junk,b=X"
	 * yields {a=200, b=X}; null or empty input gives an empty map.
	 */
	private static Map<String, String> parseParams(String cipherResult) {
		Map<String, String> result = new ArrayMap<>();
        do {
            if (TextUtils.isEmpty(cipherResult)) {
                break;
            }
            String[] attributes = cipherResult.split(",");
            if (attributes.length == 0) {
                break;
            }
            for (String attribute : attributes) {
                String[] keyValue = attribute.split("=");
                if (keyValue.length != 2) {
                    continue;
                }
                result.put(keyValue[0], keyValue[1]);
            }
        } while (false);
        return result;
    }

    /**
     * Derives an AES key from the package name plus the key, so the same key comes back on every
     * call without anything being stored.
     */
    private static class PackageNameCipher implements CipherModule {
        private final String packageName;

        PackageNameCipher(Context context) {
            this.packageName = context.getPackageName();
        }

        @Override
        public SecretKey get(String key) {
            // Doubles the text until it has at least 16 chars, then keeps the first 16 for a
            // 128-bit key: a 3-char base grows to 6, 12 and 24 chars and is cut to 16.
            String base = packageName + key;
            while (base.length() < 16) {
                base += base;
            }
            base = base.substring(0, 16);
            return new SecretKeySpec(base.getBytes(), "AES");
        }

        @Override
        public boolean remove(String key) {
            // Nothing is stored for this module, so there is nothing to delete.
            return true;
        }

        @Override
        public String getVersion() {
            return "100";
        }
    }

    /**
     * Keeps one AES key per alias inside the Android keystore.
     */
    private static class AndroidKeyStoreCipher implements CipherModule {
        private final KeyStore keyStore;

        AndroidKeyStoreCipher() throws Exception {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded with load(null) before use; a failure
            // here propagates to the callers, which fall back to the other module or return null.
            keyStore.load(null);
        }

        @Override
        public SecretKey get(String key) {
            KeyStore.SecretKeyEntry secretKeyEntry = null;
            try {
                // A missing alias returns null, and an entry of another type makes the cast throw,
                // which is caught; both cases fall through to generateKey.
                secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(key, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SecretKey secretKey = null;
            if (secretKeyEntry != null) {
                secretKey = secretKeyEntry.getSecretKey();
            }
            if (secretKey == null) {
                secretKey = generateKey(key);
            }
            return secretKey;
        }

        @Override
        public boolean remove(String key) {
            boolean result = false;
            try {
                keyStore.deleteEntry(key);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        public String getVersion() {
            return "200";
        }

        /**
         * The spec limits the key to CBC with PKCS7 padding, matching the "AES/CBC/PKCS7Padding"
         * transformation used by getValue and setValue. By default keystore keys require
         * randomized encryption, which is why setValue lets the cipher generate the IV. Returns
         * null if generation fails.
         */
        private SecretKey generateKey(String key) {
            SecretKey secretKey = null;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec keyGenerationParameterSpec =
                        new KeyGenParameterSpec.Builder(key,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build();
                keyGenerator.init(keyGenerationParameterSpec);
                secretKey = keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return secretKey;
        }
    }

    /**
     * get returns the AES key for an alias, or null; getVersion is the string written into field
     * "a" and matched by createModule.
     */
    private interface CipherModule {
        SecretKey get(String key);

        boolean remove(String key);

        String getVersion();
    }
}
