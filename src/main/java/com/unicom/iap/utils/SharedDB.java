/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and a
 * single shared editor. A write needs OpenEditor first, then putValue or remove, then
 * commitEditor, then closeEditor; between open and close every caller writes through the same
 * editor object.
 */
package com.unicom.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedDB
{
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	private static String spName = "FreeWlan";
	private static int spMode = Context.MODE_PRIVATE;
	private static SharedDB instance = null;

	/**
	 * The first Context passed in is kept for the life of the singleton; later calls ignore their
	 * argument.
	 */
	public static SharedDB getInstance(Context c)
	{
		if (instance == null)
		{
			instance = new SharedDB(c, spName, spMode);
		}
		return instance;
	}

	public SharedDB(Context c, String name, int mode)
	{
		this.context = c;
		sp = context.getSharedPreferences(name, mode);
	}

	public final boolean contains(String key)
	{
		return sp.contains(key);
	}

	public final Map<String, ?> getAll()
	{
		return sp.getAll();
	}

	public final String getValue(String key, String defaultValue)
	{
		return sp.getString(key, defaultValue);
	}

	public final boolean getValue(String key, boolean defaultValue)
	{
		return sp.getBoolean(key, defaultValue);
	}

	public final float getValue(String key, float defaultValue)
	{
		return sp.getFloat(key, defaultValue);
	}

	public final int getValue(String key, int defaultValue)
	{
		return sp.getInt(key, defaultValue);
	}

	public final long getValue(String key, long defaultValue)
	{
		return sp.getLong(key, defaultValue);
	}

	public final void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		sp.registerOnSharedPreferenceChangeListener(listener);
	}

	public final void unregisterOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		sp.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Reuses an editor that is already open, so nested callers share pending changes until one of
	 * them commits.
	 */
	public final void OpenEditor()
	{
		if (editor == null)
		{
			editor = sp.edit();
		}

	}

	public final void clearEditor()
	{
		editor.clear();
	}

	/**
	 * Opens and commits on its own, storing the class name as a string; it leaves the editor open.
	 */
	public final void putValue(String key, Class<?> value)
	{
		this.OpenEditor();
		this.putValue(key, value.getName());
		this.commitEditor();
	}

	/**
	 * Needs OpenEditor first, since editor is null before that and after closeEditor.
	 */
	public final void putValue(String key, String value)
	{
		editor.putString(key, value);
	}

	public final void putValue(String key, boolean value)
	{
		editor.putBoolean(key, value);
	}

	public final void putValue(String key, float value)
	{
		editor.putFloat(key, value);
	}

	public final void putValue(String key, int value)
	{
		editor.putInt(key, value);
	}

	public final void putValue(String key, long value)
	{
		editor.putLong(key, value);
	}

	public final void remove(String key)
	{
		editor.remove(key);
	}

	public final void commitEditor()
	{
		if (editor != null)
		{
			editor.commit();
		}
	}

	/**
	 * Drops the editor without committing; changes not yet committed are discarded.
	 */
	public final void closeEditor()
	{
		editor = null;
	}
	/**
	 * Stores the JSON under "mob" and sets the "isSaveMob" flag in a single commit.
	 */
	public final void saveMob(String jsonMop){
		this.OpenEditor();
		this.putValue("isSaveMob", true);
		this.putValue("mob", jsonMop);
		this.commitEditor();
		this.closeEditor();
	}
	public final void getMob(){
		
	}
}
