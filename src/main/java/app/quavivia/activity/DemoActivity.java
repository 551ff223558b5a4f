/*
 * Parses the saved server list, JSON array text kept by UserDefaults, into strings and shows each
 * as a one-line row in list_servers. For example, ["A","B"] gives two rows, with B at position 1.
 */
package app.quavivia.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.UserDefaults;

import com.quavivia.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

//servers list: one row for each entry of the saved server list
public class DemoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);

		ArrayList<String> servers = new ArrayList<>();
		try {
			JSONArray serverList = new JSONArray(new UserDefaults(getApplicationContext()).getServerList());
			for (int i = 0; i < serverList.length(); i++) {
				servers.add(serverList.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ListView listServers = findViewById(R.id.list_servers);
		listServers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, servers));
	}
}
