/*
 * A text-entry dialog. Its constructors store a title resource id, an optional second-title id and
 * the initial text. onCreate sizes the root layout to a background bitmap and applies these stored
 * values to the inflated views. The confirm button passes the edit field's text, as it is at that
 * moment, to the listener and then dismisses. The cancel button only dismisses.
 */
package com.syvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvibex.light.R;

public class InputDialog extends Dialog{

	private Context m_context = null;
	private LinearLayout m_rootLayout = null;
	private Button m_cancel = null;
	private Button m_sure = null;
	private EditText m_editText = null;
	private TextView m_titleView = null;
	private TextView m_secondTitleView = null;
	private int m_titleId = 0;
	private int m_secondTitleId = 0;
	/**
	 * Text placed into the edit field each time onCreate runs. Constructors that take no text
	 * leave it empty.
	 */
	private String m_intputContent = "";
	private InputSelectListener m_inputSelectListener = null;
	
	public InputDialog(Context context){
		super(context);
		m_context = context;
	}
	
	public InputDialog(Context context, int theme){
		super(context, theme);
		m_context = context;
	}
	
	/**
	 * The title is a string resource id, passed to setText(int); the constructors without one
	 * leave it 0, and the title then stays empty.
	 */
	public InputDialog(Context context, int theme, int title, String contentName){
		super(context, theme);
		m_context = context;
		m_titleId = title;
		m_intputContent = contentName;
	}
	
	/**
	 * Also stores a second-title resource id. A value of 0 leaves the second title as the layout
	 * defines it.
	 */
	public InputDialog(Context context, int theme, int title, String contentName, int secondTitleId){
		super(context, theme);
		m_context = context;
		m_titleId = title;
		m_intputContent = contentName;
		m_secondTitleId = secondTitleId;
	}
	
	/**
	 * Leaves both title ids at 0 and the content empty, so onCreate sets no titles and clears the
	 * edit field.
	 */
	public InputDialog(Context context, boolean cancelable, OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
		m_context = context;
	}
	
	public void setInputSelectListener(InputSelectListener inputSelectListener){
		m_inputSelectListener = inputSelectListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.input_dialog_layout);
		
		Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.input_dialog_bkg);
		// The root layout takes the bitmap's pixel width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
		
		m_rootLayout = (LinearLayout)findViewById(R.id.root_layout);
		m_rootLayout.setLayoutParams(params);
		
		m_titleView = (TextView)findViewById(R.id.title_name);
		m_secondTitleView = (TextView)findViewById(R.id.second_title_name);
		m_editText = (EditText)findViewById(R.id.dialog_edit);
		m_cancel = (Button)findViewById(R.id.cancel);
		m_sure = (Button)findViewById(R.id.sure);
		
		// setText(int) looks the id up as a string resource, so the default 0 is skipped instead
		// of being resolved.
		if(m_secondTitleId != 0){
			m_secondTitleView.setText(m_secondTitleId);
		}
		
		m_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		m_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_inputSelectListener != null){
					// The text is read at click time, so the listener gets whatever the user
					// typed, not the initial content.
					m_inputSelectListener.sure(m_editText.getText().toString());
				}
				
				dismiss();
			}
		});
		
		if(m_titleId != 0){
			m_titleView.setText(m_titleId);
		}
		// Runs after the listeners are attached and replaces any text the layout put in the field.
		m_editText.setText(m_intputContent);
	}
	
	public interface InputSelectListener{
		public void sure(String contentName);
	}

}
