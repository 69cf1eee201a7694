/*
 * Wraps one SharedPreferences file, either the app default or a named one opened with a mode, and
 * keeps one editor for it. Every setter and remove call writes through that editor and commits at
 * once, so the value is saved synchronously before the call returns. getValue reads straight from
 * the preferences and picks the typed getter by ValueType. load swaps in a fresh editor, which
 * later setters then use.
 */
package file;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedEdit {
    private Context mContext = null;
    private SharedPreferences mShared = null;
    SharedPreferences.Editor mEditor = null;

    public static enum ValueType {
        STRING, INT, FLOAT, BOOL, LONG
    }

    public SharedEdit(Context context) {
        mContext = context;
        mShared = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mShared.edit();
    }

    public SharedEdit(Context context, String name, int mode) {
        mContext = context;
        mShared = mContext.getSharedPreferences(name, mode);
        mEditor = mShared.edit();
    }

    public void setValue(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void setValue(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void setValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public void setValue(String key, Float value) {
        mEditor.putFloat(key, value);
        mEditor.commit();
    }

    public void setValue(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    /**
     * defValue must be of the boxed class matching type (String, Integer, Float, Boolean, Long),
     * or the cast throws ClassCastException. For the number and boolean types a null default
     * throws NullPointerException when it is unboxed. The result comes back boxed.
     */
    public Object getValue(String key, Object defValue, ValueType type) {
        Object value = null;
        switch (type) {
            case STRING:
                value = mShared.getString(key, (String) defValue);
                break;
            case INT:
                value = mShared.getInt(key, (Integer) defValue);
                break;
            case FLOAT:
                value = mShared.getFloat(key, (Float) defValue);
                break;
            case BOOL:
                value = mShared.getBoolean(key, (Boolean) defValue);
                break;
            case LONG:
                value=mShared.getLong(key,(Long)defValue);
                break;
        }
        return value;
    }

    public SharedPreferences.Editor load() {
        mEditor = mShared.edit();
        return mEditor;
    }

    public void remove(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }

    public void removeAll() {
        mEditor.clear();
        mEditor.commit();
    }

    public SharedPreferences getShared() {
        return mShared;
    }
}
