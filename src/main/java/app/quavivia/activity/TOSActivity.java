/*
 * Shows the saved terms URL as plain text. On accept it commits tos=true before opening the login
 * screen, so the flag is on disk first, and finishing keeps Back from returning here.
 */
package app.quavivia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.UserDefaults;

import com.quavivia.R;

//terms of service: accepting them opens the login
public class TOSActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tos);

		UserDefaults defaults = new UserDefaults(getApplicationContext());
		((TextView) findViewById(R.id.tv_terms)).setText(defaults.getTermUrl());

		findViewById(R.id.btn_accept).setOnClickListener(view -> {
			defaults.setTos(true);
			defaults.save();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		});
	}
}
