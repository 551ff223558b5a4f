/*
 * Keeps the application instance for getInstance and gives WorkManager a default configuration so
 * it initialises on first use. It also offers helpers for random IDs, bare threads and named files
 * at the external storage root. updatePushID posts the saved push and device IDs to the saved push
 * URL on the io scheduler and only prints errors.
 */
package app.quavivia;

import android.os.Environment;

import androidx.work.Configuration;

import app.quavivia.requestHandler.ApiUtils;
import app.utils.UserDefaults;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

public class Application extends android.app.Application implements Configuration.Provider {

	public static boolean isOpenConnect;
	public static boolean isConnected;

	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	//no manifest merger registers WorkManager's initializer
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public String UniqueDeviceId(String prefix) {
		// Each call returns a new value, the prefix followed by a 36-character UUID, so the ID
		// stays stable only once it is stored.
		return prefix + UUID.randomUUID();
	}

	public void runInBackground(Runnable runnable) {
		new Thread(runnable).start();
	}

	//a file on external storage, empty when there is none
	public static String readSDFile(String name) {
		try {
			// Any failure, such as a missing file or a denied permission, returns empty, just as
			// an empty file does.
			return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	public static void writeSDFile(String name, String text) {
		try {
			// Replaces any existing content; a failure is only printed.
			Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), text.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeUDIDToSDFile(String udid) {
		writeSDFile(".quavivia_udid", udid);
	}

	public String readFileForUDID() {
		return readSDFile(".quavivia_udid");
	}

	public void updatePushID() {
		UserDefaults defaults = new UserDefaults(this);
		ApiUtils.getAPIService().updatePushID(defaults.getPushUrl(), defaults.getOneSignalID(), defaults.getUdid())
			.subscribeOn(Schedulers.io()).subscribe(response -> {}, Throwable::printStackTrace);
	}
}
