/*
 * Wraps one private SharedPreferences file holding session values: token and its type and expiry,
 * user code, username, password, app version and release date, and two boolean flags. setup stores
 * the file in a static field that every accessor reads. Any accessor other than getReport_log
 * therefore throws NullPointerException if called before setup. Strings and Integers go through
 * putString and putInteger, which turn null into removal, while Booleans store null as false.
 * Writes use apply, so the next get sees the new value at once while the disk write happens later.
 */
package br.linx.dmscore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values shared by the app and the dmscore clients, kept in their own SharedPreferences
 * file. Every accessor is static; INSTANCE exists so callers may also write
 * AppPreferences.INSTANCE.getX(). setup(Context) must run first, which HYUNDAIMobile does in
 * onCreate. Integer values are null until they are set, and setting null removes the key.
 */
public final class AppPreferences {

    /**
     * The private constructor makes this the only instance; it holds no state of its own.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();

    private static final String NOME_ARQUIVO = "dmscore_preferences";

    private static final String APP_RELEASE_DATE = "app_release_date";
    private static final String APP_VERSION = "app_version";
    private static final String COD_USER = "cod_user";
    private static final String EXPIRES_TOKEN_IN = "expires_token_in";
    private static final String ID_SEQ_MONITOR_SQL = "id_seq_monitor_sql";
    private static final String MONITOR_SQL = "monitor_sql";
    private static final String PASSWORD = "password";
    private static final String REPORT_LOG = "report_log";
    private static final String TOKEN = "token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String USERNAME = "username";

    /**
     * Null until setup; it is shared by all callers.
     */
    private static SharedPreferences preferences;

    private AppPreferences() {
    }

    public static void setup(Context context) {
        // Uses the application context, so the stored preferences hold no reference to the calling
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(NOME_ARQUIVO, Context.MODE_PRIVATE);
    }

    public static void setApp_release_date(String appReleaseDate) {
        putString(APP_RELEASE_DATE, appReleaseDate);
    }

    public static void setApp_version(String appVersion) {
        putString(APP_VERSION, appVersion);
    }

    public static String getCod_user() {
        // Returns null when the value was never set or was set to null.
        return preferences.getString(COD_USER, null);
    }

    public static void setCod_user(String codUser) {
        putString(COD_USER, codUser);
    }

    public static Integer getExpires_token_in() {
        return getInteger(EXPIRES_TOKEN_IN);
    }

    public static void setExpires_token_in(Integer expiresTokenIn) {
        putInteger(EXPIRES_TOKEN_IN, expiresTokenIn);
    }

    public static Integer getId_seq_monitor_sql() {
        return getInteger(ID_SEQ_MONITOR_SQL);
    }

    public static void setId_seq_monitor_sql(Integer idSeqMonitorSql) {
        putInteger(ID_SEQ_MONITOR_SQL, idSeqMonitorSql);
    }

    /**
     * False until set.
     */
    public static Boolean getMonitor_sql() {
        return preferences.getBoolean(MONITOR_SQL, false);
    }

    public static void setMonitor_sql(Boolean monitorSql) {
        // Boolean.TRUE.equals stores null and false alike as false.
        preferences.edit().putBoolean(MONITOR_SQL, Boolean.TRUE.equals(monitorSql)).apply();
    }

    public static String getPassword() {
        return preferences.getString(PASSWORD, null);
    }

    public static void setPassword(String password) {
        putString(PASSWORD, password);
    }

    /**
     * False until set. While true, IOUtilities.logger writes its lines to the log file.
     */
    public static Boolean getReport_log() {
        // The null check lets this answer false even before setup has run.
        return preferences != null && preferences.getBoolean(REPORT_LOG, false);
    }

    public static void setReport_log(Boolean reportLog) {
        preferences.edit().putBoolean(REPORT_LOG, Boolean.TRUE.equals(reportLog)).apply();
    }

    public static String getToken() {
        return preferences.getString(TOKEN, null);
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getToken_type() {
        return preferences.getString(TOKEN_TYPE, null);
    }

    public static void setToken_type(String tokenType) {
        putString(TOKEN_TYPE, tokenType);
    }

    public static String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public static void setUsername(String username) {
        putString(USERNAME, username);
    }

    private static void putString(String key, String value) {
        if (value == null) {
            // Removing the key, rather than storing null, makes the getter fall back to its null
            // default.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    private static Integer getInteger(String key) {
        // contains is checked first because getInt needs a default, and 0 could be a real stored
        // value. For example, setExpires_token_in(3600) reads back 3600, while an unset key reads
        // back null.
        return preferences.contains(key) ? preferences.getInt(key, 0) : null;
    }

    private static void putInteger(String key, Integer value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            // Each write opens its own editor, so two setters called in a row are applied as two
            // separate edits.
            preferences.edit().putInt(key, value).apply();
        }
    }
}
