/*
 * Startup screen that chooses the first real screen. With no stored config URL, it downloads a
 * configuration document, stores the server and page URLs, and routes by the login and terms
 * flags. Otherwise it binds a VPNConnector, and once the service reports it checks the connection
 * state and any pending auto logout before routing. Every route starts the next activity and
 * finishes this one, and onPause unbinds the connector.
 */
package app.quavivia.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.core.VPNConnector;
import app.quavivia.Application;
import app.quavivia.requestHandler.ApiUtils;
import app.quavivia.service.OpenVpnService;
import app.utils.UserDefaults;

import com.quavivia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

	/**
	 * Set only on the path where a config URL is already stored; it stays null after fetchConfig.
	 */
	private VPNConnector mConn;

	//goto terms of service activity
	private void gotoTos() {
		// finish() keeps the splash off the back stack, and the slide animation set after it
		// replaces the default transition; the same applies to the other two routes.
		startActivity(new Intent(this, TOSActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	//download  json file  from firebase url
	void fetchConfig(){


		// The document address comes from the system property when it is set, otherwise from the
		// built-in default.
		String url=System.getProperty("quavivia.config_url", "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/quavivia/YOUR_DOCUMENT_ID");
		ApiUtils.getAPIService().getCUrl(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>()
		{

			public void onComplete()
			{
			}

			public void onError(Throwable e)
			{
				Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}

			// Expects a document of the form fields.<name>.stringValue. so_url becomes the config
			// URL, and push_url is required alongside it: if push_url is missing, the code throws
			// before save() and the error is shown as a toast. The five page URLs are stored only
			// when all five exist.
			public void onNext(String json)
			{
				// An empty body leaves the splash on screen with no message.
				if (json == null || json.equalsIgnoreCase("")) {
					return;
				}

				try {
					JSONObject object = new JSONObject(json);

					if (object.has("fields")) {
						JSONObject fields_obj = object.getJSONObject("fields");

						// Without so_url nothing is saved and no screen is opened.
						if (fields_obj.has("so_url")) {

							JSONObject so_url_obj = fields_obj.getJSONObject("so_url");

							String configURL = so_url_obj.getString("stringValue");
							UserDefaults defaults = new UserDefaults(getApplicationContext());
							defaults.setConfigURL(configURL);

							JSONObject push_token_url = fields_obj.getJSONObject("push_url");
							String token_url = push_token_url.getString("stringValue");
							defaults.setPushUrl(token_url);

							if (fields_obj.has("term_url") && fields_obj.has("disclaimer_url") && fields_obj.has("privacy_url")
								&& fields_obj.has("about_url") && fields_obj.has("faq_url")) {

								JSONObject term_url = fields_obj.getJSONObject("term_url");
								JSONObject disclaimer_url = fields_obj.getJSONObject("disclaimer_url");
								JSONObject privacy_url = fields_obj.getJSONObject("privacy_url");
								JSONObject about_url = fields_obj.getJSONObject("about_url");
								JSONObject faq_url = fields_obj.getJSONObject("faq_url");

								String termUrl = term_url.getString("stringValue");
								String disclaimerUrl = disclaimer_url.getString("stringValue");
								String privacyUrl = privacy_url.getString("stringValue");
								String aboutUrl = about_url.getString("stringValue");
								String faqUrl = faq_url.getString("stringValue");
								defaults.setPrivacyUrl(privacyUrl);
								defaults.setTermUrl(termUrl);
								defaults.setAboutUrl(aboutUrl);
								defaults.setFaqUrl(faqUrl);
								defaults.setDisclaimerUrl(disclaimerUrl);
							}

							defaults.save();

							// The login flag is checked before the terms flag. Accepted terms lead
							// to login; otherwise the terms screen opens.
							if (defaults.isLoggedIn()) {
								goToDemo();
							} else if (defaults.isTos()) {
								goToLogin();
							} else {
								gotoTos();
							}
						}
					}else
						Toast.makeText(getApplicationContext(), "Cant Establish connection", Toast.LENGTH_SHORT).show();




				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});


	}



	//goto login activity
	void goToLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	//goto  demo activity showing servers list
	void goToDemo() {
		startActivity(new Intent(this, DemoActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		TextView vtext = findViewById(R.id.tv_version);
		try {
			vtext.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		UserDefaults userDefaults = new UserDefaults(getApplicationContext());

		//checkin json string for configuration
		if (userDefaults.getConfigURL().isEmpty()) {
			fetchConfig();
		}else {
			// The connector calls onUpdate with the service, and the routing decision is postponed
			// by 300 ms.
			mConn = new VPNConnector(this, true) {
				@Override
				public void onUpdate(final OpenVpnService service) {
					// decide the next screen after a short delay

					new Handler().postDelayed(new Runnable() {
						public void run() {

							//incase of vpn is not running
							if (service.getConnectionState() != 5) {

								UserDefaults defaults = new UserDefaults(getApplicationContext());

								//incase of auto logout requried, stop the vpn and clear the login state
								if (defaults.shouldAutoLogout()) {


									try{
										// The connector's service is used to stop the VPN. A
										// failure is only logged, and the logout steps still run.
										SplashActivity.this.mConn.service.stopVPN();
									}catch(Exception e){
										e.printStackTrace();
									}

									//set defaults after logout
									defaults.setLoggedIn(false);
									defaults.setRemainingDays("");
									defaults.setShouldAutoLogout(false);
									defaults.save();

									//goto login screen or TOS screen
									if (userDefaults.isTos()) {
										goToLogin();
									} else {
										gotoTos();
									}

									return;
								}

								//if logged in goto demo screen elsein login/tos screen
								if (!defaults.isLoggedIn()) {

									if (userDefaults.isTos()) {
										goToLogin();
									} else {
										gotoTos();
									}
									return;

								}

							} else {
								// Sets the static Application flags before opening the demo
								// screen.
								Application.isOpenConnect = true;
								Application.isConnected = true;
							}

							goToDemo();

						}

					}, 300);

				}
			};
		}
	}

	@Override
	protected void onPause() {
		// mConn is null on the fetchConfig path. Otherwise any connector dialog is closed and the
		// service unbound whenever the activity pauses.
		if(mConn != null) {
			mConn.stopActiveDialog();
			mConn.unbind();
		}
		super.onPause();
	}

}
