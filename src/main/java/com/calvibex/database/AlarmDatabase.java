/*
 * Keeps three SQLite tables in one database file: recordings (path, date, duration), one study row
 * per calendar day (year, month, day, minutes, seat count) and air readings. Every column except
 * id is TEXT, so ints go in as decimal strings and come back through Integer.parseInt. Each method
 * opens the database with getWritableDatabase, which runs onCreate on first use. Study rows act as
 * a per-day running total: the StudyData insert updates today's row or adds one, and the
 * year/month query subtracts a stored baseline for one day. The record and study list getters
 * return null for an empty result, while the air getter returns an empty list.
 */
package com.calvibex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvibex.airlight.net.AirData;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.RecordData;
import com.calvibex.untils.StudyData;
import com.calvibex.untils.CalvibexUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmDatabase extends SQLiteOpenHelper{
	private static final String PATH = "path";
	private static final String RECORD_DATE = "record_date";
	private static final String DURING = "during";
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private static final String MINUTE = "minute";
	
	/**
	 * These names repeat the study table's column strings; they live in the airdata table, so the
	 * shared names do not collide.
	 */
	private static final String AIR_YEAR = "year";
	private static final String AIR_MONTH = "month";
	private static final String AIR_DAY = "day";
	private static final String AIR_HOUR = "hour";
	private static final String AIR_MINUTE = "minute";
	private static final String AIR_PM25 = "pm25";
	private static final String AIR_AIRAQI = "aqi";
	private static final String AIR_AIRVOC = "voc";
	private static final String AIR_TEMPERATURE = "temperature";
	private static final String AIR_HUMIDITY = "humidity";
	
	
	private static final String SEAT_COUNT = "seat_count";
	
	private static final String DATABASE_NAME = "alarm.db";
    /**
     * onUpgrade makes no changes, so raising this number leaves existing tables and rows as they
     * are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "record";
    private static final String TABLE_STUDY_NAME = "study";
    private static final String TABLE_AIR_NAME = "airdata";
	public AlarmDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every table uses CREATE TABLE IF NOT EXISTS with an autoincrement id, so running these
	 * statements against tables that already exist changes nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("MusicDatabase\n"); 
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					 PATH + " TEXT,"+RECORD_DATE+" TEXT,"+DURING+" TEXT);";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDY_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				 YEAR+ " TEXT,"+MONTH+" TEXT,"
				 +DAY+" TEXT,"+MINUTE+" TEXT,"+SEAT_COUNT+" TEXT);";
		db.execSQL(sql);
		 
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_AIR_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				 AIR_YEAR+ " TEXT, "+AIR_MONTH+" TEXT,"
				 +AIR_DAY+" TEXT,"+AIR_HOUR+" TEXT,"+AIR_MINUTE+
				 " TEXT,"+AIR_PM25+
				 " TEXT,"+AIR_AIRAQI+
				 " TEXT,"+AIR_AIRVOC+
				 " TEXT,"+AIR_TEMPERATURE+
				 " TEXT,"+AIR_HUMIDITY+
				 " TEXT);";
		
		db.execSQL(sql);
		
	}

	/**
	 * Left empty: a version change neither drops nor alters any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Empties the record and study tables but leaves the airdata table untouched.
	 */
	public void clearData(){
		SQLiteDatabase db = getWritableDatabase();
		String sql = " delete from "+TABLE_NAME+";";
		db.execSQL(sql);
		
		sql = " delete from "+TABLE_STUDY_NAME+";";
		db.execSQL(sql);
	}

	/**
	 * Both queries run and their cursors are closed; this always returns null. Calling it still
	 * opens the writable database, which runs onCreate on first use.
	 */
	public Cursor select() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_NAME + ";";
		db.rawQuery(sql, null).close();
		sql = "SELECT * FROM " + TABLE_STUDY_NAME + ";";
		db.rawQuery(sql, null).close();
		return null;
	}
	
	/**
	 * Stores one recording row; the returned row id is not kept, so the RecordData passed in still
	 * has no id afterwards.
	 */
	public void insertRecordData(RecordData recordData) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(PATH, recordData.getPath());
		values.put(RECORD_DATE, recordData.getTime());
		values.put(DURING, recordData.getDuringTime());
		db.insert(TABLE_NAME, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		BtLog.logOutPut("**************saveData");
	}

	/**
	 * Reads every recording row in insertion order and copies each id into its RecordData, so the
	 * result can later be passed to removeRecordData.
	 */
	public List<RecordData> getRecordData() {
		List<RecordData> mList = new ArrayList<RecordData>();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_NAME + ";";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() != 0){
			while(c.moveToNext()){
				String id = c.getString(c.getColumnIndex("id"));
				String path = c.getString(c.getColumnIndex(PATH));
				String time = c.getString(c.getColumnIndex(RECORD_DATE));
				String duringTime = c.getString(c.getColumnIndex(DURING));
				RecordData data =  new RecordData(path, time,duringTime);
				data.setId(id);
				mList.add(data);
			}
			c.close();
		}else{
			c.close();
			// An empty table yields null, not an empty list, so callers must check for null before
			// iterating.
			mList = null;
		}
		return mList;
	}
	
	public void removeRecordData(RecordData data) {
		SQLiteDatabase db = getWritableDatabase();
		// Only objects that carry an id, meaning ones read back from this table, can be deleted;
		// others are silently ignored.
		if(data.getId() != null) {
			String sql = "DELETE" + "  FROM " + TABLE_NAME + " WHERE id='" +data.getId() + "';";
			db.execSQL(sql);
		} 
	}
	
	/**
	 * Overload that takes StudyData: an upsert on the study table keyed by year, month and day.
	 */
	public void insertRecordData(StudyData studyData) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		// The date parts are concatenated as plain ints, like the ""+int values in the insert
		// branch, so a month of 3 matches the stored "3" and would not match "03".
		String sql = "SELECT * FROM " + TABLE_STUDY_NAME  +" WHERE year='"+studyData.getYear()+"'"
					+" AND  month='"+studyData.getMonth()+"'  AND  day='"+studyData.getDay()+"' ;";
		
		Cursor c = db.rawQuery(sql,null);
		if(c.getCount() != 0){
			BtLog.logOutPut("================");
			String _id = "";
			int minute = 0;
			int seatCount = 0;
			// If several rows share the same day, the values from the last row read are the ones
			// compared and updated.
			while(c.moveToNext()){
				_id = c.getString(c.getColumnIndex("id"));
				String _minute = c.getString(c.getColumnIndex(MINUTE));
				String _seatCount = c.getString(c.getColumnIndex(SEAT_COUNT));
				// Stored values are expected to be decimal strings; anything else throws
				// NumberFormatException here.
				minute = Integer.parseInt(_minute);
				seatCount  = Integer.parseInt(_seatCount);
			}
			c.close();
			
			//1.取得当天入座第一次数据 
			//2.判断 当前数据与第一次数据之差是否符合条件
			//3.符合条件直接更新这次数据
			
			
			if(_id.length() >0&&(studyData.getMinute() - minute) <= 1440 
					&& (studyData.getSeatCount() - seatCount)<=2000) {
				//将一天的学习时间设置为24小时
				//如果当前数据 - 第一次入座数据大于1440分钟 则当当成无效时间不计入
				//最长学习时间一天内2000次，将最长时间设置成2000
				//如果超过2000次则当成无效
				sql = "UPDATE " + TABLE_STUDY_NAME + " SET minute='" + studyData.getMinute() + "' , "
						+SEAT_COUNT+"='"+studyData.getSeatCount()
						+"'  WHERE id='" + _id + "';";
				// Reached only when the new totals exceed the stored ones by at most 1440 minutes
				// and 2000 seats; lower new values also pass because the differences are then
				// negative. Example: stored minute 100 and new 1600 gives 1500, so the row keeps
				// 100; new 1500 gives 1400 and the row is overwritten.
				db.execSQL(sql);	
			}
		}else{
			// No row for this day yet, so its values become the first stored totals for that day.
			BtLog.logOutPut("----------------");
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(YEAR, ""+studyData.getYear());
			values.put(MONTH, ""+studyData.getMonth());
			values.put(DAY, ""+studyData.getDay());
			values.put(MINUTE, ""+studyData.getMinute());
			values.put(SEAT_COUNT, ""+studyData.getSeatCount());
			db.insert(TABLE_STUDY_NAME, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();	
		}
	}
	/**
	 * Returns every study row with all fields parsed to ints, or null when the table has no rows.
	 */
	public List<StudyData> getStudyData() {
		List<StudyData> mList = new ArrayList<StudyData>();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_STUDY_NAME + ";";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() != 0){
			while(c.moveToNext()){
				String id = c.getString(c.getColumnIndex("id"));
				String year = c.getString(c.getColumnIndex(YEAR));
				String month = c.getString(c.getColumnIndex(MONTH));
				String day = c.getString(c.getColumnIndex(DAY));
				String minute = c.getString(c.getColumnIndex(MINUTE));
				String seatCount = c.getString(c.getColumnIndex(SEAT_COUNT));
				StudyData data =  new StudyData(id,Integer.parseInt(year), Integer.parseInt(month), 
						Integer.parseInt(day), Integer.parseInt(minute),Integer.parseInt(seatCount));
				mList.add(data);
			}
			c.close();
		}else{
			c.close();
			mList = null;
		}
		return mList;
	}
	
	
	/**
	 * Looks up today's study row, returns the first match, or null when today has no row.
	 */
	public StudyData getLastStudyData() {
		StudyData data = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
		String date = dateFormat.format(new Date());
		String[] array = date.split(":");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		cal.get(Calendar.DAY_OF_WEEK);
		// The formatter pads values such as "03", but parseInt turns that into 3, matching the
		// unpadded form stored by the insert.
		int month = Integer.parseInt(array[1]);
		int day = Integer.parseInt(array[2]);
		int year = Integer.parseInt(array[0]);
		SQLiteDatabase db = getWritableDatabase();
		
		String sql = "SELECT * FROM " + TABLE_STUDY_NAME  +" WHERE year='"+year+"'"
				+" AND  month='"+month+"'  AND  day='"+day+"' ;";
		BtLog.logOutPut("sql = "+sql);
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() != 0){
			while(c.moveToNext()){
				String id = c.getString(c.getColumnIndex("id"));
				String _year = c.getString(c.getColumnIndex(YEAR));
				String _month = c.getString(c.getColumnIndex(MONTH));
				String _day = c.getString(c.getColumnIndex(DAY));
				String _minute = c.getString(c.getColumnIndex(MINUTE));
				String seatCount = c.getString(c.getColumnIndex(SEAT_COUNT));
				data =  new StudyData(id,Integer.parseInt(_year), Integer.parseInt(_month), 
						Integer.parseInt(_day), Integer.parseInt(_minute),Integer.parseInt(seatCount));
				// Only the first matching row is used even if the day has several.
				break;
			}
			c.close();
		}else{
			c.close();
			data = null;
		}
		return data;
	}
	/**
	 * As with recordings, a StudyData without an id is skipped.
	 */
	public void removeStudyData(StudyData data) {
		SQLiteDatabase db = getWritableDatabase();
		if(data.getId() != null) {
			String sql = "DELETE" + "  FROM " + TABLE_STUDY_NAME + " WHERE id='" +data.getId() + "';";
			db.execSQL(sql);
		} 
	}
	
	/**
	 * Returns one month's study rows, with that day's minutes and seat count reduced by a
	 * baseline, or null when nothing matches.
	 */
	public List<StudyData> getStudyData(String year,String month) {
		List<StudyData> mList = new ArrayList<StudyData>();
		SQLiteDatabase db = getWritableDatabase();
		
		// parseInt normalises input such as "03" to 3 so it matches the stored unpadded strings; a
		// non-numeric argument throws NumberFormatException.
		String sql = "SELECT * FROM " + TABLE_STUDY_NAME  +" WHERE year='"+Integer.parseInt(year)+"'"
				+" AND  month='"+Integer.parseInt(month)+"' ;";
		BtLog.logOutPut("sql = "+sql);
		CalvibexUtils calvibexUtils = CalvibexUtils.getInstance(null);
        String lastStudyDate = calvibexUtils.getLastStudyDate();
        int baseYear = -1;
        int baseMonth = -1;
        int baseDay = -1;
        int baseMinute = -1;
        int baseSeatCount = -1;
        // The baseline string is colon-separated year:month:day:minute:seatCount; with fewer than
        // five parts, or none at all, every base stays -1 and no row is adjusted.
        if(lastStudyDate != null) {
        	String[] array = lastStudyDate.split(":");
	        if(array.length >= 5) {
	        	baseYear = Integer.parseInt(array[0]);
	        	baseMonth = Integer.parseInt(array[1]);
	        	baseDay = Integer.parseInt(array[2]);
	        	baseMinute = Integer.parseInt(array[3]);
	        	baseSeatCount = Integer.parseInt(array[4]);
	        }
        }
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() != 0){
			while(c.moveToNext()){
				String id = c.getString(c.getColumnIndex("id"));
				String _year = c.getString(c.getColumnIndex(YEAR));
				String _month = c.getString(c.getColumnIndex(MONTH));
				String _day = c.getString(c.getColumnIndex(DAY));
				String _minute = c.getString(c.getColumnIndex(MINUTE));
				String seatCount = c.getString(c.getColumnIndex(SEAT_COUNT));
				
				// Only the row whose date equals the baseline date is adjusted; every other row is
				// returned unchanged.
				if(Integer.parseInt(_year) == baseYear && Integer.parseInt(_month) == baseMonth
						&& Integer.parseInt(_day) == baseDay) {
					int minute = Integer.parseInt(_minute) - baseMinute;
					int seatCount_ = Integer.parseInt(seatCount) - baseSeatCount;
					// Differences are floored at zero. Example: stored minute 90 with base 30
					// gives 60; with base 120 it gives 0.
					if(minute <= 0) {
						minute = 0;
					}
					if(seatCount_ <=0) {
						seatCount_ = 0;
					}
					StudyData data =  new StudyData(id,Integer.parseInt(_year), Integer.parseInt(_month), 
							Integer.parseInt(_day), minute,seatCount_);
					BtLog.logOutPut(id+"  "+_year+"  "+_month+"  "+_day+"  "+_minute+"  "+seatCount);
					mList.add(data);
				}else {
					StudyData data =  new StudyData(id,Integer.parseInt(_year), Integer.parseInt(_month), 
							Integer.parseInt(_day), Integer.parseInt(_minute),Integer.parseInt(seatCount)); 
					BtLog.logOutPut(id+"  "+_year+"  "+_month+"  "+_day+"  "+_minute+"  "+seatCount);
					mList.add(data);
				}
			}
			c.close();
		}else{
			c.close();
			mList = null;
		}
		return mList;
	}
	
	
	/**
	 * Writes one reading; each AirData field goes into the column of the same meaning as stored
	 * text.
	 */
	public void insertAirData(AirData airData) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(AIR_YEAR, airData.m_year);
		values.put(AIR_MONTH, airData.m_month);
		values.put(AIR_DAY, airData.m_day);
		values.put(AIR_HOUR, airData.m_hour);
		values.put(AIR_MINUTE, airData.m_minute);
		values.put(AIR_PM25,airData.m_pm25);
		values.put(AIR_AIRAQI,airData.m_airAqi);
		values.put(AIR_AIRVOC,airData.m_airVoc);
		values.put(AIR_TEMPERATURE,airData.m_temperature);
		values.put(AIR_HUMIDITY,airData.m_humidity);
		
		db.insert(TABLE_AIR_NAME, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public List<AirData> getAirData() {
		List<AirData> mList = new ArrayList<AirData>();
		// Builds the current year and month with a zero-padded "MM", so a month stored as "3" is
		// not matched by "03".
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		String date = dateformat.format(new Date());
		String[] array = date.split(":");
		 
		String sql = "SELECT * FROM " + TABLE_AIR_NAME + " WHERE "+AIR_YEAR+"='"+array[0]
                   + "' AND  "+AIR_MONTH+"='"+array[1]+"' ;";
       SQLiteDatabase db = this.getWritableDatabase();
       Cursor c = db.rawQuery(sql, null);
       // Unlike the other getters, an empty result is returned as an empty list rather than null.
       if(c.getCount() != 0){
       	while(c.moveToNext()){
       		AirData airData = new AirData();
       		airData.m_year = c.getString(c.getColumnIndex(AIR_YEAR));
       		airData.m_month = c.getString(c.getColumnIndex(AIR_MONTH));
       		airData.m_day = c.getString(c.getColumnIndex(AIR_DAY));
       		airData.m_hour = c.getString(c.getColumnIndex(AIR_HOUR));
       		airData.m_minute = c.getString(c.getColumnIndex(AIR_MINUTE));
       		airData.m_pm25 = c.getString(c.getColumnIndex(AIR_PM25));
       		airData.m_airAqi = c.getString(c.getColumnIndex(AIR_AIRAQI));
       		airData.m_airVoc = c.getString(c.getColumnIndex(AIR_AIRVOC));
       		airData.m_temperature = c.getString(c.getColumnIndex(AIR_TEMPERATURE));
       		airData.m_humidity = c.getString(c.getColumnIndex(AIR_HUMIDITY));
       		mList.add(airData);
       	}
       	
       }
       c.close();
	 
       return mList;
	}
}
