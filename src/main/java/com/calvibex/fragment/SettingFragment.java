/*
 * Shows a list of settings rows and routes each tap, by row position, to a screen or to a
 * confirmation dialog. initView builds the list from SettingAdapter and installs the click
 * handler, and onResume refreshes the adapter each time the fragment returns to the foreground.
 * Row 5 opens the clear-cache dialog. Its confirm handler saves a summary of the last study
 * record, resets stored values and clears the database. It then sends three control commands
 * through the application object, pausing between them, and finally broadcasts
 * com.calvibex.cleardata. The dialogs, the adapter and the activity launches all use m_context,
 * which onAttach overwrites with the host activity.
 */
package com.calvibex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvibex.adapter.SettingAdapter;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.database.DbManager;
import com.calvibex.light.AboutActivity;
import com.calvibex.light.AlarmActivity;
import com.calvibex.light.R;
import com.calvibex.light.RecordListActivity;
import com.calvibex.light.SeatSettingActivity;
import com.calvibex.light.SettingDetailActivity;
import com.calvibex.light.SleepModelActivity;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.StudyData;
import com.calvibex.untils.CalvibexUtils;

public class SettingFragment extends Fragment {
    
    /**
     * Set by the one-argument constructor or by onAttach; onAttach runs before onCreateView, so
     * initView sees the attached activity.
     */
    private Context m_context = null;
    private ListView m_listView = null;
    /**
     * Created in initView; onResume dereferences it, which relies on the fragment lifecycle
     * running onCreateView before onResume.
     */
    private SettingAdapter m_settingAdapter = null;
    
    /**
     * When the framework re-creates the fragment it uses this constructor, so m_context is then
     * filled in only by onAttach.
     */
    public SettingFragment(){
    }

    /**
     * The context is used for the adapter, dialogs and starting activities, so it must outlive the
     * fragment's view; onAttach sets it to the activity the fragment is attached to.
     */
    public SettingFragment(Context context){
        m_context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replacing the context here means a fragment built with the no-argument constructor still
        // has a context before its view is created.
        m_context = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        initView(view);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Makes the list re-read the adapter on every return to the foreground, for example after
        // one of the launched setting screens finishes.
        m_settingAdapter.notifyDataSetChanged();
        BtLog.logOutPut("***************onResume");
    }

    private void initView(View view){
        m_listView = (ListView)view.findViewById(R.id.setting_list_view);
        m_settingAdapter = new SettingAdapter(m_context);
        m_listView.setAdapter(m_settingAdapter);
        m_listView.setVerticalScrollBarEnabled(true);
        m_listView.setHorizontalScrollBarEnabled(true);
        m_settingAdapter.notifyDataSetChanged();
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions are fixed: 0 SettingDetailActivity, 1 RecordListActivity, 2
                // SeatSettingActivity, 3 AlarmActivity, 4 SleepModelActivity, 5 clear cache, 6
                // AboutActivity. Any other position does nothing, so this chain must stay in step
                // with the row order of the adapter.
                if(position == 0){
                    startActivity(SettingDetailActivity.class);
                }else if(position == 1){
                    startActivity(RecordListActivity.class);
                }else if(position == 2){
                    startActivity(SeatSettingActivity.class);
                }else if(position == 3){
                    startActivity(AlarmActivity.class);
                }else if(position == 4){
                    startActivity(SleepModelActivity.class);
                }else if(position == 5){
                    showClearCacheDialog();
                }else if(position == 6){
                    startActivity(AboutActivity.class);
                }
                
            }
        });
        setNewContent();
    }
    
    /**
     * Builds an explicit intent for cls and starts it through m_context rather than through the
     * fragment, so the launch depends on m_context being set.
     */
    private void startActivity(Class<?> cls){
        Intent intent = new Intent();
        intent.setClass(m_context, cls);
        m_context.startActivity(intent);
    }
    
    private void showClearCacheDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getResources().getString(R.string.clear_cache_title));
        builder.setMessage(getResources().getString(R.string.clear_cache_content));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last study record is read before clearData so that its summary survives the
                // wipe; when there is none, setLastStudyDate is skipped.
                StudyData studyData = DbManager.getInstance(m_context).getLastStudyData();
                if (null != studyData)
                {
                    // Stores year, month, day, minute and seat count as one string, joined with
                    // ':' in that order.
                    CalvibexUtils.getInstance(null).setLastStudyDate(
                            studyData.getYear() + ":" + studyData.getMonth()
                                    + ":" + studyData.getDay() + ":"
                                    + studyData.getMinute() + ":"
                                    + studyData.getSeatCount());
                    
                }
                CalvibexUtils.getInstance(null).resetValue();
                DbManager.getInstance(m_context).clearData();
                
                CalvibexApplication calvibexApplication = (CalvibexApplication)m_context.getApplicationContext();
                // Each of the three commands passes 0x03 first, with 0x01, 0x00 and 0x02 in turn
                // as the second argument. They are followed respectively by setAlarmRingId,
                // setSeatRingId and setRestRingId with -1.
                SendHelper.sendCmdControl(0x03, 0x01, 0, calvibexApplication);
                CalvibexUtils.getInstance(calvibexApplication).setAlarmRingId(-1);
                // The sleeps space the commands 250 ms and then 500 ms apart. They run on the
                // thread that delivers the dialog click, holding it for about 750 ms in total. An
                // interrupt only prints a stack trace before the next command is sent.
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                SendHelper.sendCmdControl(0x03, 0x00, 0, calvibexApplication);
                CalvibexUtils.getInstance(calvibexApplication).setSeatRingId(-1);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                SendHelper.sendCmdControl(0x03, 0x02, 0, calvibexApplication);
                CalvibexUtils.getInstance(calvibexApplication).setRestRingId(-1);
                // The broadcast goes out last, after the clearing and all three sends have been
                // issued.
                Intent intent = new Intent();
                intent.setAction("com.calvibex.cleardata");
                m_context.sendBroadcast(intent);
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
     * Both buttons have empty handlers, so either choice only closes the dialog.
     */
    private void showClearAudioCacheDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getResources().getString(R.string.clear_cache_audio_title));
        builder.setMessage(getResources().getString(R.string.clear_cache_audio_content));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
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
     * Called at the end of initView; its body is empty, so that call has no effect.
     */
    public void setNewContent(){
        
    }

}
