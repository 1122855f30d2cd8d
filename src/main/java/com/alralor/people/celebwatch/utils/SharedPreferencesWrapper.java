/*
 * Adapts the platform SharedPreferences to the app's ISharedPreferences interface by forwarding
 * every read, query and listener call to the wrapped instance unchanged, default values included.
 * Edits go through EditorWrapper, which forwards to a platform editor and returns itself from each
 * mutating call so calls can be chained. Nothing is saved until apply or commit is called on that
 * editor.
 */
package com.alralor.people.celebwatch.utils;

import android.content.SharedPreferences;

import com.alralor.people.celebwatch.service.ISharedPreferences;

import java.util.Map;

public class SharedPreferencesWrapper implements ISharedPreferences
{
  SharedPreferences m_sharedPreferences;

  public SharedPreferencesWrapper(final SharedPreferences aSharedPreferences)
  {
    m_sharedPreferences = aSharedPreferences;
  }

  public boolean contains(final String aKey)
  {
    return m_sharedPreferences.contains(aKey);
  }

  public boolean getBoolean(final String aKey, final boolean aDefValue)
  {
    return m_sharedPreferences.getBoolean(aKey, aDefValue);
  }

  public Map<String, ?> getAll()
  {
    return m_sharedPreferences.getAll();
  }

  public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener aOnSharedPreferenceChangeListener)
  {
    m_sharedPreferences.unregisterOnSharedPreferenceChangeListener(aOnSharedPreferenceChangeListener);
  }

  public int getInt(final String aKey, final int aDefValue)
  {
    return m_sharedPreferences.getInt(aKey, aDefValue);
  }

  public String getString(final String aKey, final String aDefValue)
  {
    return m_sharedPreferences.getString(aKey, aDefValue);
  }

  public float getFloat(final String aKey, final float aDefValue)
  {
    return m_sharedPreferences.getFloat(aKey, aDefValue);
  }

  public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener aOnSharedPreferenceChangeListener)
  {
    m_sharedPreferences.registerOnSharedPreferenceChangeListener(aOnSharedPreferenceChangeListener);
  }

  /**
   * Each call wraps a fresh platform editor, so changes batched in one wrapper stay separate from
   * another until that one is applied or committed.
   */
  public Editor edit()
  {
    return new EditorWrapper(m_sharedPreferences.edit());
  }

  public long getLong(final String aKey, final long aDefValue)
  {
    return m_sharedPreferences.getLong(aKey, aDefValue);
  }

  /**
   * An inner non-static class, so each instance also keeps a reference to the enclosing
   * preferences wrapper.
   */
  public class EditorWrapper implements Editor
  {
    SharedPreferences.Editor m_editor;

    public EditorWrapper(final SharedPreferences.Editor aEditor)
    {
      m_editor = aEditor;
    }

    /**
     * apply writes in the background and reports nothing. commit below writes synchronously and
     * returns the platform's success flag.
     */
    public void apply()
    {
      m_editor.apply();
    }

    public Editor putBoolean(final String aKey, final boolean aValue)
    {
      m_editor.putBoolean(aKey, aValue);
      return this;
    }

    public boolean commit()
    {
      return m_editor.commit();
    }

    public Editor remove(final String aKey)
    {
      m_editor.remove(aKey);
      return this;
    }

    public Editor putInt(final String aKey, final int aValue)
    {
      m_editor.putInt(aKey, aValue);
      return this;
    }

    public Editor clear()
    {
      m_editor.clear();
      return this;
    }

    public Editor putLong(final String aKey, final long aValue)
    {
      m_editor.putLong(aKey, aValue);
      return this;
    }

    public Editor putFloat(final String aKey, final float aValue)
    {
      m_editor.putFloat(aKey, aValue);
      return this;
    }

    public Editor putString(final String aKey, final String aValue)
    {
      m_editor.putString(aKey, aValue);
      return this;
    }
  }
}
