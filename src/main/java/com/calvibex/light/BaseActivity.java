/*
 * Base for the app's screens. It hides the title bar, registers each activity with
 * CalvibexApplication on create and removes it on destroy, and passes resume, pause and touch
 * events to Bugtags whenever CalvibexApplication.m_isBugTags is set.
 */
package com.calvibex.light;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.bugtags.library.Bugtags;
import com.calvibex.application.CalvibexApplication;

public abstract class BaseActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is set. Subclasses therefore call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((CalvibexApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((CalvibexApplication) getApplicationContext()).removeActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (CalvibexApplication.m_isBugTags)
		{
			Bugtags.onResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (CalvibexApplication.m_isBugTags)
		{
			Bugtags.onPause(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (CalvibexApplication.m_isBugTags)
		{
			Bugtags.onDispatchTouchEvent(this, ev);
		}
		// Touch handling carries on as normal whether or not Bugtags saw the event.
		return super.dispatchTouchEvent(ev);
	}
	
}
