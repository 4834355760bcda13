/*
 * A dialog with five buttons in rows. A tap on any of them reports that button's index, 0 to 4, to
 * the registered listener and then closes the dialog. onCreate inflates the layout, gives every
 * row the same size taken from a background bitmap, and routes all five buttons' clicks to this
 * class's onClick. The listener is read when a click happens, so it can be set before or after the
 * dialog is shown.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvibex.light.R;

public class EqModelDialog extends Dialog implements View.OnClickListener{

	/**
	 * Kept so that onCreate can load the bitmap resource that sets the row size.
	 */
	private Context m_context = null;
	private RelativeLayout m_layout1 = null;
	private RelativeLayout m_layout2 = null;
	private RelativeLayout m_layout3 = null;
	private RelativeLayout m_layout4 = null;
	private RelativeLayout m_layout5 = null;
	private Button m_modelButton1 = null;
	private Button m_modelButton2 = null;
	private Button m_modelButton3 = null;
	private Button m_modelButton4 = null;
	private Button m_modelButton5 = null;
	
	private EqModelSelectListener m_eqmodelSelectListener = null;
	
	public EqModelDialog(Context context){
		super(context);
		m_context = context;
	}
	
	public EqModelDialog(Context context, int theme){
		super(context, theme);
		m_context = context;
	}
	
	public EqModelDialog(Context context, boolean cancelable, OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
		m_context = context;
	}
	
	public void setEqModelSelectListener(EqModelSelectListener eqmodelSelectListener){
		m_eqmodelSelectListener = eqmodelSelectListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.eqmodel_dialog_layout);
		
		 Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.eq_select_bkg);
		 // Row height is the bitmap height minus 4, split into four parts, using integer division.
		 // For example, a bitmap 404 pixels tall gives rows 100 pixels tall, and one 405 pixels
		 // tall gives the same.
		 int height = (bitmap.getHeight() - 4)/4;
		 
		 m_layout1 = (RelativeLayout)findViewById(R.id.layout1);
		 m_layout2 = (RelativeLayout)findViewById(R.id.layout2);
		 m_layout3 = (RelativeLayout)findViewById(R.id.layout3);
		 m_layout4 = (RelativeLayout)findViewById(R.id.layout4);
		 m_layout5 = (RelativeLayout)findViewById(R.id.layout5);
		 
		 // One params object is shared by all five rows, so every row gets the bitmap's width and
		 // the computed height.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),height);
		 
		 m_layout1.setLayoutParams(params);
		 m_layout2.setLayoutParams(params);
		 m_layout3.setLayoutParams(params);
		 m_layout4.setLayoutParams(params);
		 m_layout5.setLayoutParams(params);
		 
		 m_modelButton1 = (Button)findViewById(R.id.model1);
		 m_modelButton2 = (Button)findViewById(R.id.model2);
		 m_modelButton3 = (Button)findViewById(R.id.model3);
		 m_modelButton4 = (Button)findViewById(R.id.model4);
		 m_modelButton5 = (Button)findViewById(R.id.model5);
		 
		 m_modelButton1.setOnClickListener(this);
		 m_modelButton2.setOnClickListener(this);
		 m_modelButton3.setOnClickListener(this);
		 m_modelButton4.setOnClickListener(this);
		 m_modelButton5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. A view that is none of the five reports nothing but
		// still reaches the dismiss below.
		if(v == m_modelButton1){
			if(m_eqmodelSelectListener != null){
				m_eqmodelSelectListener.onSelect(0);
			}
		}else if(v == m_modelButton2){
			if(m_eqmodelSelectListener != null){
				m_eqmodelSelectListener.onSelect(1);
			}
			
		}else if(v == m_modelButton3){
			if(m_eqmodelSelectListener != null){
				m_eqmodelSelectListener.onSelect(2);
			}
			
		}else if(v == m_modelButton4){
			if(m_eqmodelSelectListener != null){
				m_eqmodelSelectListener.onSelect(3);
			}
			
		}else if(v == m_modelButton5){
			if(m_eqmodelSelectListener != null){
				m_eqmodelSelectListener.onSelect(4);
			}
		}
		
		// Every click closes the dialog, after the listener has been called.
		dismiss();
	}
	
	/**
	 * select is the zero-based index of the tapped button, in the order model1 to model5.
	 */
	public interface EqModelSelectListener{
		public void onSelect(int select);
	}
	
}
