/*
 * Lets the user browse saved voice recordings, play them, and upload one to the connected
 * Bluetooth device as the seat, reset or alarm sound. An upload starts in sendFile, which loads
 * the whole file and sends a start command. Each later message with arg1 of 100 (posted by the
 * acknowledgement listener or by MyThread) makes the handler send the next frame of up to 128
 * bytes, which sendRecordData cuts into 16-byte writes. The handler, the listeners and sendFile
 * share m_recordData, m_startPos, m_sending, m_position and m_recordType. The last frame records
 * the chosen slot's ring id through CalvibexUtils.
 */
package com.calvibex.light;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvibex.adapter.RecordAdapter;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.ble.BluetoothLeService;
import com.calvibex.database.DbManager;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.RecordData;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.CalvibexUtils;
import com.syvatec.dialog.ProgressDialog;
import com.syvatec.dialog.RecordUserListPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class RecordListActivity extends BaseActivity {

	private Button m_backButton = null;
	private Button m_addButton = null;
	private SwipeMenuListView m_listView;
	private RecordAdapter m_recordAdapter = null;
	/**
	 * Whole recording as read from disk, header included; m_startPos is the offset of the next
	 * byte to send.
	 */
	private byte m_recordData[] = null;
	private int m_startPos = 0;
	/**
	 * MAX_SIZE is the number of payload bytes per frame, and PACKAGE_SIZE is the number of bytes
	 * per characteristic write.
	 */
	private int MAX_SIZE = 128;
	private int PACKAGE_SIZE = 16;
	private Handler m_handler = null;
	/**
	 * Gates frame sending: the handler only builds frames while this is true.
	 */
	private boolean m_sending = true;
	private MediaPlayer m_mediaPlayer = null;
	/**
	 * List index of the record whose menu was opened last, or -1; the menu's sure() and the
	 * handler's final frame read the record from this index.
	 */
	private int m_position = -1;
	private ProgressDialog m_progressDialog = null;
	private CalvibexApplication m_calvibexApplication = null;
	private Button m_clearButton = null;
	
	private static final int GATT_WRITE_TIMEOUT = 300;
	// Size of the file header that is skipped when sending a recording
	private static final int HEAD_SIZE = 512;
	
	/**
	 * Slot the current upload is for, read only when the last frame goes out.
	 */
	public static enum RecordType {
		RECORD_SEAT,
		RECORD_RESET,
		RECORD_ALARM,
		RECORD_NONE
	}
	
	private RecordType m_recordType = RecordType.RECORD_NONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_record_list);
		m_calvibexApplication = (CalvibexApplication)getApplicationContext();
		m_backButton = (Button)findViewById(R.id.back_button);
		m_addButton = (Button)findViewById(R.id.add_button);
		m_clearButton = (Button)findViewById(R.id.clear_button);
		m_backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RecordActivity.class);
				startActivity(intent);
			}
		});
		m_clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showClearCacheDialog();
			}
		});
		m_listView = (SwipeMenuListView)findViewById(R.id.record_listView);
		m_recordAdapter = new RecordAdapter(getApplicationContext());
		m_listView.setAdapter(m_recordAdapter);
		m_recordAdapter.setRecordAdapterListener(new RecordAdapter.RecordAdapterListener() {
			
			@Override
			public void clickPlay(int position) {
				// Plays the tapped record and marks it in the adapter. The list stays disabled
				// until animationFinish clears the mark and enables it again.
				RecordData recordData = m_recordAdapter.getRecordData(position);
				playRecord(recordData.getPath());
				m_recordAdapter.setPlayPosition(position);
				m_recordAdapter.notifyDataSetChanged();
				m_listView.setEnabled(false);
			}

			@Override
			public void clickMore(int position) {
				BtLog.logOutPut("clickMore = " + position);
				m_position = position;
				BtLog.logOutPut("position = " + m_position);
				RecordData recordData = m_recordAdapter.getRecordData(position);
				showMoreMenu(recordData);
			}

			@Override
			public void animationFinish() {
				m_recordAdapter.setPlayPosition(-1);
				m_recordAdapter.notifyDataSetChanged();
				m_listView.setEnabled(true);
			}
		});
		// Reacts only to non-empty data whose first byte is 5, and posts message 100 to the
		// handler instead of sending a frame here, so frame building always runs in the handler.
		m_calvibexApplication.m_blueService.setAckListener(new BluetoothLeService.AckListener() {
			
			@Override
			public void receiverData(byte[] data) {
				if(data.length > 0 && data[0] == 5){
					Message msg = new Message();
		    		msg.arg1 = 100;
		    		m_handler.sendMessage(msg);
				}
			}
		});
		// Handles message 100 by sending one frame: HEAD, RECORD_SEND_CMD, a length byte, the
		// payload and END twice, so each frame is the payload plus 5 bytes. The progress text is
		// then refreshed for any message.
		m_handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
	    		if(msg.arg1 == 100 && m_sending){
	    			// Chooses the last frame when the remaining bytes fit in one frame. For a
	    			// 1000-byte file, frames start at 512, 640 and 768. At 896, 896 + 128 = 1024 ≥
	    			// 1000, so the last frame carries 104 bytes.
	    			if(m_startPos + MAX_SIZE >= m_recordData.length){
		    			byte dataTmp[] = new byte[m_recordData.length - m_startPos];
		    			SendHelper.arrayCopy(m_recordData, dataTmp, m_startPos, m_recordData.length - m_startPos);
		    			ByteBuffer sendData = ByteBuffer.allocate(dataTmp.length + 5);
		    			byte startCmd = SendHelper.HEAD;
		    			sendData.put(startCmd);
		    			byte cmdData = SendHelper.RECORD_SEND_CMD;
		    			sendData.put(cmdData);
		    			// The length byte is the remaining count cast to a byte. A remainder of
		    			// exactly 128 takes this branch (because of >=) and goes out as 0x80.
		    			sendData.put((byte)(m_recordData.length - m_startPos));
		    			sendData.put(dataTmp);
		    			byte endCmd = SendHelper.END;
		    			sendData.put(endCmd);
		    			sendData.put(endCmd);
		    			sendRecordData(sendData);
		    			m_startPos += (m_recordData.length - m_startPos);
		    			BtLog.logOutPut("********  startPos = " + 
			    				m_startPos + "  fileLength =" + m_recordData.length);
		    			// Clearing m_sending ends the transfer once the last frame is out: a later
		    			// acknowledgement sends nothing more, and the MyThread loop ends.
		    			m_sending = false;
		    			// Once the last frame is sent, the record is stored as the ring of the
		    			// slot chosen in the menu, and the progress dialog is closed.
		    			if(m_position != -1){
		    				RecordData recordData = m_recordAdapter.getRecordData(m_position);
		    				if(recordData != null){
		    					if(m_recordType == RecordType.RECORD_SEAT){
		    						CalvibexUtils.getInstance(getApplicationContext()).setSeatRingId(
		    								Integer.parseInt(recordData.getId()));
		    					} else if(m_recordType == RecordType.RECORD_RESET){
		    						CalvibexUtils.getInstance(getApplicationContext()).setRestRingId(
		    								Integer.parseInt(recordData.getId()));
		    					} else if(m_recordType == RecordType.RECORD_ALARM){
		    						CalvibexUtils.getInstance(getApplicationContext()).setAlarmRingId(
		    								Integer.parseInt(recordData.getId()));
		    					}
				    			if(m_progressDialog != null){
				    				m_progressDialog.dismiss();
				    				m_progressDialog = null;
				    			}
		    				}
		    			}
		    		} else {
		    			// A full frame of 128 payload bytes. The dialog is created on the first
		    			// such frame, so a transfer that fits in a single frame never shows it.
		    			byte dataTmp[] = new byte[MAX_SIZE];
		    			SendHelper.arrayCopy(m_recordData, dataTmp, m_startPos, MAX_SIZE);
		    			ByteBuffer sendData = ByteBuffer.allocate(dataTmp.length + 5);
		    			byte startCmd = SendHelper.HEAD;
		    			sendData.put(startCmd);
		    			byte cmdData = SendHelper.RECORD_SEND_CMD;
		    			sendData.put(cmdData);
		    			// 128 cast to a byte is 0x80.
		    			sendData.put((byte)MAX_SIZE);
		    			sendData.put(dataTmp);
		    			byte endCmd = SendHelper.END;
		    			sendData.put(endCmd);
		    			sendData.put(endCmd);
		    			sendRecordData(sendData);
		    			m_startPos += MAX_SIZE;
		    			BtLog.logOutPut("startPos = " +
			    				m_startPos + "  fileLength =" + m_recordData.length);
		    			if(m_progressDialog == null){
		    				m_progressDialog = new ProgressDialog(RecordListActivity.this);
		    				m_progressDialog.show();
		    			}
		    		}
	    		}
	    		if(m_progressDialog != null){
	    			// Progress counts from the start of the buffer, header included. In the
	    			// 1000-byte example, after the frame at 512 it shows 640 / 1000 = 64%.
	    			int percent = (int) ((m_startPos/(float)m_recordData.length)*100);
	    			m_progressDialog.setText(percent + "%");
	    		}
			}
			
		};
	}
	
	/**
	 * While m_sending is true, this thread posts message 100 every 20 ms. That drives frames the
	 * same way an acknowledgement does.
	 */
	class MyThread extends Thread{

		public void run() {
			super.run();
			while(m_sending){
				Message msg = new Message();
	    		msg.arg1 = 100;
	    		m_handler.sendMessage(msg);
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void showClearCacheDialog(){
		// Asks for confirmation before sending the three clear commands and resetting all three
		// stored ring ids to -1. Cancel does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getResources().getString(R.string.clear_voice_title));
		builder.setMessage(getResources().getString(R.string.
				clear_voice_content));
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The three slots are cleared one at a time, with a 250 ms gap between commands.
				// The second argument selects the slot: 1 is seat, 0 is reset, 2 is alarm. These
				// sleeps run on a thread of their own, so the interface does not freeze.
				new Thread() {
					@Override
					public void run() {
						SendHelper.sendCmdControl(3, 1, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(m_calvibexApplication).setAlarmRingId(-1);
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendHelper.sendCmdControl(3, 0, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(m_calvibexApplication).setSeatRingId(-1);
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendHelper.sendCmdControl(3, 2, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(m_calvibexApplication).setRestRingId(-1);
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
	
	/**
	 * Writes one frame in PACKAGE_SIZE pieces, waiting before each write until the service stops
	 * being busy. A 133-byte frame gives 133 / 16 = 8 remainder 5, so count is 9: eight 16-byte
	 * writes and a final 5-byte write.
	 */
	private void sendRecordData(ByteBuffer data){
		byte[] finalData = data.array();
		BtLog.logOutPut("packagesize = "+ data.position() + " datasize = " + finalData.length +"  "+Thread.currentThread().getId());
		int allSize = finalData.length;
		int count = 0;
		if(allSize % PACKAGE_SIZE == 0){
			count = allSize / PACKAGE_SIZE;
		} else {
			count = allSize / PACKAGE_SIZE + 1;
		}
		// All pieces but the last are full size. When waitIdle times out, that piece is not
		// written, an error is logged and the loop moves on.
		for(int i = 0;i<count-1;i++){
			boolean idle = waitIdle(GATT_WRITE_TIMEOUT);
			if(idle)
			{
				byte dataTmp[] = new byte[PACKAGE_SIZE];
				SendHelper.arrayCopy(finalData, dataTmp, PACKAGE_SIZE * i, PACKAGE_SIZE);
			  m_calvibexApplication.m_blueService.writeCharacteristic(dataTmp);
			}
			else
			{
				BtLog.logOutPut("**********************error");
			}
		}
		boolean idle = waitIdle(GATT_WRITE_TIMEOUT);
		if(idle)
		{
			// The last piece holds whatever is left, between 1 and 16 bytes.
			byte dataTmp[] = new byte[allSize - (count-1) * PACKAGE_SIZE];
			SendHelper.arrayCopy(finalData, dataTmp, (count-1) * PACKAGE_SIZE, 
					allSize - (count-1) * PACKAGE_SIZE);
		  m_calvibexApplication.m_blueService.writeCharacteristic(dataTmp);
		}
		else
		{
			BtLog.logOutPut("**********************error");
		}

		
	}
	
	/**
	 * Polls mBusy every 10 ms for at most about the given number of milliseconds. With 300, i
	 * becomes 30, so up to 29 sleeps. It returns true as soon as mBusy is false while the counter
	 * is still positive. A value under 20 leaves i at 1 or less, so it returns false without
	 * polling.
	 */
	public boolean waitIdle(int i) {
		i /= 10;
		while (--i > 0 && this.m_calvibexApplication.m_blueService.mBusy) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// False means the counter ran down to 0 while the service was still busy.
		return i > 0;
	}
	
	private void showMoreMenu(RecordData recordData){
		// Opens the bottom menu for one record. Each title reads "cancel" when that slot's stored
		// ring id equals this record's numeric id, and offers to set it otherwise.
		RecordUserListPopupWindow recordUserListPopupWindow = new RecordUserListPopupWindow(RecordListActivity.this);
		recordUserListPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		recordUserListPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		if(CalvibexUtils.getInstance(null).getSeatRingId() == Integer.parseInt(recordData.getId())){
			recordUserListPopupWindow.setSeatTitile(R.string.picker_cancel_record_seat);
		} else {
			recordUserListPopupWindow.setSeatTitile(R.string.picker_record_seat);
		}
		if(CalvibexUtils.getInstance(null).getRestRingId() == Integer.parseInt(recordData.getId())){
			recordUserListPopupWindow.setTimerTitile(R.string.picker_cancel_record_timer);
		} else {
			recordUserListPopupWindow.setTimerTitile(R.string.picker_record_timer);
		}
		if(CalvibexUtils.getInstance(null).getAlarmRingId() == Integer.parseInt(recordData.getId())){
			recordUserListPopupWindow.setAlarmTitile(R.string.picker_cancel_record_alarm);
		} else {
			recordUserListPopupWindow.setAlarmTitile(R.string.picker_record_alarm);
		}
		recordUserListPopupWindow.setRecordUserListWindowListener(new RecordUserListPopupWindow.RecordUserListWindowListener() {
			
			@Override
			public void sure(int src) {
				BtLog.logOutPut("position = " + src);
				RecordData recordData = m_recordAdapter.getRecordData(m_position);
				if(src == 0){
					if(CalvibexUtils.getInstance(getApplicationContext()).getSeatRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 1, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setSeatRingId(-1);
					} else {
						sendFile(recordData, 1);
						// Setting the type after sendFile still comes in time: the handler runs on
						// this same thread, so no frame can be processed before sure() returns.
						m_recordType = RecordType.RECORD_SEAT;
					}
				} else if(src == 1){
					if(CalvibexUtils.getInstance(getApplicationContext()).getRestRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 0, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setRestRingId(-1);
					}else {
						sendFile(recordData, 0);
						m_recordType = RecordType.RECORD_RESET;
					}
				} else if(src == 2){
					if(CalvibexUtils.getInstance(getApplicationContext()).getAlarmRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 2, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setAlarmRingId(-1);
					} else {
						sendFile(recordData, 2);
						m_recordType = RecordType.RECORD_ALARM;
					}
				} else if(src == 3){
					if(CalvibexUtils.getInstance(getApplicationContext()).getAlarmRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 2, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setAlarmRingId(-1);
					}
					if(CalvibexUtils.getInstance(getApplicationContext()).getRestRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 0, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setRestRingId(-1);
					}
					if(CalvibexUtils.getInstance(getApplicationContext()).getSeatRingId() == 
							Integer.parseInt(recordData.getId())){
						SendHelper.sendCmdControl(3, 1, 0, m_calvibexApplication);
						CalvibexUtils.getInstance(getApplicationContext()).setSeatRingId(-1);
					}
					// After the record is deleted, the list is reloaded from the database so the
					// adapter no longer shows it.
					DbManager.getInstance(getApplicationContext()).removeRecordData(recordData);
					List<RecordData> list = DbManager.getInstance(getApplicationContext()).getRecordData();
					m_recordAdapter.addRecordList(list);
					m_recordAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Reads the whole file into m_recordData and sends command 9 with the payload length and the
	 * slot type. It then turns m_sending on so that messages 100 carry the frames. If reading
	 * fails, the exception is only printed, nothing is sent and m_sending keeps its previous
	 * value.
	 */
	private void sendFile(RecordData recordData, int type){
		try {
			FileInputStream file = new FileInputStream(new File(
					recordData.getPath()));
			// The buffer size comes from available(), and the file is then copied one byte at a
			// time into it.
			int length = file.available();
			byte fileBuffer[] = new byte[length];
			m_recordData = fileBuffer;
			int i = 0;
			int tmp = 0;
			while ((tmp = file.read()) != -1) {
				fileBuffer[i++] = (byte) tmp;
			}
			file.close();
			// Frames start after the HEAD_SIZE header, so the declared length leaves it out.
			m_startPos = HEAD_SIZE;
			byte cmdData[] = new byte[5];
			int dataLength = m_recordData.length - HEAD_SIZE; 
			// The length goes little-endian into bytes 0 to 3, with the slot type in byte 4. For
			// 488 (0x1E8) that gives E8 01 00 00.
			cmdData[3] = (byte) ((dataLength >> 24) & 0xFF);
			cmdData[2] = (byte) ((dataLength >> 16) & 0xFF);
			cmdData[1] = (byte) ((dataLength >> 8) & 0xFF);
			cmdData[0] = (byte) (dataLength & 0xFF);
			cmdData[4] = (byte) type;
			SendHelper
					.sendRecordData(9, cmdData, m_calvibexApplication);
			// Setting m_sending to true lets acknowledgements (and MyThread) send this transfer's frames.
			m_sending = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One player is created lazily and reused. An empty path returns before anything is played,
	 * and every failure is only printed.
	 */
	private void playRecord(String path){
		if(m_mediaPlayer == null){
			m_mediaPlayer = new MediaPlayer();
		}
		if (!(path.length() > 0)) {
			return;
		}
		try {
			// reset() lets the same player switch to a new file even while it is playing or done.
			m_mediaPlayer.reset();
			m_mediaPlayer.setDataSource(path);
			m_mediaPlayer.prepare();
			m_mediaPlayer.start();
			m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so records saved in RecordActivity show up on
		// return.
		List<RecordData> list = DbManager.getInstance(getApplicationContext()).getRecordData();
		m_recordAdapter.addRecordList(list);
		m_recordAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service outlives this screen: it drops the listener, and the player is released.
		m_calvibexApplication.m_blueService.setAckListener(null);
		if(m_mediaPlayer != null){
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
}
