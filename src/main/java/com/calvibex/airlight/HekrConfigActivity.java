package com.calvibex.airlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hekr.config.Provisioner;
import com.welvelor.android.app.util.WifiAdmin;
import com.calvibex.light.R;
import com.calvibex.untils.ToastUtil3;

/**
 * Wi-Fi set-up screen for the air light, opened from the setting button of the air-light screen
 * while the phone is on its home network. It shows that network's name; wifiset hands the network
 * and the password to the lamp through the provisioning engine.
 */
public class HekrConfigActivity extends Activity {

	private TextView m_ssidTextView = null;
	private EditText m_passwordEditText = null;
	private Button m_wifiSetButton = null;
	private Dialog m_progressDialog = null;
	private final Provisioner m_provisioner = new Provisioner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hekr_config);

		m_ssidTextView = (TextView) findViewById(R.id.ssid);
		m_passwordEditText = (EditText) findViewById(R.id.setmima);
		m_wifiSetButton = (Button) findViewById(R.id.wifiset);
		m_wifiSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection is read again at the tap, so the network handed to the lamp is
				// the one the phone is on now, not the name shown when the screen resumed.
				WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				String password = m_passwordEditText.getText().toString();
				// 没有地址即没有连上 Wi-Fi
				if (wifiInfo.getIpAddress() == 0) {
					ToastUtil3.showToast(getApplicationContext(), R.string.hekr_config_notconnect);
				} else if (password.length() == 0) {
					ToastUtil3.showToast(getApplicationContext(), R.string.hekr_config_wifipass);
				} else {
					// The busy dialog goes up before provision starts, so a result that comes back
					// quickly still finds it there to update.
					showProgress(getString(R.string.adding_device), true);
					// The network name is cleaned with clearSSID, the same way as the name shown
					// in onResume.
					m_provisioner.provision(WifiAdmin.clearSSID(wifiInfo.getSSID()), password, new Provisioner.Callback() {
						@Override
						public void onSuccess(String devTid) {
							// busy false hides the spinner; the dialog stays open with the result
							// until the user closes it.
							showProgress("添加成功", false);
						}

						@Override
						public void onFailure(String reason) {
							showProgress("添加失败: " + reason, false);
						}
					});
				}
			}
		});
	}

	/** Shows the progress_custom dialog with this message; the spinner turns only while it is busy. */
	private void showProgress(String message, boolean busy) {
		// One dialog is built once and reused, so a second tap or a result only changes its text
		// instead of opening another dialog.
		if (m_progressDialog == null) {
			m_progressDialog = new Dialog(this, R.style.dialog);
			m_progressDialog.setContentView(R.layout.progress_custom);
		}
		((TextView) m_progressDialog.findViewById(R.id.message)).setText(message);
		m_progressDialog.findViewById(R.id.spinnerImageView).setVisibility(busy ? View.VISIBLE : View.GONE);
		m_progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_provisioner.cancel();
		if (m_progressDialog != null) {
			// The dialog belongs to this activity's window and must be dismissed before the window
			// goes.
			m_progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read again on every return, so a network changed in the system settings shows.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_ssidTextView.setText(WifiAdmin.clearSSID(wifiManager.getConnectionInfo().getSSID()));
	}
}
