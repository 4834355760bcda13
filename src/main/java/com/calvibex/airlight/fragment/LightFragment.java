/*
 * Drives a lamp from a brightness bar, a colour-temperature bar, an on/off button and eight mode
 * buttons, and mirrors the lamp's reported state back onto those views. Each user action fills a
 * fixed-size byte buffer from a command object. The buffer is wrapped with Helper.getSendData,
 * using Helper.m_tid and the local IP. sendData then posts it to the activity's UDP send handler.
 * The toggle button and every mode except custom follow their command with a ReadStatusCmd query,
 * whose reply is expected to come back through updateViewStatus. The listeners and
 * updateViewStatus all read and write m_lightOn, so the views and this flag must be kept in step.
 */
package com.calvibex.airlight.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvibex.airlight.MainActivity;
import com.calvibex.airlight.net.Helper;
import com.calvibex.airlight.net.LightLightCmd;
import com.calvibex.airlight.net.LightModelCmd;
import com.calvibex.airlight.net.LightTemperatureCmd;
import com.calvibex.airlight.net.LightToggleCmd;
import com.calvibex.airlight.net.ReadStatusCmd;
import com.calvibex.airlight.view.MySeekBar;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.ToastUtil3;

/**
 * The lint check is silenced because of the constructor that takes a Context; a fragment rebuilt
 * by the framework goes through the empty constructor and gets its context only in onAttach.
 */
@SuppressLint("ValidFragment")
public class LightFragment extends Fragment {
	/**
	 * The mode listener and sendData both cast this to MainActivity, so it must hold a
	 * MainActivity or those casts throw ClassCastException.
	 */
	private Context m_context = null;
	public LightFragment(Context context){
		m_context = context;
	}
	/** The framework recreates the fragment through this constructor; onAttach gives the context. */
	public LightFragment(){
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Once attached, the attaching activity replaces any context passed to the constructor.
		m_context = activity;
	}
	/** 亮度百分比 */
	private MySeekBar m_seekBarLight = null;
	/** 色温百分比 */
	private MySeekBar m_seekBarTemperature = null;
	/** 灯开关按钮 */
	private Button m_lightToggleButton = null;
	/**
	 * Label under the toggle button; its text changes together with the button background.
	 */
	private TextView m_lightToggleText = null;
	/** 灯是否打开 */
	private boolean m_lightOn = true;
	
	/** 夜间模式 */
	private Button m_nightModelButton = null;
	/** 阅读模式 */	
	private Button m_readModelButton = null;
	/** 浪漫模式 */	
	private Button m_sweetModelButton = null;
	/** 自定义模式 */	
	private Button m_customModelButton = null;
	/** 电影模式 */	
	private Button m_filmModelButton = null;
	/** 会客模式 */	
	private Button m_visitorModelButton = null;
	/** 进餐模式 */	
	private Button m_eatModelButton = null;
	/** 晚会模式 */	
	private Button m_partyModelButton = null;
	
	private Button m_backButton = null;
	
