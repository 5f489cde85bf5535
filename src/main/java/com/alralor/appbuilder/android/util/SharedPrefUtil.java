package com.alralor.appbuilder.android.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * Singleton for handling shared preferences.
 * 
 * 
 */
public class SharedPrefUtil {
  /* Variables */
  private static SharedPrefUtil mSharedPrefUtil;
  /**
   * Name of the preferences file. Changing it makes the app read from a new, empty file.
   */
  private static String KEY_TIMEINC_APPUILDER = "com.alralor.appbuilder.android";
  private Editor editor;
  private SharedPreferences preferences;
  private Context context;
  private ContextWrapper contextWrapper;
  private String name;
  private int mode;

  /* String Static Variables */
  public static final String INSTALLED_APP_VERSION = "app_version";
  public static final String FIRST_BOOT = "app_first_boot";
  public static final String GCM_SENDER_ID = "gcm_sender_id";
  /**
   * The keys under which AppNotifications stores the push messages and the next message id.
   */
  public static final String GCM_NOTIFICATIONS = "gcm_notifications";
  public static final String GCM_NEXT_SEQUENCE = "gcm_next_sequence";
  public static final String ECHO_SERVER_URL = "echo_url";
	public static final String COMMUNITY_ID = "community_customer_token";
	public static final String LUCIE_ID = "lucie_customer_token";
	public static final String PREV_EVENT_LAST_BUILD_VERSION = "prev_event_last_build_version";
	public static final String ESSENCE_USER_EVENTS = "essence_user_events";

  /**
   * Returns a single instance of this class that must be initialized during app boot via
   * {@link #init(Context)}
   * 
   * @return The shared instance.
   */
  public static SharedPrefUtil getInstance() {
    // Before init this logs and returns null, so callers fail on first use.
    if (mSharedPrefUtil == null) {
      Log.d(SharedPrefUtil.class.getName(), "SharedPrefUtil.init() not called yet, Must be called during app boot");
    }
    return mSharedPrefUtil;
  }

  /**
   * Initializes and returns a single instance of this class with the applications context.
   * 
   * @param ctx
   *          Application context needed for Shared Preferences
   * @return The shared instance.
   */
  public synchronized static SharedPrefUtil init(Context ctx) {
    // Only the first call creates the instance, and later contexts are ignored. The context is
    // held by a static field, so it should be the application context.
    if (mSharedPrefUtil == null) {
      mSharedPrefUtil = new SharedPrefUtil(ctx, KEY_TIMEINC_APPUILDER, Context.MODE_PRIVATE);
    }
    return mSharedPrefUtil;
  }

  /**
   * Constructor
   * 
   * @param context
   *          Context
   * @param name
   *          Preference Name
   * @param mode
   *          Type of mode
   */
  public SharedPrefUtil(Context context, String name, int mode) {
    setContext(context);
    setName(name);
    setMode(mode);
    setPreferences(getContext().getSharedPreferences(name, mode));
    // One editor is created here and shared by all putValue, removePreference and clear calls.
    // Their changes are only staged until commit or apply runs.
    setEditor(getPreferences().edit());
  }

  public boolean doesExistStringValue(String key) {
    // Returns false when the key is absent or holds an empty string. getString throws if the key
    // holds a non-String value.
    if (TextUtils.isEmpty(getValue(key, ""))) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * @return the contextWrapper
   */
  public ContextWrapper getContextWrapper() {
    return contextWrapper;
  }

  /**
   * @param contextWrapper
   *          the contextWrapper to set
   */
  public void setContextWrapper(ContextWrapper contextWrapper) {
    this.contextWrapper = contextWrapper;
  }

  /**
   * Get Context
   * 
   * @return Context
   */
  public Context getContext() {
    return context;
  }

  /**
   * Set Context
   * 
   * @param context
   */
  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Get Mode
   * 
   * @return mode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Set Mode
   * 
   * @param mode
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Get Preference name
   * 
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Set Preference Name
   * 
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Get Editor
   * 
   * @return editor
   */
  public Editor getEditor() {
    return editor;
  }

  /**
   * Set Editor
   * 
   * @param editor
   */
  public void setEditor(Editor editor) {
    this.editor = editor;
  }

  /**
   * Get Preferences
   * 
   * @return preferences
   */
  public SharedPreferences getPreferences() {
    // Editors opened from these preferences, as AppNotifications does, are separate from the
    // shared editor and do not carry its staged changes.
    return preferences;
  }

  /**
   * Set Preferences
   * 
   * @param preferences
   */
  public void setPreferences(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * Puts a boolean value
   * 
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, boolean value) {
    return getEditor().putBoolean(key, value);
  }

  /**
   * Puts a string value
   * 
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, String value) {
    return getEditor().putString(key, value);
  }

  /**
   * Puts a int value
   * 
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, int value) {
    return getEditor().putInt(key, value);
  }

  /**
   * Puts a float value
   * 
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, float value) {
    return getEditor().putFloat(key, value);
  }

  /**
   * Puts a long value
   * 
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, long value) {
    return getEditor().putLong(key, value);
  }

  /**
   * Puts a String Set value
   * @param key
   * @param value
   * @return editor
   */
  public Editor putValue(String key, Set<String> value) {
    return getEditor().putStringSet(key, value);
  }

  /**
   * Remove a preference
   * 
   * @param preference
   * @return editor
   */
  public Editor removePreference(String preference) {
    return getEditor().remove(preference);
  }

  /**
   * Gets a string value
   * 
   * @param key
   * @param defValue
   * @return String Value
   */
  public String getValue(String key, String defValue) {
    return getPreferences().getString(key, defValue);
  }

  /**
   * Gets a boolean value
   * 
   * @param key
   * @param defValue
   * @return boolean value
   */
  public boolean getValue(String key, boolean defValue) {
    return getPreferences().getBoolean(key, defValue);
  }

  /**
   * Gets a int value
   * 
   * @param key
   * @param defValue
   * @return int Value
   */
  public int getValue(String key, int defValue) {
    return getPreferences().getInt(key, defValue);
  }

  /**
   * Gets a float value
   * 
   * @param key
   * @param defValue
   * @return float Value
   */
  public float getValue(String key, float defValue) {
    return getPreferences().getFloat(key, defValue);
  }

  /**
   * Gets a long value
   * 
   * @param key
   * @param defValue
   * @return long Value
   */
  public long getValue(String key, long defValue) {
    return getPreferences().getLong(key, defValue);
  }

  /**
   * Gets a String Set Value
   * @param key
   * @param defValue
   * @return String Set Value
   */
  public Set<String> getValue(String key, Set<String> defValue) {
    // The returned set must not be modified; copy it before changing it.
    return getPreferences().getStringSet(key, defValue);
  }

  /**
   * Gets all keys-values
   * 
   * @return All Keys-Values
   */
  public Map<String, ?> getAll() {
    return getPreferences().getAll();
  }

  /**
   * Commit
   * 
   * @return Whether or not this was successful
   */
  public boolean commit() {
    // Writes synchronously and reports success. apply writes in the background and returns no
    // result.
    return getEditor().commit();
  }

  /**
   * Clears all editor values
   */
  public Editor clear() {
    // Stages removal of every key. Nothing is deleted until commit or apply runs.
    return getEditor().clear();
  }

  /**
   * Apply
   */
  public void apply() {
    getEditor().apply();
  }
}
