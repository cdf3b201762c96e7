/*
 * Wraps one private SharedPreferences file named "UserDefaults" with static helpers: typed put/get
 * overloads, named flags with their own defaults, a launch check that records the app version
 * code, and putBean/getBean, which store a Serializable object as Base64 text of its Java
 * serialization. Every method reopens the file through standard(context), so the preference file
 * is the only state callers share. Writes use apply(), so later reads see them at once while the
 * disk write finishes in the background and no failure is reported.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserDefaults {
    private static final String PREF_APP_VERSION = "PREF_APP_VERSION";

    /**
     * The text stored as the key is not the constant's name; saved values are found only under
     * this exact text, so renaming it would lose them.
     */
    private static final String PREF_US_TEMPERATURE = "PREF_US_UNIT_IMPERIAL";

    /**
     * 模拟ios NSUserDefaults
     */
    public static SharedPreferences standard(Context context) {
        // Every accessor reaches the same file through this call, so all keys share one namespace,
        // and a key written with one type must be read with that type, since SharedPreferences
        // throws ClassCastException on a mismatch.
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    //是否是第一次启动该app
    public static boolean isFirstLaunch(Context context) {
        // Has a side effect: a mismatch saves the current version, so only the first call after
        // install or upgrade returns true. Example: nothing stored reads as 0, so current code 12
        // gives true and stores 12; the next call compares 12 with 12 and returns false. Callers
        // that need the answer twice must keep it.
        int current_version = ProtocolUtils.getAppVersionCode(context);
        if (lastAppVersion(context) != current_version){
            setAppVersion(current_version, context);
            return true;
        }else {
            return false;
        }
    }

    private static final String PREF_GOOGLE_FIT_ENABLE = "PREF_GOOGLE_FIT_ENABLE";

    public static boolean isGoogleFit(Context context){
        return standard(context).getBoolean(PREF_GOOGLE_FIT_ENABLE, false);
    }

    public static void setGoogleFit(Context context, boolean state) {
        standard(context).edit().putBoolean(PREF_GOOGLE_FIT_ENABLE, state).apply();
    }

    private static final String NOTICE_APP_FIRST_UPLOAD = "NOTICE_APP_FIRST_UPLOAD";

    //是否是第一次启动云端同步
    public static boolean isFirstUpload(Context context) {
        // Reads true until setFirstUpload stores false.
        return standard(context).getBoolean(NOTICE_APP_FIRST_UPLOAD, true);
    }

    //设置第一次同步为否
    public static void setFirstUpload(Context context, boolean state) {
        standard(context).edit().putBoolean(NOTICE_APP_FIRST_UPLOAD, state).apply();
    }

    //获取最后版本号
    private static int lastAppVersion(Context context) {
        return standard(context).getInt(PREF_APP_VERSION, 0);
    }

    private static void setAppVersion(int current_version, Context context) {
        put(PREF_APP_VERSION, current_version, context);
    }

    public static boolean isFirstUS_T(Context context) {
        // Defaults to true while nothing is stored under the key.
        return standard(context).getBoolean(PREF_US_TEMPERATURE, true);
    }

    public static void setFirstUS_T(Context context, boolean state) {
        standard(context).edit().putBoolean(PREF_US_TEMPERATURE, state).apply();
    }

    private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";


    /**
     * 是否同意隐私协议了，默认为false
     */
    public static boolean isPrivacyAgreed(Context context) {
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }

    public static void setPrivacyAgreed(boolean agreed, Context context) {
        put(PREF_PRIVACY_STATE, agreed, context);
    }

    private static final String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";

    public static boolean isSoundEffectEnable(Context context) {
        // Sound effects count as on until disabled.
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, true);
    }

    public static void setPrefSoundEffectEnable(Context context, boolean enable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, enable).apply();
    }

    /**
     * 获取外部存储的根路径
     * @return 外部存储根目录下以包名命名的路径
     */
    public static String getExternalRootPath(Context context) {
        // Only joins strings (storage root, separator, package name); it neither checks nor
        // creates the directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + context.getPackageName();
    }

    /**
     * Java picks an overload by the argument's static type, so a literal 5 stores an int and 5L a
     * long, which decides the getter that can read it back.
     */
    public static void put(String key, int value, Context context) {
        standard(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, float value, Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }

    public static void put(String key, long value, Context context) {
        standard(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        standard(context).edit().putString(key, value).apply();
    }

    public static boolean get(String key, boolean defValue, Context context) {
        return standard(context).getBoolean(key, defValue);
    }

    public static int get(String key, int defValue, Context context) {
        return standard(context).getInt(key, defValue);
    }

    /**
     * The float result is boxed to Float on return.
     */
    public static Float get(String key, float defValue, Context context) {
        return standard(context).getFloat(key, defValue);
    }

    public static long get(String key, long defValue, Context context) {
        return standard(context).getLong(key, defValue);
    }

    public static String get(String key, String defValue, Context context) {
        return standard(context).getString(key, defValue);
    }

    /**
     * 向手机写入javaBean
     */
    public static void putBean(Context context, String key, Object obj) {
        // A non-Serializable object throws at once; an IOException while writing, such as a nested
        // field that cannot be serialized, is only printed and leaves the earlier value under the
        // key untouched.
        if (obj instanceof Serializable) {// obj必须实现Serializable接口
            try {
                // 创建字节输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 创建对象输出流，并封装字节流
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // 将对象写入字节流
                oos.writeObject(obj);
                // 将字节流编码成base64的字符窜
                String oAuth_Base64 = new String(Base64.encode(baos
                        .toByteArray(), Base64.DEFAULT));

                // DEFAULT flags add padding and line breaks to the Base64 text.
                standard(context).edit().putString(key, oAuth_Base64).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }
    }

    /**
     * 从手机获取JavaBean
     */
    public static Object getBean(Context context, String key) {
        Object obj = null;
        try {
            // A missing key reads as the empty string and returns null, the same result as any
            // failure below.
            String base64 = standard(context).getString(key, "");
            if (base64.equals("")) {
                return null;
            }
            // 读取字节
            byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.NO_PADDING);

            // 封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            // 再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            // 读取对象
            obj = bis.readObject();

        } catch (Exception e) {
            // Every exception, such as corrupt text or a class that no longer matches the stored
            // bytes, is printed and becomes a null return, so callers cannot tell a failure from
            // an absent value.
            e.printStackTrace();
        }
        return obj;
    }
}
