/*
 * Each run sets should_auto_logout through UserDefaults, commits it at once and always returns
 * success, so WorkManager never retries it.
 */
package app.utils;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

//marks the auto-logout as due; SplashActivity acts on it at the next start
public class AutoLogout extends Worker {

	public AutoLogout(Context context, WorkerParameters params) {
		super(context, params);
	}

	@Override
	public Result doWork() {
		UserDefaults defaults = new UserDefaults(getApplicationContext());
		defaults.setShouldAutoLogout(true);
		defaults.save();
		return Result.success();
	}
}
