/*
 * Provides static helpers for the SDK: MD5/SHA1 hex digests, AES-CFB8 encryption with Base64 text,
 * and a file cache under the TGSDK root directory. The cache path, logging flags and size limit
 * all come from the TGSDK singleton and its config. The two-argument encrypt and decrypt share a
 * key and IV kept in static fields, so whichever call runs first fixes them. The cache readers and
 * writers create the directory on demand through localCachePath.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUtil {

    /**
     * Empty until the first two-argument encrypt or decrypt fills it. It is then reused by both,
     * whatever k later calls pass.
     */
    private static String aesKey = "";
    private static String aesIv = "";
    /**
     * Lower-case nibble table used by toHex, so digests come out as lower-case hex.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };
    private static char[] SALT = {'S', 'A', 'L', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String SHA1(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        // Each byte becomes two hex chars, so a 16-byte MD5 digest gives 32 chars and a 20-byte
        // SHA1 digest gives 40.
        final StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (byte aByte : bytes) {
            // The mask undoes sign extension: byte 0xA3 (-93) gives (>>4)&0x0f = 10, 'a', then
            // &0x0f = 3, '3', so "a3".
            ret.append(HEX_DIGITS[(aByte >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[aByte & 0x0f]);
        }
        return ret.toString();
    }


    // 检查缓存大小
    public static void cleanTGSDKCache() {
        File file = new File(localCachePath());
        if (!file.exists()) {
            return;
        }

        long length = 0;
        File[] files = file.listFiles();
        // Only top-level plain files are counted; subdirectory contents are not included in the
        // size.
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                length += f.length();
            }
        }

        // Integer division truncates, e.g. 5000 bytes logs as "4 KB".
        debug("TGSDK Cache Size : " + String.valueOf(length / 1024) + " KB");
        String limitStr = TGSDK.getSDKConfig("CacheSizeLimit");
        // Default limit is 20 * 1024 * 1024 = 20971520 bytes. A non-numeric CacheSizeLimit value
        // is ignored and this default kept.
        long limit = 20 * 1024 * 1024;
        if (limitStr != null && limitStr.length() > 0) {
            try {
                limit = Long.parseLong(limitStr);
            } catch (NumberFormatException e) {
            }
        }

        if (length >= limit) {
            // A non-empty directory cannot be deleted, so remove its files first
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            file.delete();
            // Called for its side effect: mkdirs recreates the empty cache directory just removed.
            localCachePath();
        }
    }


    // debug logs
    public static void debug(String log) {
        // Only logs when the singleton has debugEnv or enableLog set; warning below logs
        // regardless.
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
            Log.d("TGSDK", log);
        }
    }


    // tgsdkencryptaes128cfb8
    public static String decrypt(String enc, String k) {
        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(aesIv)) {
            // The MD5 hex string is 32 ASCII chars. Chars 0-15 become the 16-byte AES-128 key and
            // chars 16-31 the 16-byte IV.
            String md5str = TGSDKUtil.MD5(k + String.valueOf(SALT));
            aesKey = md5str.substring(0, 16);
            aesIv = md5str.substring(16, 32);
        }

        return decrypt(enc, k, aesKey, aesIv);
    }

    // dp2px
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    // tgsdkencryptaes128cfb8
    public static String encrypt(String content, String k, String key, String iv) {
        // An empty key or IV falls back to the same MD5 derivation from k, but the result is not
        // stored in the static fields.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            String md5str = TGSDKUtil.MD5(k + String.valueOf(SALT));
            key = md5str.substring(0, 16);
            iv = md5str.substring(16, 32);
        }

        try {
            Cipher aesCipher = Cipher.getInstance("AES/CFB8/NoPadding");
            aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            // CFB8 with NoPadding yields exactly as many cipher bytes as plaintext bytes, e.g. 5
            // bytes in, 5 out.
            byte[] bEnc = aesCipher.doFinal(content.getBytes());
            // Base64.DEFAULT inserts line breaks every 76 chars and ends with a newline.
            return Base64.encodeToString(bEnc, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // An empty string signals any cipher or argument failure, so it cannot be told apart from
        // encrypting empty content.
        return "";
    }

    public static String encrypt(String content, String k) {
        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(aesIv)) {
            String md5str = TGSDKUtil.MD5(k + String.valueOf(SALT));
            aesKey = md5str.substring(0, 16);
            aesIv = md5str.substring(16, 32);
        }

        return encrypt(content, k, aesKey, aesIv);
    }

    public static void postCaughtExceptionToBugly(Throwable e) {
    }

    public static long getNowTimestamp() {
        // getTimeInMillis is epoch-based whatever the zone. Dividing by 1000 truncates to whole
        // Unix seconds.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Calendar c = Calendar.getInstance(timeZone);
        return c.getTimeInMillis() / 1000;
    }

    // 返回URL对应文件的文件名
    public static String hashURL(String url) {
        // Gives a 32-char hex name, so the same URL always maps to the same cache file.
        return TGSDKUtil.MD5(url);
    }

    public static String localCachePath() {
        return localCachePath(null);
    }

    public static String localCachePath(String path) {
        File file;
        // A null or empty path yields the cache root itself. Either way the directory is created
        // if missing.
        if (path != null && path.length() > 0) {
            file = new File(TGSDK.getInstance().rootDirectory + "/TGSDKCache/" + path);
        } else {
            file = new File(TGSDK.getInstance().rootDirectory + "/TGSDKCache");
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public static String mapToJson(Map map) {
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry> entrySet = map.entrySet();
        for (Object anEntrySet : entrySet) {
            Map.Entry entry = (Map.Entry) anEntrySet;
            try {
                // Keys are stringified, so a null key becomes "null". Values JSONObject rejects,
                // such as NaN, raise JSONException and that entry is skipped.
                jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return jsonObject.toString();
    }


    public static String readFromTGCache(String fileName) {

        String cached = null;
        BufferedReader br = null;
        // Open and read the file into a StringBuilder
        try {
            String dir = localCachePath();
            File file = new File(dir, fileName);
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(new FileReader(file));
            String result = null;

            // Every line gets a trailing "\n" appended, even the last, and "\r\n" endings come
            // back as "\n".
            while ((result = br.readLine()) != null) {
                builder.append(result);
                builder.append("\n");
            }
            String content = builder.toString();
            debug("Read from " + file.getAbsolutePath());
            // Set only after a full read, so a missing file or any read error returns null.
            cached = content;
        } catch (Exception ignored) {

        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignored) {

            }

        }
        return cached;
    }

    public static void warning(String warning) {
        StringBuilder border = new StringBuilder();
        border.append("\n");
        border.append("********  TGSDK Warning!!!  ********");
        border.append("\n");
        border.append("**  ");
        border.append(warning);
        border.append("\n");
        border.append("************************************");
        border.append("\n");
        Log.w("TGSDK", border.toString());
    }

    public static void writeToTGCache(String fileName, String content) {
        OutputStream fos = null;

        try {
            String dir = localCachePath();
            File file = new File(dir, fileName);
            // FileOutputStream truncates an existing file, so each call replaces the previous
            // content.
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Errors are printed, not thrown, so a failed write leaves the caller unaware.
            fos.write(content.getBytes());
            fos.flush();
            debug("Write to " + file.getAbsolutePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static String decrypt(String content, String k, String key, String iv) {
        // Uses the same key/IV fallback as the four-argument encrypt, so output from that call
        // decrypts here with the same arguments.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            String md5str = TGSDKUtil.MD5(k + String.valueOf(SALT));
            key = md5str.substring(0, 16);
            iv = md5str.substring(16, 32);
        }

        try {
            Cipher aesCipher = Cipher.getInstance("AES/CFB8/NoPadding");
            aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            // Malformed Base64 throws IllegalArgumentException, which is caught below and gives
            // "".
            byte[] bOri = aesCipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            // The plaintext is decoded with the platform default charset, matching how encrypt
            // took content.getBytes().
            return new String(bOri);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return "";
    }
}
