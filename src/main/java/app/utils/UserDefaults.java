/*
 * Wraps the private "user_defaults" preferences. Getters read committed values, giving an empty
 * string or false for keys never set. Setters only stage changes in one editor made per instance,
 * and save() commits them to disk synchronously. So two instances do not see each other's unsaved
 * changes, and a value that is set but never saved is lost with its instance.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

	private final SharedPreferences prefs;
	/**
	 * Kept for the instance's whole life and reused after each commit. For example, setTos(true)
	 * followed by isTos() still gives false until save().
	 */
	private final SharedPreferences.Editor editor;

	public UserDefaults(Context context) {
		prefs = context.getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void save() {
		// Blocks until the file is written, so the next screen or a fresh instance reads the new
		// values.
		editor.commit();
	}

	private String get(String key) {
		return prefs.getString(key, "");
	}

	private boolean is(String key) {
		// An unset flag reads false, so a fresh install counts as logged out, with the terms not
		// accepted and no auto-logout due.
		return prefs.getBoolean(key, false);
	}

	private void set(String key, String value) {
		editor.putString(key, value);
	}

	public String getConfigURL() { return get("config_url"); }
	public void setConfigURL(String url) { set("config_url", url); }
	public String getPushUrl() { return get("push_url"); }
	public void setPushUrl(String url) { set("push_url", url); }
	public String getTermUrl() { return get("term_url"); }
	public void setTermUrl(String url) { set("term_url", url); }
	public void setPrivacyUrl(String url) { set("privacy_url", url); }
	public void setAboutUrl(String url) { set("about_url", url); }
	public void setFaqUrl(String url) { set("faq_url", url); }
	public void setDisclaimerUrl(String url) { set("disclaimer_url", url); }
	public String getUserName() { return get("user_name"); }
	public void setUserName(String userName) { set("user_name", userName); }
	public String getPassword() { return get("password"); }
	public void setPassword(String password) { set("password", password); }
	public String getUdid() { return get("udid"); }
	public void setUdid(String udid) { set("udid", udid); }
	/**
	 * Holds JSON array text, which DemoActivity parses into rows.
	 */
	public String getServerList() { return get("server_list"); }
	public void setServerList(String serverList) { set("server_list", serverList); }
	public void setRemainingDays(String days) { set("remaining_days", days); }
	public String getOneSignalID() { return get("one_signal_id"); }
	public void setNextRefreshTime(long time) { editor.putLong("next_refresh_time", time); }
	public void setTimeInMilli(long time) { editor.putLong("time_in_milli", time); }
	public boolean isLoggedIn() { return is("logged_in"); }
	public void setLoggedIn(boolean loggedIn) { editor.putBoolean("logged_in", loggedIn); }
	public boolean isTos() { return is("tos"); }
	public void setTos(boolean tos) { editor.putBoolean("tos", tos); }
	public boolean shouldAutoLogout() { return is("should_auto_logout"); }
	public void setShouldAutoLogout(boolean autoLogout) { editor.putBoolean("should_auto_logout", autoLogout); }
	public boolean isNewSignUp() { return is("new_sign_up"); }
	public void setNewSignUp(boolean newSignUp) { editor.putBoolean("new_sign_up", newSignUp); }
}
