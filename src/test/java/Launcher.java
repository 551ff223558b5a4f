/*
 * Robolectric helpers used by AppTest, plus a test that walks the app from its launch intent. It
 * prints each activity's name and its visible non-empty texts until no further activity starts.
 * Every wait goes through idleUntil, which advances the main looper in 20 ms steps while
 * background threads run in real time.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavivia.service.OpenVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

//the host's part of Android: starts the app and prints each screen it reaches (the README's start command)
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		registerVpnService();
		// The launcher intent comes from the manifest; if it is null, nothing is printed.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		while (intent != null) {
			Activity activity = start(intent);
			// Waiting for the next start also idles the looper, so texts that are set later still
			// show when the screen is printed.
			intent = nextActivity();
			StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + ":");
			texts(activity.getWindow().getDecorView(), screen);
			System.out.println(screen);
		}
	}

	static void texts(View view, StringBuilder screen) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			screen.append(" [").append(((TextView) view).getText()).append("]");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), screen);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void registerVpnService() {
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OpenVpnService.class),
			Robolectric.setupService(OpenVpnService.class).onBind(null));
	}

	//five seconds at most
	static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// The real sleep lets background threads run, and idleFor runs the main-looper tasks due
		// in the next 20 ms.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return done.getAsBoolean();
	}

	static Intent nextActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes intents from the queue, so once one is found the
		// condition stops polling and no second intent is lost.
		idleUntil(() -> next[0] != null || (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
