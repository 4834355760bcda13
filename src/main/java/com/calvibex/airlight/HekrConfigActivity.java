package com.calvibex.airlight;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelor.android.app.util.WifiAdmin;
import com.calvibex.light.R;

/**
 * Wi-Fi set-up screen for the air light, opened from the setting button of the air-light screen
 * while the phone is on its home network. It shows that network's name; the password field and the
 * wifiset button are for handing the network to the lamp.
 */
public class HekrConfigActivity extends Activity {

	private TextView m_ssidTextView = null;
	private EditText m_passwordEditText = null;
	private Button m_wifiSetButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hekr_config);

		m_ssidTextView = (TextView) findViewById(R.id.ssid);
		m_passwordEditText = (EditText) findViewById(R.id.setmima);
		m_wifiSetButton = (Button) findViewById(R.id.wifiset);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read again on every return, so a network changed in the system settings shows.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_ssidTextView.setText(WifiAdmin.clearSSID(wifiManager.getConnectionInfo().getSSID()));
	}
}