	/** 灯光进度 */
	private int m_lightProgress = 0;
	/** 色温程度 */
	private int m_colorTemperature = 0;
	/** 当前模式 */
	private LightModel m_currentMode = LightModel.MODEL1;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable
			Bundle savedInstanceState) {
		// Every field the listeners use is assigned here, so the listeners are live only after
		// this view has been built.
		View view = inflater.inflate(R.layout.light_fragment, container, false);
		
		
		//灯光seekbar
		m_seekBarLight = (MySeekBar) view.findViewById(R.id.seek_bar_light);
		m_seekBarLight.initBitmap(R.drawable.light_seekbar_bkg, R.drawable.light_seekbar_second_light_bkg, R.drawable.light_seekbar_thumb);
		m_seekBarLight.setMySeekBarListener(new MySeekBar.MySeekBarListener() {
					@Override
					public void valueChange(int progress) {
						// Brightness is taken as 0..255 from the bar; the same range is assumed
						// when updateViewStatus divides by 255.
						BtLog.logOutPut("progress="+progress);
						LightLightCmd cmd = new LightLightCmd();
						byte[] buffer = new byte[9];
						// The cast keeps the low 8 bits, so progress 200 is stored as the byte
						// -56, which is the bit pattern 0xC8.
						cmd.m_light = (byte) progress;
						cmd.m_transitionTime = 1;
						cmd.WriteToByteArray(buffer, 0);
						byte[] datas = Helper.getSendData( Helper.m_tid, Helper.getByteString(buffer), Helper.getLocalHostIp(m_context)).getBytes();
						sendData(datas);
						// Sending any brightness counts as the light being on, so the button shows
						// on without a toggle command being sent, and any highlighted mode is
						// cleared.
						m_lightOn = true;
						setLightToggleStatus();
						setModelStatus();
					}
					
					@Override
					public void stop() {}
					
					@Override
					public void start() {}
				});
		
		//色温seekbar
		m_seekBarTemperature = (MySeekBar) view.findViewById(R.id.seek_bar_temperature);
		m_seekBarTemperature.setDrawTextPercent(false);
		m_seekBarTemperature.initBitmap(R.drawable.light_seekbar_bkg, R.drawable.light_seekbar_second_bkg, R.drawable.light_seekbar_thumb);
		m_seekBarTemperature.setMySeekBarListener(new MySeekBar.MySeekBarListener() {
											
											@Override
											public void valueChange(int progress) {
												// Example: progress 128 gives 128/255*100 ≈ 50.196
												// percent, and 2700 + 38*50.196 ≈ 4607.45, which the
												// short cast truncates to 4607; progress 0 gives
												// 2700 and progress 255 gives 6500.
												float percent = progress * 1.0f / 255 * 100;
												LightTemperatureCmd cmd = new LightTemperatureCmd();
												byte[] buffer = new byte[10];
												// 百分比映射到色温 2700 ~ 6500
												cmd.m_lightTemperature = (short) (2700 + 38 * percent);
												cmd.m_transitionTime = 1;
												cmd.WriteToByteArray(buffer, 0);
												Helper.printByte(buffer);
												byte[] datas = Helper.getSendData( Helper.m_tid, Helper.getByteString(buffer), Helper.getLocalHostIp(m_context)).getBytes();
												sendData(datas);
												// A temperature change clears the mode highlights
												// but, unlike the brightness bar, leaves m_lightOn
												// unchanged.
												setModelStatus();
											}
											
											@Override
											public void stop() {}
											
											@Override
											public void start() {}
										});
		
		
		//灯开关按钮
		m_lightToggleText = (TextView) view.findViewById(R.id.toggle_text);
		m_lightToggleButton = (Button) view.findViewById(R.id.light_toggle);
		m_lightToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view_) {
				// 关灯
				if (m_lightOn) {
					m_lightToggleButton.setBackgroundResource(R.drawable.light_center_off);
					m_lightToggleText.setText( getResources().getString(R.string.light_off));
					m_seekBarLight.setProgress(0);
					m_seekBarTemperature.setProgress(0);
					setModelStatus();
				} else {
					m_lightToggleButton.setBackgroundResource(R.drawable.light_center);
					m_lightToggleText.setText( getResources().getString(R.string.light_on));
				}
				
				LightToggleCmd cmd = new LightToggleCmd();
				if (m_lightOn) {
					// A command byte of 0 asks for off and 1 asks for on.
					cmd.m_lightOn = 0;
				} else {
					cmd.m_lightOn = 1;
				}
				byte[] buffer = new byte[9];
				cmd.WriteToByteArray(buffer, 0);
				byte[] datas = Helper.getSendData(Helper.m_tid, Helper.getByteString(buffer), Helper.getLocalHostIp(m_context)).getBytes();
				sendData(datas);
				//toggle之后需要发送一条查询命令
				ReadStatusCmd statusCmd = new ReadStatusCmd();
				// The status query always uses a 17-byte buffer, while the toggle, brightness and
				// mode commands use 9 bytes.
				byte[] cmdData = new byte[17];
				statusCmd.WriteToByteArray(cmdData, 0);
				byte[] readDatas = Helper.getSendData(Helper.m_tid, Helper.getByteString(cmdData), Helper.getLocalHostIp(m_context)).getBytes();
				sendData(readDatas);
				// Flipping last keeps the earlier checks in this handler consistent with each
				// other.
				m_lightOn = !m_lightOn;
			}
		});
		
		//夜间模式
		m_nightModelButton = (Button) view.findViewById(R.id.model_night);
		//阅读模式
		m_readModelButton = (Button) view.findViewById(R.id.model_read);
		//浪漫模式
		m_sweetModelButton = (Button) view.findViewById(R.id.model_sweet);
		//自定义模式
		m_customModelButton = (Button) view.findViewById(R.id.model_custom);
		//电影模式
		m_filmModelButton = (Button) view.findViewById(R.id.model_film);
		//会客模式
		m_visitorModelButton = (Button) view.findViewById(R.id.model_visitor);
		//进餐模式
		m_eatModelButton = (Button) view.findViewById(R.id.model_eat);
		//晚会模式
		m_partyModelButton = (Button) view.findViewById(R.id.model_party);
		
		// One listener serves all eight mode buttons and tells them apart by comparing the view
		// reference.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 先开灯
				if (!m_lightOn) {
					LightToggleCmd cmd = new LightToggleCmd();
					cmd.m_lightOn = 1;
					byte[] buffer = new byte[9];
					cmd.WriteToByteArray(buffer, 0);
					byte[] datas = Helper.getSendData( Helper.m_tid, Helper.getByteString(buffer), Helper.getLocalHostIp(m_context)).getBytes();
					sendData(datas);
					m_lightOn = !m_lightOn;
				}
				
				// A view that matches no button leaves m_model at whatever LightModelCmd starts
				// with; only the eight buttons below register this listener.
				LightModelCmd cmd = new LightModelCmd();
				if ( view == m_nightModelButton) {//夜间模式
					// Night mode uses code 0xF0, which as a Java byte is -16; setModelStatus(int)
					// checks for 0xF0 as its night case.
					cmd.m_model = (byte)0xF0;
				} else if ( view == m_readModelButton) {//阅读模式
					cmd.m_model = 1;
				} else if ( view == m_sweetModelButton) {//浪漫模式
					cmd.m_model = 2;
				} else if ( view == m_customModelButton) {//自定义模式
					cmd.m_model = 7;
				} else if ( view == m_filmModelButton) {//电影模式
					cmd.m_model = 3;
				} else if ( view == m_visitorModelButton) {//会客模式
					cmd.m_model = 4;
				} else if ( view == m_eatModelButton) {//进餐模式
					cmd.m_model = 6;
				} else if ( view == m_partyModelButton) {//晚会模式
					cmd.m_model = 5;
				}
				// Custom mode sends nothing and only shows a tip, although the on command above
				// may already have been sent.
				if (cmd.m_model != 7) {
					byte[] buffer = new byte[9];
					cmd.WriteToByteArray(buffer, 0);
					byte[] datas = Helper.getSendData(Helper.m_tid, Helper.getByteString(buffer), Helper.getLocalHostIp(m_context)).getBytes();
					sendData(datas);
					//发送模式之后需要发送一条查询命令
					ReadStatusCmd statusCmd = new ReadStatusCmd();
					byte[] cmdData = new byte[17];
					statusCmd.WriteToByteArray(cmdData, 0);
					byte[] readDatas = Helper.getSendData(Helper.m_tid, Helper.getByteString(cmdData), Helper.getLocalHostIp(m_context)).getBytes();
					sendData(readDatas);
					
					//发送完数据后显示遮罩
					
					MainActivity activity = (MainActivity)m_context;
					if (activity!=null) {
						activity.showMaskView();
					}
					
					
				} else {
					ToastUtil3.showToast(m_context, R.string.custom_tip);
				}
			}
		};
		//夜间模式按钮
		m_nightModelButton.setOnClickListener(listener);
		//阅读模式按钮
		m_readModelButton.setOnClickListener(listener);
		//浪漫模式
		m_sweetModelButton.setOnClickListener(listener);
		//自定义模式
		m_customModelButton.setOnClickListener(listener);
		//电影模式
		m_filmModelButton.setOnClickListener(listener);
		//会客模式
		m_visitorModelButton.setOnClickListener(listener);
		//进餐模式
		m_eatModelButton.setOnClickListener(listener);
		//晚会模式
		m_partyModelButton.setOnClickListener(listener);
		
		return view;
	}
	
	/** 调用发送数据的方法 */
	private void sendData(byte[] datas) {
		// The send handler receives arg1 set to 100 and the payload under the key "extra_data".
		Message msg = new Message();
		msg.arg1 = 100;
		Bundle bundle = new Bundle();
		bundle.putByteArray("extra_data", datas);
		msg.setData(bundle);
		MainActivity activity = (MainActivity) m_context;
		// With no UDP service yet, the message is dropped without any sign to the caller.
		if (activity.m_udpService != null) {
			activity.m_udpService.m_sendhandler.sendMessage(msg);
		}
	}
	
	public void updateViewStatus(ReadStatusCmd cmd) {
		// A reply is applied only while the light is believed on; the reply's toggle value then
		// sets m_lightOn. While m_lightOn is false, only the local toggle, a brightness change or
		// a mode press can set it true again.
		if (m_lightOn) {
			m_lightOn = cmd.m_toggle;
			m_lightProgress = cmd.m_lightLevel;//亮度
			m_colorTemperature = cmd.m_colorTemperature;//色温
			// Example: a level of 128 sets the bar to 128/255 ≈ 0.502.
			m_seekBarLight.setProgress(m_lightProgress*1.0f/255);
			// The reply's own limits scale the value: with limits of 2700 and 6500 and a current
			// value of 4600, 1900/3800 gives 0.5. Equal limits make a float division by zero,
			// giving NaN or infinity rather than an exception.
			float temperatureProgress = (m_colorTemperature-cmd.m_minColorTemperature)*1.0f/(cmd.m_maxColorTemperature-cmd.m_minColorTemperature);
			m_seekBarTemperature.setProgress(temperatureProgress);
			
			if (m_lightOn) {
				setModelStatus(cmd.m_currentModel);
			} else {
				// 0x99 matches no mode case, so this call only resets all eight buttons and leaves
				// m_lightOn false.
				setModelStatus(0x99);
			}
			setLightToggleStatus();
		} else {
			// An off state discards the reply and just empties both bars.
			m_seekBarLight.setProgress(0);
			m_seekBarTemperature.setProgress(0);
		}
		
	}
	
	/**
	 * Chooses the button background and text from m_lightOn alone.
	 */
	private void setLightToggleStatus() {
		if (m_lightOn) {
			m_lightToggleButton.setBackgroundResource(R.drawable.light_center);
			m_lightToggleText.setText( getResources().getString(R.string.light_on));
		} else {
			m_lightToggleButton.setBackgroundResource(R.drawable.light_center_off);
			m_lightToggleText.setText( getResources().getString(R.string.light_off));
		}
	}
	
	/**
	 * Negative codes do nothing. Any nonzero code first resets every button, then the matching
	 * button is highlighted, m_currentMode is recorded and m_lightOn is forced true. For example,
	 * 6 selects the eat button and MODEL7, and 7 selects custom and MODEL8, so codes do not follow
	 * the enum order.
	 */
	private void setModelStatus(int model) {
		BtLog.logOutPut("**************************model="+model);
		if (model >= 0) {
			if (model != 0 && model >= 0) {
				m_readModelButton.setBackgroundResource(R.drawable.model_read);
				m_nightModelButton.setBackgroundResource(R.drawable.model_nighet);
				m_sweetModelButton.setBackgroundResource(R.drawable.model_sweet);
				m_customModelButton.setBackgroundResource(R.drawable.model_custom);
				m_filmModelButton.setBackgroundResource(R.drawable.model_film);
				m_visitorModelButton.setBackgroundResource(R.drawable.model_visitor);
				m_eatModelButton.setBackgroundResource(R.drawable.model_eat);
				m_partyModelButton.setBackgroundResource(R.drawable.model_party);
			}
			// Code 0 marks the light on but keeps whatever buttons were highlighted before.
			if (model == 0) {
				m_lightOn = true;
				setLightToggleStatus();
}else if (model == 1) {// 阅读模式
				m_currentMode = LightModel.MODEL2;
				m_readModelButton.setBackgroundResource(R.drawable.model_read_press);
				m_lightOn = true;
				setLightToggleStatus();
			} else if (model == 2) {// 浪漫模式
				m_currentMode = LightModel.MODEL3;
				m_sweetModelButton.setBackgroundResource(R.drawable.model_sweet_press);
				m_lightOn = true;
				setLightToggleStatus();
			} else if (model == 7) {// 自定义模式
				m_currentMode = LightModel.MODEL8;
				m_customModelButton.setBackgroundResource(R.drawable.model_custom_press);
				m_lightOn = true;
				setLightToggleStatus();
			} else if (model == 3) {// 电影模式
				m_currentMode = LightModel.MODEL4;
				m_filmModelButton.setBackgroundResource(R.drawable.model_film_press);
				m_lightOn = true;
				setLightToggleStatus();
			} else if (model == 4) {// 会客模式
				m_currentMode = LightModel.MODEL5;
				m_visitorModelButton.setBackgroundResource(R.drawable.model_visitor_press);
				m_lightOn = true;
				setLightToggleStatus();
			}
			else if (model == 5) {// 晚会模式
				m_currentMode = LightModel.MODEL6;
				m_partyModelButton.setBackgroundResource(R.drawable.model_party_press);
				m_lightOn = true;
				setLightToggleStatus();
			}
			else if (model == 6) {// 进餐模式
				m_currentMode = LightModel.MODEL7;
				m_eatModelButton.setBackgroundResource(R.drawable.model_eat_press);
				m_lightOn = true;
				setLightToggleStatus();
			} else if (model == 0xF0) {// 夜间模式
				m_currentMode = LightModel.MODEL1;
				m_nightModelButton.setBackgroundResource(R.drawable.model_nighet_press);
				m_lightOn = true;
				setLightToggleStatus();
			}
		}
	}
	
	/**
	 * Clears all eight highlights without touching m_currentMode or m_lightOn.
	 */
	private void setModelStatus() {
		m_readModelButton.setBackgroundResource(R.drawable.model_read);
		m_nightModelButton.setBackgroundResource(R.drawable.model_nighet);
		m_sweetModelButton.setBackgroundResource(R.drawable.model_sweet);
		m_customModelButton.setBackgroundResource(R.drawable.model_custom);
		m_filmModelButton.setBackgroundResource(R.drawable.model_film);
		m_visitorModelButton.setBackgroundResource(R.drawable.model_visitor);
		m_eatModelButton.setBackgroundResource(R.drawable.model_eat);
		m_partyModelButton.setBackgroundResource(R.drawable.model_party);
	}
}
