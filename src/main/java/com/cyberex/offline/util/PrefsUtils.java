/*
 * Static helpers around one private SharedPreferences file named "FilWallet", plus an in-memory
 * user token and hex conversions handed to Signing_tool. Whichever method runs first caches the
 * preferences handle in a static field, and every later call reuses it, so any Context passed
 * afterwards is not consulted. Plain values, JSON-encoded wallet and message lists, and
 * Gson-serialized objects all share that file. Int keys are hashed through KeyStoreCipher.md5,
 * while boolean, string and object keys are used as given, so a value written by one family of
 * methods cannot be read through the other.
 */
package com.cyberex.offline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyberex.offline.model.TimestampedName;
import com.cyberex.offline.model.WalletInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import signing_tool.Signing_tool;

public class PrefsUtils {
    /**
     * Held only in this static field and never written to preferences, so it is null again after
     * the process restarts until setUserToken runs.
     */
    private static String userToken;  // 用户token

    /**
     * Shared by every method here; created lazily on first use and not replaced afterwards.
     */
    private static SharedPreferences prefs;

    public static byte[] hexToBytes(String hex) {
        return Signing_tool.hexStringToByte(hex);
    }

    public static String hexToString(String hex) {
        return Signing_tool.hexStringToString(hex);
    }

    public static String stringToHex(String string) {
        return Signing_tool.stringToHexString(string);
    }

    public static String bytesToHex(byte[] bytes) {
        return Signing_tool.bytesToHexString(bytes);
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserToken(String userToken) {
        PrefsUtils.userToken = userToken;
    }

    /**
     * Reads through the hashed key, so only values stored with putInt are found; a value written
     * with putString or putBoolean under the same plain key is not.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        // The value is read under the key's hash, so a secret used as the key is not stored in clear.
        String key_ = KeyStoreCipher.md5(key);
        // An empty hash makes the call fall back to defaultValue without touching preferences.
        if (TextUtils.isEmpty(key_)) {  //校验key
            return defaultValue;
        }
        if (prefs == null) {
            try {
                prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
        return prefs.getInt(key_, defaultValue);
    }

    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded, unlike the
     * list savers below that use apply.
     */
    public static boolean putInt(Context context, String key, int value) {
        String key_ = KeyStoreCipher.md5(key);
        if (TextUtils.isEmpty(key_)) {  //校验key
            return false;
        }
        if (prefs == null){
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key_, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (prefs == null) {
            try {
                prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        if (prefs == null){
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (prefs == null) {
            try {
                prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
        return prefs.getString(key, defaultValue);
    }


    /**
     * 将某个字段的字符串值存入SharedPreferences。
     */
    public static boolean putString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Matching ignores the first character of both strings: a stored address "f1abc" matches a
     * search for "t1abc", since both compare as "1abc". The list is parsed again from JSON on
     * every call.
     */
    public static WalletInfo findWallet(Context context, String search){
        if (context == null || TextUtils.isEmpty(search)){
            return null;
        }

        List<WalletInfo> list = getWalletList(context);
        for (WalletInfo info : list){
            if (TextUtils.equals(info.getAddress().substring(1), search.substring(1))){
                return info;
            }
        }
        return null;
    }

    /**
     * 将钱包列表存储起来。
     * @param context 上下文
     * @param walletList 钱包列表
     */
    public static void saveWalletList(Context context, List<WalletInfo> walletList) {
        // serializeNulls writes fields whose value is null as explicit JSON nulls instead of
        // dropping them.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        String jsonString = builder.create().toJson(walletList);

        if (prefs == null) {
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wallet_list", jsonString);
        // apply writes in the background and returns nothing, so a failed save is not reported to
        // the caller.
        editor.apply();
    }

    /**
     * 从SharedPreferences中读取钱包列表
     * @param context 上下文
     * @return 钱包列表
     */
    public static List<WalletInfo> getWalletList(Context context) {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        if (prefs == null){
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }

        // With nothing stored, the default is an empty string, which Gson parses to null, so the
        // method falls back to a new empty list below.
        String json = prefs.getString("wallet_list",  "");
        Type listType = new TypeToken<List<WalletInfo>>() {}.getType();
        List<WalletInfo> walletList = gson.fromJson(json, listType);

        // A fresh list is built on each call; edits to it are kept only after passing it back to
        // saveWalletList.
        return walletList == null ? new ArrayList<>() : walletList;
    }

    /**
     * 将消息记录存储起来。
     * @param context 上下文
     * @param messageList 消息列表
     */
    public static void saveMessageList(Context context, List<TimestampedName> messageList) {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        String jsonString = builder.create().toJson(messageList);

        if (prefs == null) {
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("message_list", jsonString);
        editor.apply();
    }

    /**
     * 从SharedPreferences中读取消息记录
     * @param context 上下文
     * @return 消息列表
     */
    public static List<TimestampedName> getMessageList(Context context) {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        if (prefs == null){
            prefs = context.getSharedPreferences("FilWallet", Context.MODE_PRIVATE);
        }

        // The same empty-string fallback as in getWalletList applies here.
        String json = prefs.getString("message_list",  "");
        Type listType = new TypeToken<List<TimestampedName>>() {}.getType();
        List<TimestampedName> messageList = gson.fromJson(json, listType);

        return messageList == null ? new ArrayList<>() : messageList;
    }

    /**
     * Returns null for a null context or an empty keyword, but an empty list when nothing matches.
     * The match is a case-sensitive substring test on the name, and entries with a null name are
     * skipped.
     */
    public static List<TimestampedName> searchMessages(Context context, String keyword) {
        if (context == null || TextUtils.isEmpty(keyword)) {
            return null;
        }
        List<TimestampedName> messageList = getMessageList(context);
        List<TimestampedName> resultList = new ArrayList<>();
        for (TimestampedName message : messageList) {
            if (message.getName() != null && message.getName().contains(keyword)) {
                resultList.add(message);
            }
        }
        return resultList;
    }

    /**
     * 存储T的对象
     * @param context 上下文
     * @param key 键
     * @param object 要存储的对象
     * @param <T> 对象类型
     */
    public static <T>void putObject(Context context, String key, T object) {

        // A null object leaves any value already stored under key unchanged.
        if (object == null) {
            return;
        }
        Gson gson = new Gson();

        // Stored through putString under the plain key, so getObject with the same key and class
        // reads it back.
        putString(context, key,  gson.toJson(object));
    }

    /**
     * 获取T的对象
     * @param context 上下文
     * @param key 键
     * @param clazz 对象的类
     * @return 读取到的对象，不存在或解析失败时为null
     * @param <T> 对象类型
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        // A key that was never written yields null here and ends the method early.
        String jsonString = getString(context, key, null);
        if (jsonString == null) {
            return null;
        }
        T object = null;
        // Any parse or mapping failure is printed and swallowed, leaving object null.
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(jsonString);
            Gson gson = new Gson();
            object = gson.fromJson(jsonElement, clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }
}
