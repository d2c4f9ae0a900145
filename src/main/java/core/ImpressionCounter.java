/*
 * Wraps the game's SharedPreferences in typed getters that default to zero or the empty string,
 * and setters that each write one key. Writes use apply, which updates the in-memory values at
 * once and reaches disk in the background, so a read right after a put returns the new value.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's persistent key-value store, kept in the SharedPreferences file "game". A key that was
 * never written reads as 0, or as "" for strings.
 */
public class ImpressionCounter {
    private SharedPreferences prefs;

    public ImpressionCounter(Context ctx) {
        prefs = ctx.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // Each put opens and applies its own editor, so several puts in a row are separate writes.
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Behaves exactly like putInt.
     */
    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public float getFloat(String key) {
        return prefs.getFloat(key, 0);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
