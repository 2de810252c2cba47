/*
 * Runs a self-update cycle from activity lifecycle events and shows a guide page once on the main
 * screen. Creating a SplashActivity starts a background check that reads version.properties from
 * the server. If a newer version code is listed, the check stores pending update fields; otherwise
 * it posts an install report once per installed version. The worker thread and the main thread
 * share the pending fields and a weak reference to the last resumed activity. The update dialog
 * appears either through a posted runnable or on the next resume of a splash or main activity, and
 * startDownloadWithToast queues the package with DownloadManager, whose completion receiver is
 * released on termination.
 */
package quaterix.growth;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import quaterix.growth.succulent.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

public class AutoUpdateApplication extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * Name of the one SharedPreferences file that every method here opens; the other PREF_
	 * constants and "guidePageVersion" are keys inside it.
	 */
	private static final String PREF_VERSION = "version";
	private static final String PREF_CHECK_TIME = "checkTime";
	private static final String PREF_VERSION_CODE = "versionCode";
	private static final String PREF_DOWNLOAD_ID = "downloadId";
	private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
	private static final String SERVER_URL = "http://www.apphost.example/";
	/**
	 * Alphabet for the appId token; its length is the modulus of the first pass in reportInstall.
	 */
	private static final String URL_B64_CHARS = "AppsL5ov6xsEHW:ATlJKXn3Crc7pjdS1uekDO-VP4R_YMaZfFQ/BN|ybtGg08U9hmiI2zwq";
	/**
	 * 24 × 60 × 60 × 1000 ms, the minimum gap between two version checks.
	 */
	private static final long ONE_DAY = 86400000L;
	
	/**
	 * Runs on every start of the main activity, but the stored value is set to 1 before the
	 * fragment is posted, so the page appears once; raising the compared constant would show it
	 * once more to everyone.
	 */
	protected void showGuidePage(final MainActivity activity) {
		SharedPreferences prefs = getSharedPreferences(PREF_VERSION, Context.MODE_PRIVATE);
		if (prefs.getInt("guidePageVersion", 0) != 1) {
			Editor editor = prefs.edit();
			editor.putInt("guidePageVersion", 1);
			editor.commit();			
			activity.findViewById(R.id.root).postDelayed(new ShowGuidePageRunnable(this, activity), 300);
		}
	}
	
	/**
	 * Putting the fragment on the back stack lets Back remove it, and while it is open
	 * fetchVersionInfo sees a nonzero back-stack count and holds the dialog back.
	 */
	protected void showBackStackFragment(MainActivity activity) {
		GuidePageFragment fragment = new GuidePageFragment();
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.root, fragment, GuidePageFragment.class.getName());
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();		
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		// onTerminate is called directly here to unregister the download receiver and clear
		// uiHandler, so a later launch in the same process can schedule a check again.
		if (activity instanceof MainActivity) {
			activityRef = null;
			onTerminate();
		}
	}


    /**
     * A positive pendingVersionCode means an update is already known and waiting for a resume, so
     * no new check starts.
     */
    public void checkForUpdates() {
    	if (pendingVersionCode <= 0)
    		scheduleUpdateCheck();
    }

	/**
	 * uiHandler is both the main-thread target for the worker's posts and a once-per-process
	 * guard; it is set before the time test, so a check skipped by the one-day rule is not retried
	 * until onTerminate clears it. Example: 23 hours after the stored time the gap is 82,800,000
	 * ms, not over ONE_DAY, so no thread starts.
	 */
	protected void scheduleUpdateCheck() {
		if (uiHandler == null) {
			uiHandler = new Handler();
			
			SharedPreferences prefs = getSharedPreferences(PREF_VERSION, Context.MODE_PRIVATE);
			long checkTime = prefs.getLong(PREF_CHECK_TIME, 0);
			if ((System.currentTimeMillis() - checkTime) > ONE_DAY)
				new Thread(new CheckUpdateRunnable(this)).start();
		}
	}

	/**
	 * Runs on the worker thread. checkTime is saved only after a 200 response has been parsed, so
	 * a failed fetch retries on the next launch; any exception, including parseInt on a missing
	 * versionCode, is swallowed with state unchanged.
	 */
	protected void fetchVersionInfo() {
		try {
			URL url = new URL(SERVER_URL + getAppName() + "/version.properties");
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(3000);
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Properties properties = new Properties();
				properties.load(connection.getInputStream());

				int latestCode = Integer.parseInt(properties.getProperty("versionCode"));

				SharedPreferences prefs = getSharedPreferences(PREF_VERSION, Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putLong(PREF_CHECK_TIME, System.currentTimeMillis());
				editor.commit();

				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
				if (info.versionCode < latestCode) {
					pendingVersionName = properties.getProperty("versionName");
					pendingWhatsNew = properties.getProperty("whatsNew");
					// Set last: once the UI thread sees the code, it sees the name and notes too.
					pendingVersionCode = latestCode;

					// An update is offered at once only over a splash screen, or over a focused
					// main screen with no guide fragment open; otherwise the pending fields wait
					// for onActivityResumed.
					if (activityRef != null) {
						Activity current = (Activity)activityRef.get();
						if (current != null) {
							if (current instanceof SplashActivity)
								uiHandler.post(new ShowUpdateDialogRunnable(this));
							else if (current instanceof MainActivity) {
								MainActivity main = (MainActivity)current;
								if (main.hasWindowFocus() && main.getFragmentManager().getBackStackEntryCount() == 0)
									uiHandler.post(new ShowUpdateDialogRunnable(this));
							}
						}
					}
				}
				
				else {
					// Taken from the response's Date header and used as the secret in
					// reportInstall.
					serverDate = new Date(connection.getDate());
					// The stored code is written only after the report gets a 200, so a failed
					// report is retried on a later check; the default of -1 never matches an
					// installed code.
					if (prefs.getInt(PREF_VERSION_CODE, -1) != info.versionCode)
						if (reportInstall(info.versionName)) {
							Editor versionCodeEditor = prefs.edit();
							versionCodeEditor.putInt(PREF_VERSION_CODE, info.versionCode);
							versionCodeEditor.commit();
						}
				}
			}
			connection.disconnect();
		} catch (Exception ex) {}
	}

	// Posts install details along with an obfuscated token built from app name, server time and device id
	private boolean reportInstall(String versionName) {
		try {
			String appName = getAppName();

			StringBuilder form = new StringBuilder();
			// Example: versionName "1.2.3" gives "SucculentGrowth_1_2_3.apk".
			form.append("filename=").append(URLEncoder.encode(appName + '_' + versionName.replace('.', '_') + ".apk", "utf-8"));
			form.append("&device=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
			form.append("&os=").append(URLEncoder.encode("Android " + Build.VERSION.RELEASE, "utf-8"));

			String deviceId = getDeviceIdentifier();
			// Without an id nothing is sent and false is returned, so the version code stays
			// unrecorded.
			if (deviceId != null) {
				String mix, secret = String.valueOf(getServerDate().getTime());
				mix = new StringBuilder().append(appName).append(secret).append(deviceId).toString();
				
				StringBuilder cipher = new StringBuilder();
				int i = 0, k;
				// Each output character is picked by a running sum of code points modulo the
				// alphabet length; with code points 65 then 66 and length n, i is 65 mod n, then
				// (i + 66) mod n.
				for (k = 0; k < mix.length(); ++k) {
					int c = mix.codePointAt(k);
					i = (i + c) % URL_B64_CHARS.length();
					cipher.append(URL_B64_CHARS.charAt(i));
				}
				
				// distinct characters in order of first appearance
				StringBuilder ping = new StringBuilder();
				for (k = 0; k < cipher.length(); ++k) {
					char c = cipher.charAt(k);
					if (ping.indexOf(String.valueOf(c)) == -1)
						ping.append(c);
				}
				
				// Alphabet characters that the first pass did not produce.
				StringBuilder others = new StringBuilder();
				for (k = 0; k < URL_B64_CHARS.length(); ++k) {
					char c = URL_B64_CHARS.charAt(k);
					if (ping.indexOf(String.valueOf(c)) == -1)
						others.append(c);
				}
				
				// Appends those characters in random order to both cipher and ping, so the token
				// differs on every call and ping ends up holding each alphabet character.
				while (others.length() > 0) {
					k = (int)(Math.random() * others.length());
					char c = others.charAt(k);
					others.deleteCharAt(k);
					cipher.append(c);
					ping.append(c);
				}
				
				// The last letter in ping becomes a separator between secret and device id; if
				// ping holds no letter, mix keeps its earlier value.
				for (k = ping.length() - 1; k >= 0; --k) {
					char c = ping.charAt(k);
					if (Character.isLetter(c)) {
						mix = new StringBuilder().append(secret).append(c).append(deviceId).toString();
						break;
					}
				}
	
				// Each character of mix found in ping is replaced by the ping entry offset from
				// it, with an offset that starts at cipher's length and grows by the character's
				// code; characters absent from ping are dropped. Example: ping length 60, offset
				// 100, index 5 gives ping[45], then offset becomes (100 + c) % 60.
				int offset = cipher.length();
				for (k = 0; k < mix.length(); ++k) {
					char c = mix.charAt(k);
					int idx = ping.indexOf(String.valueOf(c));
					if (idx != -1) {
						cipher.append(ping.charAt((idx + offset) % ping.length()));
						offset = (offset + c) % ping.length();
					}
				}
	
				form.append("&appId=").append(URLEncoder.encode(cipher.toString(), "utf-8"));
				URL url = new URL("http://www.apphost.example/install/" + appName);
				String data = form.toString();
				byte[] bytes = data.getBytes("utf-8");
	
				// Success means a 200 reply; encoding and I/O errors return false.
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setConnectTimeout(3000);
				connection.setRequestProperty("Charset", "utf-8");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-length", String.valueOf(bytes.length));
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (final IOException e) {
		}
		
		return false;
	}

	@SuppressWarnings("deprecation")
	protected String getDeviceIdentifier() {
		String identifier = null;
		try {
			// The Android ID only: no hardware identifier (IMEI, SIM serial, MAC) goes into the report.
			if (identifier == null || identifier.length() == 0)
				identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		
		return identifier;
	}
	
	/**
	 * The previous download recorded under downloadId is removed before a new one is queued; the
	 * new id is saved so the next call can cancel it. The receiver is registered only while the
	 * field is null.
	 */
	protected void enqueueDownload() {
		DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		SharedPreferences prefs = getSharedPreferences(PREF_VERSION, Context.MODE_PRIVATE);
		long downloadId = prefs.getLong(PREF_DOWNLOAD_ID, -1L);
		if (downloadId != -1L)
			dm.remove(downloadId);
		
		String appName = getAppName();
		// The package itself comes over https, so what the installer is given is what the server sent.
		String apkUrl = SERVER_URL.replaceFirst("^http:", "https:") + appName + '/' + appName + ".apk";
		Request request = new Request(Uri.parse(apkUrl));
		// The file lands in public Downloads as SucculentGrowth.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
		request.setMimeType(MIME_TYPE_APK);
		
		downloadId = dm.enqueue(request);

		Editor editor = prefs.edit();
		editor.putLong(PREF_DOWNLOAD_ID, downloadId);
		editor.commit();
		
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadCompleteReceiver(this);
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}
	
	protected void installApk(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, MIME_TYPE_APK);
		startActivity(intent);
	}
	
	/**
	 * Only splash creation triggers a check.
	 */
	public void onActivityCreated(Activity activity, Bundle savedState) {
		if (activity instanceof SplashActivity)
			checkForUpdates();
	}
	
	/**
	 * Every resume records the activity first, because showUpdateDialog reads activityRef.
	 * Afterwards the pending fields are reset to -1 and null, so the dialog shows once and
	 * checkForUpdates may schedule again.
	 */
	public void onActivityResumed(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	    if (pendingVersionCode > 0 && (activity instanceof SplashActivity || activity instanceof MainActivity)) {
		    showUpdateDialog(pendingVersionCode, pendingVersionName, pendingWhatsNew);
		    pendingVersionCode = -1;
		    pendingWhatsNew = pendingVersionName = null;
	    	activityRef.clear();
	    	activityRef = null;
	    }
	}
	
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	public void onActivityStopped(Activity activity) {}
	public void onActivityPaused(Activity activity) {}
	public void onActivityStarted(Activity activity) {
		if (activity instanceof MainActivity)
			showGuidePage((MainActivity)activity);
	}

	/**
	 * Does nothing unless the referenced activity is still alive, since the dialog needs an
	 * activity context; MessageFormat fills versionName into update_title, and the negative button
	 * only dismisses.
	 */
	protected void showUpdateDialog(int versionCode, String versionName, String whatsNew) {
		if (activityRef != null && activityRef.get() != null) {
			Context context = (Context)activityRef.get();
			AlertDialogBuilder builder = new AlertDialogBuilder(context);
			builder.setTitle(MessageFormat.format(getResources().getString(R.string.update_title), versionName));
			builder.setMessage(whatsNew);
			builder.setPositiveButton(R.string.update_confirm, new UpdateConfirmListener(this));
			builder.setNegativeButton(R.string.update_cancel, null);
			builder.show();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application receives lifecycle callbacks for every activity it hosts.
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		uiHandler = null;
	}

	/**
	 * Null until a check finds the app up to date; fetchVersionInfo sets it before calling
	 * reportInstall.
	 */
	protected Date getServerDate() {
		return serverDate;
	}

	/**
	 * Used for server path segments, the download file name and the token.
	 */
	protected String getAppName() {
		return "SucculentGrowth";
	}
	
	/**
	 * If enqueueDownload throws, only the message is printed and no toast appears.
	 */
	final void startDownloadWithToast() {
		try {
			enqueueDownload();
			Toast.makeText(this, R.string.update_downloading, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	private Date serverDate;
	private Handler uiHandler;
	/**
	 * Written last by the worker thread; -1 means no pending update.
	 */
	volatile int pendingVersionCode = -1;
	String pendingVersionName;
	String pendingWhatsNew;
	/**
	 * Last resumed activity; null after the dialog is shown or the main activity is destroyed.
	 */
	WeakReference activityRef;
	BroadcastReceiver downloadReceiver;
}
