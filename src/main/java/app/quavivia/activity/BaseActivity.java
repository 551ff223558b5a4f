/*
 * Base for screens that need a non-cancelable progress dialog, the credentials file on external
 * storage, or the move to the servers list. The file goes through Application's helpers, so a
 * failed read gives an empty string.
 */
package app.quavivia.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.quavivia.Application;

import com.quavivia.R;

public class BaseActivity extends AppCompatActivity {

	//the credentials file on external storage, "user~~password"
	private static final String CREDENTIALS_FILE = ".quavivia";

	private ProgressDialog progressDialog;

	public void showProgressBar() {
		progressDialog = ProgressDialog.show(this, null, "Please wait...", true);
	}

	public void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public String readFile() {
		return Application.readSDFile(CREDENTIALS_FILE);
	}

	//write the credentials file
	public void writeFile(String userName, String password) {
		Application.writeSDFile(CREDENTIALS_FILE, userName + "~~" + password);
	}

	//goto demo activity showing servers list
	public void goToDemo() {
		startActivity(new Intent(this, DemoActivity.class));
		finish();
		// Called after startActivity and finish so the slide animations replace the default
		// transition.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
}
