/*
 * Robolectric end-to-end tests that drive the app's screens against the local HTTP backend. Each
 * test seeds preferences or files, launches an activity, types or clicks, then waits through
 * Launcher for the next started activity. It then checks texts, toasts, dialogs, preferences, the
 * credentials file and scheduled work. The backend starts once, on a port the system picks, and
 * its address stays in a static string that every test instance reuses.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.*;

import app.quavivia.Application;
import app.quavivia.activity.*;
import app.utils.AutoLogout;
import app.utils.UserDefaults;

import com.google.android.material.card.MaterialCardView;
import com.quavivia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static String backend;
	Context app = Launcher.app();
	UserDefaults defaults = new UserDefaults(app);
	Activity activity;

	public AppTest() throws Exception {
		if (backend == null) {
			backend = "http://127.0.0.1:" + Backend.start(0, "stubs/backend").getAddress().getPort();
		}
	}

	TextView text(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Waits up to five seconds for a started activity and returns its class name, or null when
	 * none starts.
	 */
	String next() throws Exception {
		Intent next = Launcher.nextActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	String splashNext(String configUrl) throws Exception {
		System.setProperty("quavivia.config_url", configUrl);
		// Makes binds to OpenVpnService receive its real LocalBinder rather than a default one.
		Launcher.registerVpnService();
		activity = Robolectric.setupActivity(SplashActivity.class);
		assertEquals("Version: 1.0", text(R.id.tv_version).getText().toString());
		return next();
	}

	@Test
	public void firstStartSavesConfigAndTermsOpenLogin() throws Exception {
		// The login endpoint answers with login JSON, not a config document, so no screen follows
		// and the connection toast shows.
		assertNull(splashNext(backend + "/login"));
		assertEquals("Cant Establish connection", ShadowToast.getTextOfLatestToast());
		// Only the last path segment, config, picks the backend's properties file. Values there
		// that start with a slash come back prefixed with the backend address, which both later
		// checks expect.
		String tos = splashNext(backend + "/v1/projects/demo/databases/(default)/documents/quavivia/config");
		assertEquals(backend + "/login", new UserDefaults(app).getConfigURL());
		activity = Launcher.start(new Intent().setClassName(app, tos));
		assertEquals(backend + "/terms", text(R.id.tv_terms).getText().toString());
		activity.findViewById(R.id.btn_accept).performClick();
		assertEquals(LoginActivity.class.getName(), next());
		assertTrue(new UserDefaults(app).isTos());
	}

	@Test
	public void laterStartOpensServersListOrLoginWhenAutoLogoutIsDue() throws Exception {
		defaults.setConfigURL(backend + "/login");
		defaults.setLoggedIn(true);
		defaults.setTos(true);
		defaults.save();
		assertEquals(DemoActivity.class.getName(), splashNext(""));
		defaults.setShouldAutoLogout(true);
		defaults.save();
		// With the auto-logout flag committed, the next start must open login and clear the
		// logged-in flag.
		assertEquals(LoginActivity.class.getName(), splashNext(""));
		assertFalse(new UserDefaults(app).isLoggedIn());
	}

	//logs in through the login card; returns the status line
	String login(String loginUrl, String password) throws Exception {
		defaults.setConfigURL(loginUrl);
		defaults.setPushUrl(backend + "/push");
		defaults.save();
		activity = Robolectric.setupActivity(LoginActivity.class);
		text(R.id.et_username).setText("demo");
		text(R.id.et_password).setText(password);
		activity.findViewById(R.id.cardLogin).performClick();
		// Stops when the activity finishes after a good login, when the status line appears after
		// a failed one, or after five seconds.
		Launcher.idleUntil(() -> activity.isFinishing() || text(R.id.tv_status).isShown());
		return text(R.id.tv_status).getText().toString();
	}

	@Test
	public void goodLoginSavesUserOpensServersListAndSendsPushId() throws Exception {
		// Permissions.check calls onGranted only for permissions the shadow already holds.
		shadowOf(Launcher.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// UserDefaults only reads one_signal_id, so the test puts it into the same preferences
		// file directly.
		app.getSharedPreferences("user_defaults", 0).edit().putString("one_signal_id", "push-1").commit();
		login(backend + "/login", "demo123");
		assertEquals("demo~~demo123", ((BaseActivity) activity).readFile());
		ListView servers = Launcher.start(Launcher.nextActivity()).findViewById(R.id.list_servers);
		// Position 1 is the demo user's second server from the ip_bundle of the login reply.
		assertEquals("Amsterdam", servers.getItemAtPosition(1));
		UserDefaults saved = new UserDefaults(app);
		assertTrue(saved.isLoggedIn());
		// The push ID arrives from a background thread, so the check polls for the entry under the
		// saved udid.
		assertTrue(Launcher.idleUntil(() -> "push-1".equals(Backend.pushIds.get(saved.getUdid()))));

		assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoLogout").get().get(0).getState());
		// 12 * 3600000 is 43,200,000 ms, twelve hours; the delta allows one minute either way.
		assertEquals(12 * 3600000, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getMinLatencyMillis(), 60000);
		new AutoLogout(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), null, 0, null, null, null, null, null)).doWork();
		assertTrue(new UserDefaults(app).shouldAutoLogout());
	}

	@Test
	public void failedLoginShowsWhyAndEmptyFieldsSendNothing() throws Exception {
		assertEquals("Wrong user name or password", login(backend + "/login", "wrong"));
		// Nothing is expected to listen on port 1, so the request fails to connect.
		assertEquals("Could not connect to server.", login("http://127.0.0.1:1/login", "demo123"));
		ShadowDialog.reset();
		login(backend + "/login", "");
		// No progress dialog means that no request was started for the empty password.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void credentialsFilePrefillsFieldsEyeTogglesPasswordCardTakesLogoColour() throws Exception {
		shadowOf(Launcher.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Application.writeSDFile(".quavivia", "bob~~secret");
		activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("bob", text(R.id.et_username).getText().toString());
		assertEquals("secret", text(R.id.et_password).getText().toString());
		activity.findViewById(R.id.show_pass_btn).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, text(R.id.et_password).getInputType());
		activity.findViewById(R.id.show_pass_btn).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text(R.id.et_password).getInputType());
		MaterialCardView card = activity.findViewById(R.id.cardLogin);
		// The card colour is polled because it is expected to change after creation, not during
		// it.
		assertTrue(Launcher.idleUntil(() -> card.getCardBackgroundColor().getDefaultColor() == 0xFF2088E0));
	}
}
