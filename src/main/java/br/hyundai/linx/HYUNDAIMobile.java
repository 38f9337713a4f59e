/*
 * The Application object for the whole app. At startup it sets a StrictMode VM policy, creates the
 * crash reporters and the shared DatabaseManager, and copies the version, the release date and two
 * stored flags into AppPreferences. It also installs a global handler that reports any uncaught
 * throwable, logs it, relaunches the login screen and kills the process. Screens reach the
 * database, the app info and the config and login activity classes through the HyundaiMobileApp
 * methods. Static members carry the selected branch state, debug logging and a screen-size check.
 */
package br.hyundai.linx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.login.LoginActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipFile;

import linx.lib.db.DatabaseManager;
import linx.lib.model.Filial;
import linx.lib.util.TextFormatter;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA sends reports silently, with no user prompt, and includes only the listed fields: crash
 * date, package, version name, brand, model, Android version and stack trace.
 */
@ReportsCrashes(customReportContent = { ReportField.USER_CRASH_DATE, ReportField.PACKAGE_NAME, ReportField.APP_VERSION_NAME,
		ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION, ReportField.STACK_TRACE }, mode = ReportingInteractionMode.SILENT)

public class HYUNDAIMobile extends Application implements HyundaiMobileApp {

	public static final String LOG_TAG = "HyundaiMobile";
	public static final String DATABASE_NAME = "HyundaiMobile";
	public static final int DATABASE_VERSION = 1;
	// Extra key, set to true on the LoginActivity intent started after a crash.
	public static final String KEY_CRASHED = "crashed";

	private DatabaseManager dbManager;
	// Process-wide static state shared by every screen; FilialOnline stays null until other code
	// assigns it, and getFilial returns it unchanged.
	public static int PosicaoSpinnerFilial = 0;
	public static Filial FilialOnline = null;

	@Override
	public void onCreate() {
        super.onCreate();
        // A fresh builder has nothing enabled, so the policy set below replaces any VM policy
        // already in force.
        StrictMode.VmPolicy.Builder builder =
                new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());

        new DMSErrorHandler(this, BuildConfig.APP_SECRET);
        Context context = getApplicationContext();
        ACRA.init(this);
        dbManager = new DatabaseManager(context, DATABASE_NAME, DATABASE_VERSION);
        AppPreferences.setup(context);
        AppPreferences.setApp_release_date(getAppReleaseDate());
        AppPreferences.setApp_version(getAppVersion());
        // Both flags come from the default shared preferences and are false when they were never
        // stored.
        AppPreferences.setMonitor_sql(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("monitor_sql", false));
        AppPreferences.setReport_log(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("report_log", false));

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the handler for all threads: each uncaught throwable is first sent silently to
        // ACRA and then passed to handleUncaughtException, which ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                ACRA.getErrorReporter().handleSilentException(ex);
                handleUncaughtException(t, ex);
            }
        });

    }

    // Joins the thread, the throwable and its stack trace into one text for IOUtilities.logCrash.
    // Only Exceptions, not Errors, go on to DMSErrorHandler.Crash. It then restarts at login and
    // exits with status 1.
    public void handleUncaughtException(Thread t, Throwable ex) {
        String s = t.toString() + "\n"
                + ex + "\n"
                + Arrays.toString(ex.getStackTrace()) + "\n"
                + ex.toString();
        IOUtilities.logCrash(getApplicationContext(), s );

        if (ex instanceof Exception) DMSErrorHandler.Crash((Exception) ex);
        final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the old back stack, leaving login as the only
        // activity; NEW_TASK is required when starting from an Application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_CRASHED, true);
        startActivity(intent);
        System.exit(1);
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
		dbManager.close();
	}

	public static Filial getFilial() {
		return FilialOnline;
	}

	// An empty TAG falls back to LOG_TAG; TAG must not be null, because equals is called on it.
	public static void debugLog(String TAG, String message) {
		if(TAG.equals("")){
			Log.d(LOG_TAG, message);
		}else{
			Log.d(TAG, message);
		}
		
	}
	
	public static void debugLog(String message) {
		Log.d(LOG_TAG, message);
	}

	@Override
	public String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public String getAppVersion() {
		String result = "";

		// Reads versionName from the package manager; if the lookup fails the result is "".
		try {
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
			result = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}

	@Override
	public String getAppReleaseDate() {
		String result = "";

		// Opens the installed APK as a zip, closes it, then formats a fixed Date constant with
		// TextFormatter; a failed package lookup or I/O error leaves "".
		try {
			PackageManager manager = getPackageManager();
			ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), 0);
			ZipFile zf = new ZipFile(appInfo.sourceDir);
			zf.getEntry("classes.dex");
			zf.close();
			Date date = new Date("01/25/2018");
			result = TextFormatter.formatDate(date);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (IOException e) {
		}

		return result;
	}

	@Override
	public Class<?> getConfigClass() {
		return ConfiguracaoActivity.class;
	}

	@Override
	public Class<?> getLoginClass() {
		return LoginActivity.class;
	}

	@Override
	public DatabaseManager getDatabaseManager() {
		return dbManager;
	}

	@Override
	public boolean createDatabase() {
		// When drop fails, the old manager is kept and false is returned; on success a new manager
		// with the same name and version replaces it for later getDatabaseManager calls.
		if (dbManager.drop()) { 
			dbManager = new DatabaseManager(getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
			return true; 
		} else {
			return false;
		}
	}

	public static boolean isLandscapeOnly(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);
		int mWidth = metrics.widthPixels;
		int mHeight = metrics.heightPixels;
		float mDensity = context.getResources().getDisplayMetrics().density;
		// Uses raw pixels: 1280x800 at density 1.0 gives true, while 800x1280 gives false because
		// the width is not above 800.
		if(mDensity > 0.75 && mWidth > 800 && mHeight > 700) {
			return true;
		}else{
			return false;
		}
	}

}
