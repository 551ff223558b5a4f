/*
 * Signs the user in. It prefills the credentials, settles a device id, sends the login request and
 * stores what comes back. onCreate fills the form and sets udid, either from stored defaults or
 * from files read after the storage permission is granted. A tap on the login card runs
 * attemptLogin, which makes sure udid exists and is saved, then calls login. login posts to the
 * stored config URL; on success it saves the server list and login state, schedules the automatic
 * logout and moves to the demo screen. The udid field is the state these steps share, and each
 * step reads and writes a fresh UserDefaults.
 */
package app.quavivia.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.palette.graphics.Palette;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.quavivia.Application;
import app.quavivia.requestHandler.ApiUtils;
import app.utils.AutoLogout;
import app.utils.KeyboardControl;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.google.android.material.card.MaterialCardView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.quavivia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity {
	
	private AppCompatEditText etUserName;
	private AppCompatEditText etPassword;
	private MaterialCardView cardLogin;
	TextView tvStatus;
	AppCompatTextView btnLogin;
	private AppCompatTextView appName;
	/**
	 * Device id sent with the login. It is set in onCreate from stored defaults or the UDID file,
	 * or left null so that attemptLogin derives one.
	 */
	String udid;
	private AppCompatTextView website;
	/**
	 * Logo decoded only to feed Palette for the card colour.
	 */
	private Bitmap bitmap;
	
	/**
	 * Queues a single AutoLogout worker to run 12 hours after login. Because of the unique name
	 * and REPLACE, a later login cancels the pending request and restarts the 12-hour count, so at
	 * most one is waiting. The linear backoff at the minimum interval applies only if the worker
	 * asks to be retried.
	 */
	final void scheduleAutoLogout() {
		
		OneTimeWorkRequest request= new OneTimeWorkRequest.Builder(AutoLogout.class)
				.setInitialDelay(12, TimeUnit.HOURS)
				.setConstraints(Constraints.NONE)
				.setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
				.addTag("AutoLogout")
				.build();
		
		WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("AutoLogout", ExistingWorkPolicy.REPLACE, request);
	}
	
	/**
	 * Puts the cursor at the end of the password after each programmatic setText, so typing
	 * continues after the filled value.
	 */
	private void setEtPasswordSelection() {
		etPassword.setSelection(etPassword.getText().toString().length());
	}
	
	/**
	 * Both callbacks run on the main thread because of observeOn, so they touch views directly.
	 * Each one re-enables btnLogin and hides the progress bar before doing anything else.
	 */
	void login(String baseURL, final String userName, final String password, final String udid) {
		
		showProgressBar();
		
		// The user name is sent with a fixed prefix, while defaults and writeFile keep the bare
		// typed name.
		ApiUtils.getAPIService().login(baseURL, "HR4232-"+userName, password, udid, getResources().getInteger(R.integer.reseller_id), getResources().getInteger(R.integer.reseller_level)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
			
			@Override
			public void onComplete() {
			
			}
			
			@Override
			public void onError(Throwable e) {
				
				btnLogin.setEnabled(true);
				hideProgressBar();
				tvStatus.setText("Could not connect to server.");
				tvStatus.setVisibility(View.VISIBLE);
				e.printStackTrace();
				UserDefaults userDefault = new UserDefaults(getApplicationContext());
				
				if (! userDefault.getServerList().isEmpty()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							writeFile(userName, password);
						}
					});
				}
			}
			
			@Override
			public void onNext(String response) {
				
				btnLogin.setEnabled(true);
				hideProgressBar();
				
				// An empty body is reported without trying to parse it.
				if (response == null || response.equalsIgnoreCase("")) {
					tvStatus.setText("Invalid Response");
					tvStatus.setVisibility(View.VISIBLE);
					return;
				}
				
				try {
					JSONObject responseJson = new JSONObject(response);
					
					// Only response_code "1" counts as success; any other code shows the server's
					// message. A missing key makes getString or getJSONArray throw, which lands in
					// the catch below and shows the exception text followed by the admin hint.
					if (responseJson.getString("response_code").equals("1")) {
						String remainingDays = responseJson.getString("expire_in_days");
						JSONArray jArray = responseJson.getJSONArray("ip_bundle");
						// A success with an empty ip_bundle saves nothing, shows no status and
						// stays on this screen.
						if ((jArray != null) && (jArray.length() > 0)) {
							UserDefaults userDefault = new UserDefaults(getApplicationContext());
							userDefault.setUserName(userName);
							userDefault.setPassword(password);
							userDefault.setServerList(jArray.toString());
							userDefault.setRemainingDays(remainingDays);
							userDefault.setLoggedIn(true);
							userDefault.setNextRefreshTime(TimeInterval.getNextRefreshTime());
							// Stores a time ten minutes ahead. 10 * 60 * 1000 = 600000 ms, so a
							// login at 1,000,000 ms stores 1,600,000.
							userDefault.setTimeInMilli(System.currentTimeMillis() + (10 * 60 * 1000));
							userDefault.save();
							
							writeFile(userName, password);
							scheduleAutoLogout();
							goToDemo();
							
							// The push id is re-sent only when one is already stored.
							if (! userDefault.getOneSignalID().isEmpty())
								Application.getInstance().updatePushID();
							
						}
					} else {
						String message = responseJson.getString("message");
						tvStatus.setVisibility(View.VISIBLE);
						tvStatus.setText(message);
					}
				} catch (Exception e) {
					hideProgressBar();
					e.printStackTrace();
					tvStatus.setText(e.getLocalizedMessage() + ". please contact admin.");
					tvStatus.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	
	/**
	 * Re-reads the trimmed fields, makes sure a device id exists and is stored, then calls login
	 * with the stored config URL. Login goes ahead whether the storage permission is granted or
	 * denied; a grant only adds a background write of the id to the UDID file.
	 */
	void attemptLogin() {
		
		String userName = etUserName.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		
		// a known device id logs in directly
		if ((udid != null) && (udid.length() != 0)) {
			UserDefaults userDefault = new UserDefaults(getApplicationContext());
			userDefault.setUdid(udid);
			userDefault.save();
			login(userDefault.getConfigURL(), userName, password, udid);
			return;
		}
		
		// With no id yet, it uses the platform ANDROID_ID, falling back to the Application's
		// generated id when that is null. The result stays in udid, so later taps take the early
		// return above.
		String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (device_id == null) {
			device_id = Application.getInstance().UniqueDeviceId("hotvpn");
		}
		
		udid = device_id;
		
		UserDefaults userDefault = new UserDefaults(getApplicationContext());
		userDefault.setUdid(udid);
		userDefault.save();
		
		Permissions.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, null, new PermissionHandler() {
			@Override
			public void onGranted() {
				
				// The file write runs in the background while login starts at once, so the two are
				// not ordered.
				Application.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						Application.getInstance().writeUDIDToSDFile(udid);
					}
				});
				
				UserDefaults userDefault = new UserDefaults(getApplicationContext());
				login(userDefault.getConfigURL(), userName, password, udid);
			}
			
			@Override
			public void onDenied(Context context, ArrayList<String> deniedPermissions) {
				
				super.onDenied(context, deniedPermissions);
				UserDefaults userDefault = new UserDefaults(getApplicationContext());
				login(userDefault.getConfigURL(), userName, password, udid);
				
			}
		});
	}
	
	/**
	 * Builds the form and prefills it. When either the stored user name or udid is empty,
	 * credentials come from the file that is read after READ_EXTERNAL_STORAGE is granted. A denial
	 * leaves the fields blank and udid null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		etUserName = findViewById(R.id.et_username);
		etPassword = findViewById(R.id.et_password);
		btnLogin = findViewById(R.id.btn_login);
		appName = findViewById(R.id.tv_app_name);
		cardLogin = findViewById(R.id.cardLogin);
		
		tvStatus = findViewById(R.id.tv_status);
		website = findViewById(R.id.website);
		
		bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo);
		// Palette runs asynchronously, so the card keeps its layout colour until it finishes. The
		// accent colour is used when the logo has no vibrant swatch.
		Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
			@Override
			public void onGenerated(Palette palette) {
				int vibrant = palette.getVibrantColor(getResources().getColor(R.color.colorAccent));
				cardLogin.setCardBackgroundColor(vibrant);
			}
		});
		
		UserDefaults userDefault = new UserDefaults(getApplicationContext());
		
		if ((userDefault.getUserName().isEmpty()) || (userDefault.getUdid().isEmpty())) {
			
			Permissions.check(this, Manifest.permission.READ_EXTERNAL_STORAGE, null, new PermissionHandler() {
				@Override
				public void onGranted() {
					
					String readnameAndPassword = readFile();
					// udid takes whatever the UDID file holds, even when the credential file is
					// empty.
					udid = Application.getInstance().readFileForUDID();
					
					if ((readnameAndPassword != null) && ! readnameAndPassword.isEmpty()) {
						
						// The text is split as name~~password. Newlines are stripped first so a
						// trailing one does not end up in the password; for example "bob~~pw\n"
						// gives bob and pw.
						readnameAndPassword = readnameAndPassword.replace("\n", "");
						
						String[] parts = readnameAndPassword.split("~~");
						
						String userName = parts[0];
						String password = parts[1];
						
						etUserName.setText(userName);
						
						etUserName.setSelection(etUserName.getText().toString().length());
						etPassword.setText(password);
						
						setEtPasswordSelection();
						
					}
				}
				
				@Override
				public void onDenied(Context context, ArrayList<String> deniedPermissions) {
					super.onDenied(context, deniedPermissions);
				}
			});
			
		} else {
			
			etUserName.setText(userDefault.getUserName());
			
			etUserName.setSelection(etUserName.getText().toString().length());
			etPassword.setText(userDefault.getPassword());
			
			setEtPasswordSelection();
			
			udid = userDefault.getUdid();
		}
		
		cardLogin.setOnClickListener(view -> {
			String userName = etUserName.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			
			// Empty fields make the tap do nothing, with no status shown.
			if (userName.isEmpty() || password.isEmpty()) {
				return;
			}
			
			KeyboardControl.hideKeyboard(getApplicationContext(), view);
			
			attemptLogin();
		});
		
		//displaying app version on ui
		TextView vtext = findViewById(R.id.tv_version);
		try {
			vtext.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		ImageView show_pass_btn = findViewById(R.id.show_pass_btn);
		show_pass_btn.setOnClickListener(view -> {
			
			// Only the exact visible-password type counts as shown. Any other input type switches
			// to visible on the tap.
			if (etPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
				show_pass_btn.setImageResource(R.drawable.show);
				
				//Hide Password
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				show_pass_btn.setImageResource(R.drawable.ic_visibility_off);
				
				//Show Password
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			
			// The cursor is put back at the end of the trimmed text.
			etPassword.setSelection(etPassword.getText().toString().trim().length());
		});
		
	}
	
	@Override
	protected void onResume() {
		// Consumes the new-sign-up flag once: it copies the stored credentials into the fields,
		// then clears the flag. If the views are not bound it returns without clearing, so the
		// next resume tries again.
		super.onResume();
		
		UserDefaults userDefaults = new UserDefaults(getApplicationContext());
		
		if (userDefaults.isNewSignUp()) {
			
			if ((etUserName == null) || (etPassword == null)) {
				return;
			}
			
			etUserName.setText(userDefaults.getUserName());
			etUserName.setSelection(etUserName.getText().toString().length());
			etPassword.setText(userDefaults.getPassword());
			
			setEtPasswordSelection();
			
			userDefaults.setNewSignUp(false);
			userDefaults.save();
			
		}
		
	}
}
