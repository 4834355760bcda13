/*
 * Gives the app one shared AlarmDatabase behind a lazily created singleton and forwards each call
 * to it unchanged. The constructor calls select so the database is opened, and its tables created,
 * as soon as the manager exists. insertStudyData routes to the StudyData overload of
 * insertRecordData, which performs the per-day upsert.
 */
package com.calvibex.database;

import android.content.Context;

import com.calvibex.airlight.net.AirData;
import com.calvibex.untils.RecordData;
import com.calvibex.untils.StudyData;

import java.util.List;

public class DbManager {
	public AlarmDatabase m_alarmDatabase = null;
	private static volatile DbManager dbManager = null;
	public DbManager(Context context){
		m_alarmDatabase = new AlarmDatabase(context);
		m_alarmDatabase.select();
	}
	/**
	 * Locks on the class on every call; only the context passed on the first call is used, and
	 * later contexts are ignored.
	 */
	public static DbManager getInstance(Context context){
		synchronized (DbManager.class) {
			if(dbManager == null){
				dbManager = new DbManager(context);
			}
		}
		return dbManager;
	}
	
	public void insertRecordData(RecordData recordData) {
		m_alarmDatabase.insertRecordData(recordData);
	}
	
	public List<RecordData> getRecordData() {
		return m_alarmDatabase.getRecordData();
	}
	
	public void removeRecordData(RecordData recordData) {
		m_alarmDatabase.removeRecordData(recordData);
	}
	
	
	/**
	 * Goes to the StudyData overload, which updates today's row or inserts a new one rather than
	 * always adding a row.
	 */
	public void insertStudyData(StudyData studyData){
		m_alarmDatabase.insertRecordData(studyData);
	}
	
	public List<StudyData> getStudyData() {
		return m_alarmDatabase.getStudyData();
	}
	
	public StudyData getLastStudyData(){
		return m_alarmDatabase.getLastStudyData();
	}
	
	public void removeStudyData(StudyData studyData) {
		m_alarmDatabase.removeStudyData(studyData);
	}
	
	public List<StudyData> getStudyData(String year,String month) {
		return m_alarmDatabase.getStudyData(year,month);
	}
	
	
	public void clearData(){
		m_alarmDatabase.clearData();
	}
	
	
	public void insertAirData(AirData airData) {
		m_alarmDatabase.insertAirData(airData);
	}
	
	public List<AirData> getAirData() {
		return m_alarmDatabase.getAirData();
	}
}
