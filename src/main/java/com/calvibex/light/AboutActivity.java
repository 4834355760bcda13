/*
 * Displays the app's version and closes when the back button is pressed. onCreate wires the back
 * button to finish, then reads this package's PackageInfo and writes the version name, prefixed
 * with V, after the localized version label.
 */
package com.calvibex.light;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
    
    private TextView m_versionTextView = null;
    private Button m_backButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        m_versionTextView = (TextView)findViewById(R.id.version);
        m_backButton = (Button)findViewById(R.id.back_button);
        
        m_backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        PackageManager packageManager = getPackageManager();
        try {
          // Flags 0 request no extra package details, and only versionName is used, so a
          // versionName n shows as the label followed by ": Vn". If the lookup throws
          // NameNotFoundException, the text view keeps whatever the layout gave it.
          PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);   
          m_versionTextView.setText(getResources().getString(R.string.version) + ": V" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
