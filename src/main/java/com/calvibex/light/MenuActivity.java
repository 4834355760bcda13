/*
 * A menu with two buttons. The smart-light button opens MainActivity when the application's
 * service exists and reports a connection, and SplashActivity otherwise. The air-light button
 * opens the airlight package's MainActivity. Destroying this menu tells the application to stop
 * its service.
 */
package com.calvibex.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvibex.application.CalvibexApplication;

public class MenuActivity extends Activity {
	private Button m_smartButton = null;
	private Button m_airButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		m_smartButton = (Button) findViewById(R.id.smart_light);
		m_airButton = (Button) findViewById(R.id.air_light);
		m_smartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    CalvibexApplication wxApplication = (CalvibexApplication) getApplicationContext();
			    // A missing service and a disconnected one both lead to SplashActivity.
			    if(wxApplication.m_blueService != null){
			    	if(wxApplication.m_blueService.isConnect()){
				    	intent.setClass(getApplicationContext(), MainActivity.class);
				    }else{
				    	intent.setClass(getApplicationContext(), SplashActivity.class);
				    }
			    }else{
			    	intent.setClass(getApplicationContext(), SplashActivity.class);
			    }
			    startActivity(intent);
			}
		});
		m_airButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), com.calvibex.airlight.MainActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalvibexApplication wxApplication = (CalvibexApplication) getApplicationContext();
		// Runs whenever this menu is destroyed, whichever screen it launched.
		wxApplication.stopService();
	}

}
