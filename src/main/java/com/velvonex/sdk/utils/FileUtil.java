/*
 * Reads and writes typed key-value pairs in Android SharedPreferences files chosen by name, with
 * one file per distinct name passed as file. Every save overload goes through getEditor, which
 * looks the file up again. It then puts each key with the value at the same index and commits
 * synchronously. Single-value overloads wrap their key and value in one-element arrays and reuse
 * the array versions. Readers look the file up the same way and fall back to a fixed default for
 * absent keys. The static sharedPreferences field is overwritten by each lookup and holds
 * whichever file was used last.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtil {

    public static final String LOG_FILE_NAME = "csgj.log";

    /**
     * Holds the preferences from the most recent lookup. Every reader reassigns it before reading,
     * so no call depends on an earlier call having set it.
     */
    private static SharedPreferences sharedPreferences;

    public static final String VELVONEX_FILE = "velvonex_file";

    private static SharedPreferences getSharedPreferences(Context context, String file) {
        // Looked up on every call, so each file name gets its own preferences file.
        sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Returns a fresh editor on each call, and its changes stay pending until the caller commits
     * that same editor.
     */
    private static SharedPreferences.Editor getEditor(Context context, String file) {
        SharedPreferences preferences = getSharedPreferences(context, file);
        return preferences.edit();
    }

    public static void saveToSharedPreferences(Context context, String[] key
            , String[] value, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        // Keys and values are paired by position, so value[i] goes under key[i], e.g. keys
        // {"a","b"} with values {"1","2"} store a=1 and b=2. Extra values are ignored. If value is
        // shorter than key, value[i++] throws ArrayIndexOutOfBoundsException before commit, so
        // none of the puts reach the file.
        int i = 0;
        for (String string : key) {
            editor.putString(string, value[i++]);
        }
        // commit writes synchronously on the calling thread and returns a success flag that is
        // discarded here. If a key appears twice in one call, the last value put for it is the one
        // stored.
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key
            , String value, String file) {
        // Wraps the pair in one-element arrays so the single and batch paths share one
        // write-and-commit routine.
        saveToSharedPreferences(context, new String[]{key}, new String[]{value}, file);
    }

    public static void saveToSharedPreferences(Context context, String[] key
            , int[] value, String file) {
        // Uses the same positional pairing as the String version, and a short value array fails
        // the same way.
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String string : key) {
            editor.putInt(string, value[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key
            , int value, String file) {
        saveToSharedPreferences(context, new String[]{key}, new int[]{value}, file);
    }

    public static void saveToSharedPreferences(Context context, String[] key
            , long[] value, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String string : key) {
            editor.putLong(string, value[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key
            , long value, String file) {
        saveToSharedPreferences(context, new String[]{key}, new long[]{value}, file);
    }

    public static void saveToSharedPreferences(Context context, String[] key
            , float[] value, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String string : key) {
            editor.putFloat(string, value[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key
            , float value, String file) {
        saveToSharedPreferences(context, new String[]{key}, new float[]{value}, file);
    }

    public static void saveToSharedPreferences(Context context, String[] key
            , boolean[] value, String file) {
        SharedPreferences.Editor editor = getEditor(context, file);
        int i = 0;
        for (String string : key) {
            editor.putBoolean(string, value[i++]);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key
            , boolean value, String file) {
        saveToSharedPreferences(context, new String[]{key}, new boolean[]{value}, file);
    }

    public static String[] getStringFromSharedPreferences(Context context, String[] key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        // The result has one slot per key, in key order. An empty key array gives an empty result
        // without reading any key.
        String[] value = new String[key.length];
        for (String string : key) {
            // Absent keys read as the empty string, so a stored "" cannot be told apart from a
            // missing entry.
            value[i++] = sharedPreferences.getString(string, "");
        }
        return value;
    }

    public static String getStringFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getString(key, "");
    }

    public static int[] getIntFromSharedPreferences(Context context, String[] key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        int[] value = new int[key.length];
        for (String string : key) {
            // Absent keys read as -1, so a stored -1 looks the same as no entry. A key that was
            // saved as another type makes getInt throw ClassCastException.
            value[i++] = sharedPreferences.getInt(string, -1);
        }
        return value;
    }

    public static int getIntFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getInt(key, -1);
    }

    public static long[] getLongFromSharedPreferences(Context context, String[] key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        long[] value = new long[key.length];
        for (String string : key) {
            // As with ints, -1 is the default, so a stored -1 is indistinguishable from a missing
            // key.
            value[i++] = sharedPreferences.getLong(string, -1);
        }
        return value;
    }

    public static long getLongFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getLong(key, -1);
    }

    public static float[] getFloatFromSharedPreferences(Context context, String[] key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        float[] value = new float[key.length];
        for (String string : key) {
            value[i++] = sharedPreferences.getFloat(string, -1);
        }
        return value;
    }

    public static float getFloatFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getFloat(key, -1);
    }

    public static boolean[] getBooleanFromSharedPreferences(Context context, String[] key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        int i = 0;
        boolean[] value = new boolean[key.length];
        for (String string : key) {
            // Absent keys read as false, the same as a stored false.
            value[i++] = sharedPreferences.getBoolean(string, false);
        }
        return value;
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String file) {
        sharedPreferences = getSharedPreferences(context, file);
        return sharedPreferences.getBoolean(key, false);
    }

    public static void removeValueFromSharedPreferences(Context context, String key, String file) {
        SharedPreferences.Editor editor = getEditor(context,file);
        // The removal is committed at once. Removing a key that is not present leaves the file
        // unchanged.
        editor.remove(key).commit();
    }
}
