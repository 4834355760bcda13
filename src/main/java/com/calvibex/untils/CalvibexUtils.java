/*
 * Holds the app's settings in memory, loaded from and saved to a private SharedPreferences file.
 * getInstance gives one shared instance, and its constructor runs getDefaultValue, which fills
 * every cached field with the stored value or a fallback for each key. After that, the getters
 * only read fields and do not touch the file. Writes go through the setters, each of which commits
 * one key at once. resetValue rewrites the three profile strings and then reloads every field, so
 * anyone holding the instance sees the reset values straight away.
 */
package com.calvibex.untils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calvibex.light.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide settings store backed by the private preferences file "CalvibexUtils". Each field
 * caches one stored key, and each setter updates the field and then writes that key.
 */
public class CalvibexUtils {
	/**
	 * The one instance that getInstance shares. It is volatile, so a thread that reads it after
	 * another thread sets it sees a fully built object.
	 */
	private static volatile CalvibexUtils m_calvibexUtils = null;
	/**
	 * Key strings under which each value is stored in the preferences file. Changing a key's text
	 * makes values saved under the old key unreachable, so reads fall back to their defaults.
	 */
	private static String AUTO_ON = "autono";
	private static String AUTO_OFF = "autooff";
	private static String ALARM_TOGGLE = "alarm";
	private static String SEAT_TOGGLE = "seat";
	private static String EQ_TOGGLE = "eqtoggle";
	private static String EQ_MODEl = "eqmodel";
	private static String DETAILS_NAME = "name";
	private static String DETAILS_INTRODUCE = "introduce";
	private static String DETAILS_GENDER = "gender";
	private static String AVATAR_PATH = "avatar";
	private static String SENSITIVE = "sensitive";
	private static String DISTANCE = "distance";
	private static String TIMER_TOGGLE = "timertip";
	private static String TIMER_TOGGLE_STEP = "timertipstep";
	private static String ALARM_HOUR = "hour";
	private static String ALARM_MINUTE = "minute";
	private static String ALARM_REPET = "alarmrepet";
	private static String SEAT_RING_ID = "seatring";
	private static String REST_RING_ID = "resettring";
	private static String ALARM_RING_ID = "alarmring";
	private static String SLEEPMODEL = "sleepmodel";
	private static String SLEEPMODEL_TOGGLE = "sleepmodel_toggle";
	private static String START_TIME = "starttime";
	private static String END_TIME = "endtime";
	private static String LAST_STUDY_DATE = "last_studydate";
	private static String ALL_TOGGLE = "alltoggle";
	

	/**
	 * The context of the first getInstance call. Every setter and reload uses it to open the
	 * preferences file again.
	 */
	private Context m_context = null;
	private SharedPreferences m_sharedPreferences = null;

	/**
	 * These initial values never last: the constructor's getDefaultValue overwrites each of them.
	 * For example, the alarm toggle starts here as true but is then read with a fallback of false.
	 */
	private boolean m_autoOn = true;
	private boolean m_autoOff = true;
	private boolean m_alarmToggle = true;
	private boolean m_seatToggle = true;
	private boolean m_eqToggle = true;
	private boolean m_allToggle = true;
	private int m_eqModel = 0;

	private boolean m_timerToggle = true;
	private boolean m_sleepToggle = true;
	private int m_sensitiveValue = 0;
	private int m_distanceValue = 0;
	private int m_timerStep = 0;
	private int m_hour = -1;
	private int m_minute = -1;
	private int m_repet = -1;
	private int m_seatRingId = -1;
	private int m_alarmRingId = -1;
	private int m_restRingId = -1;

	private String m_detailsName;
	private String m_detailsIntroduce;
	private String m_detailsGender;
	private String m_avatarPath;
	private String m_sleepModel;
	private String m_startTime;

	/**
	 * Loads the fields as soon as the object is built. The constructor is public, so an instance
	 * made directly gets its own cached copy and is not the one getInstance shares.
	 */
	public CalvibexUtils(Context context) {
		m_context = context;
		getDefaultValue();
	}

	/**
	 * 进行单例模式化
	 * 
	 * @param context
	 * @return CalvibexUtils
	 */
	public static CalvibexUtils getInstance(Context context) {
		// The lock makes the null check and the construction one step, so two threads calling at
		// the same time cannot each build an instance. The context passed on later calls is
		// ignored once the instance exists.
		synchronized (CalvibexUtils.class) {
			if (m_calvibexUtils == null) {
				m_calvibexUtils = new CalvibexUtils(context);
			}
		}
		// Returns the shared instance, whichever caller's context built it.
		return m_calvibexUtils;
	}

	/**
	 * 获取各项参数默认值
	 */
	private void getDefaultValue() {
		// Every key is read from this one file, and each getter fallback below is what a fresh
		// install sees before any setter has run.
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		m_autoOn = sharedPreferences.getBoolean(AUTO_ON, true);
		m_autoOff = sharedPreferences.getBoolean(AUTO_OFF, true);
		m_alarmToggle = sharedPreferences.getBoolean(ALARM_TOGGLE, false);
		m_seatToggle = sharedPreferences.getBoolean(SEAT_TOGGLE, true);
		m_eqToggle = sharedPreferences.getBoolean(EQ_TOGGLE, true);
		m_eqModel = sharedPreferences.getInt(EQ_MODEl, 0);
		m_detailsName = sharedPreferences.getString(DETAILS_NAME,
				m_context.getString(R.string.default_name));
		m_detailsIntroduce = sharedPreferences.getString(DETAILS_INTRODUCE,
				m_context.getString(R.string.default_introduce));

		// Gender is stored as a string. It falls back to "0" when the key is missing.
		m_detailsGender = sharedPreferences.getString(DETAILS_GENDER, "0");
		// A stored gender of two or more characters, such as "12", is replaced in memory by "0".
		// The file itself is left unchanged.
		if (m_detailsGender.length() > 1) {
			m_detailsGender = "0";
		}
		m_avatarPath = sharedPreferences.getString(AVATAR_PATH, "");
		m_timerToggle = sharedPreferences.getBoolean(TIMER_TOGGLE, true);
		m_sensitiveValue = sharedPreferences.getInt(SENSITIVE, 0);
		m_distanceValue = sharedPreferences.getInt(DISTANCE, 0);
		m_timerStep = sharedPreferences.getInt(TIMER_TOGGLE_STEP, 0);
		m_hour = sharedPreferences.getInt(ALARM_HOUR, -1);
		m_minute = sharedPreferences.getInt(ALARM_MINUTE, -1);
		// The repeat value falls back to 0 here, even though the field started at -1, so a fresh
		// install reports 0.
		m_repet = sharedPreferences.getInt(ALARM_REPET, 0);
		m_seatRingId = sharedPreferences.getInt(SEAT_RING_ID, -1);
		m_restRingId = sharedPreferences.getInt(REST_RING_ID, -1);
		m_alarmRingId = sharedPreferences.getInt(ALARM_RING_ID, -1);
		m_sleepModel = sharedPreferences.getString(SLEEPMODEL, "");
		m_sleepToggle = sharedPreferences.getBoolean(SLEEPMODEL_TOGGLE, true);
		m_allToggle = sharedPreferences.getBoolean(ALL_TOGGLE, true);
		// Builds the fallback start time from the current clock, in the pattern
		// "yyyy:MM:dd:HH:mm". For example, 9:05 in the morning ends in ":09:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		String date = dateFormat.format(new Date());
		// The fallback is not written back to the file. Until setStartTime stores a value, each
		// reload gives a new current time.
		m_startTime = sharedPreferences.getString(START_TIME, date);

	}

	public boolean isAutoOn() {
		return m_autoOn;
	}

	public void setAutoOn(boolean autoOn) {
		m_autoOn = autoOn;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(AUTO_ON, autoOn);
		// commit writes synchronously and returns false on failure, and that result is ignored
		// here. If the write fails, the field already holds the new value while the file keeps the
		// old one until the next successful write.
		editor.commit();
	}

	public boolean isAutoOff() {
		return m_autoOff;
	}

	public void setAutoOff(boolean autoOff) {
		m_autoOff = autoOff;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(AUTO_OFF, autoOff);
		editor.commit();
	}

	public boolean isAlarmToggle() {
		return m_alarmToggle;
	}

	public void setAlarmToggle(boolean alarmToggle) {
		m_alarmToggle = alarmToggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(ALARM_TOGGLE, alarmToggle);
		editor.commit();
	}

	public boolean isSeatToggle() {
		return m_seatToggle;
	}

	public void setSeatToggle(boolean seatToggle) {
		m_seatToggle = seatToggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SEAT_TOGGLE, seatToggle);
		editor.commit();
	}

	public boolean isEqToggle() {
		return m_eqToggle;
	}

	public void setEqToggle(boolean eqToggle) {
		m_eqToggle = eqToggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(EQ_TOGGLE, eqToggle);
		editor.commit();
	}

	public int getEqModel() {
		return m_eqModel;
	}

	public void setEqModel(int eqModel) {
		m_eqModel = eqModel;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(EQ_MODEl, eqModel);
		editor.commit();
	}

	public String getDetailsName() {
		return m_detailsName;
	}

	/**
	 * The stored name replaces the default_name resource string that getDefaultValue uses as its
	 * fallback.
	 */
	public void setDetailsName(String detaileName) {
		m_detailsName = detaileName;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(DETAILS_NAME, detaileName);
		editor.commit();
	}

	public String getDetailsIntroduce() {
		return m_detailsIntroduce;
	}

	public void setDetailsIntroduce(String detaileIntroduce) {
		m_detailsIntroduce = detaileIntroduce;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(DETAILS_INTRODUCE, detaileIntroduce);
		editor.commit();
	}

	public String getDetailsGender() {
		return m_detailsGender;
	}

	/**
	 * Stores the gender string as given. The length check in getDefaultValue is applied only when
	 * values are reloaded, not here.
	 */
	public void setDetailsGender(String detaileGender) {
		m_detailsGender = detaileGender;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(DETAILS_GENDER, detaileGender);
		m_detailsGender = detaileGender;
		editor.commit();
	}

	public String getAvatarPath() {
		return m_avatarPath;
	}

	/**
	 * The avatar path falls back to an empty string in getDefaultValue when nothing has been
	 * stored.
	 */
	public void setAvatarPath(String avatarPath) {
		m_avatarPath = avatarPath;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(AVATAR_PATH, avatarPath);
		editor.commit();
	}

	public boolean isTimerToggle() {
		return m_timerToggle;
	}

	public void setTimerToggle(boolean timerToggle) {
		m_timerToggle = timerToggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(TIMER_TOGGLE, timerToggle);
		editor.commit();
	}

	public int getSensitiveValue() {
		return m_sensitiveValue;
	}

	public void setSensitiveValue(int sensitiveValue) {
		m_sensitiveValue = sensitiveValue;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SENSITIVE, sensitiveValue);
		editor.commit();
	}

	public int getDistanceValue() {
		return m_distanceValue;
	}

	public void setDistanceValue(int distanceValue) {
		m_distanceValue = distanceValue;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(DISTANCE, distanceValue);
		editor.commit();
	}

	public int getTimerStep() {
		return m_timerStep;
	}

	public void setTimerStep(int timerStep) {
		m_timerStep = timerStep;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(TIMER_TOGGLE_STEP, timerStep);
		editor.commit();
	}

	public int getHour() {
		return m_hour;
	}

	/**
	 * Hour and minute are stored separately and both fall back to -1. Callers setting an alarm
	 * time should call both setters.
	 */
	public void setHour(int hour) {
		m_hour = hour;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(ALARM_HOUR, hour);
		editor.commit();
	}

	public int getMinute() {
		return m_minute;
	}

	public void setMinute(int minute) {
		m_minute = minute;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(ALARM_MINUTE, minute);
		editor.commit();
	}

	public int getRepet() {
		return m_repet;
	}

	public void setRepet(int repet) {
		m_repet = repet;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(ALARM_REPET, repet);
		editor.commit();
	}

	public int getSeatRingId() {
		return m_seatRingId;
	}

	public void setSeatRingId(int seatRingId) {
		m_seatRingId = seatRingId;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(SEAT_RING_ID, seatRingId);
		editor.commit();
	}

	public int getAlarmRingId() {
		return m_alarmRingId;
	}

	public void setAlarmRingId(int alarmRingId) {
		m_alarmRingId = alarmRingId;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(ALARM_RING_ID, alarmRingId);
		editor.commit();
	}

	public int getRestRingId() {
		return m_restRingId;
	}

	public void setRestRingId(int restRingId) {
		m_restRingId = restRingId;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(REST_RING_ID, restRingId);
		editor.commit();
	}

	public String getSleepModel() {
		return m_sleepModel;
	}

	public void setSleepModel(String sleepModel) {
		m_sleepModel = sleepModel;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(SLEEPMODEL, sleepModel);
		editor.commit();
	}

	public boolean isSleepToggle() {
		return m_sleepToggle;
	}

	public void setSleepToggle(boolean sleepToggle) {
		m_sleepToggle = sleepToggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(SLEEPMODEL_TOGGLE, sleepToggle);
		editor.commit();
	}

	/**
	 * Returns the cached start time. If it was never set, this is the clock time from the last
	 * load, in the yyyy:MM:dd:HH:mm pattern.
	 */
	public String getStartTime() {
		return m_startTime;
	}

	public void setStartTime(String startTime) {
		m_startTime = startTime;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(START_TIME, startTime);
		editor.commit();
	}

	/**
	 * Has no cached field: it opens the file and reads the key on every call.
	 */
	public String getLastStudyDate() {
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);

		// Returns null when no last study date has been stored yet.
		return sharedPreferences.getString(LAST_STUDY_DATE, null);
	}

	/**
	 * Only the LAST_STUDY_DATE key is written. m_startTime keeps its value, so getStartTime is not
	 * affected by this call.
	 */
	public void setLastStudyDate(String startTime) {
		m_startTime = m_startTime;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(LAST_STUDY_DATE, startTime);
		editor.commit();
	}

	public boolean getAllToggle() {
		return m_allToggle;
	}

	/**
	 * The field is assigned first, and that field is what gets written, so memory and file hold
	 * the same value.
	 */
	public void setAllToggle(boolean toggle) {
		m_allToggle = toggle;
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(ALL_TOGGLE, m_allToggle);
		editor.commit();
	}

	/**
	 * 
	 * 恢复各项参数默认值
	 */
	public void resetValue() {
		// Only name, introduction and gender are rewritten. Toggles, alarm values and ring ids
		// keep their stored values.
		SharedPreferences sharedPreferences = m_context.getSharedPreferences(
				"CalvibexUtils", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(DETAILS_NAME,
				m_context.getString(R.string.default_name));
		editor.putString(DETAILS_INTRODUCE,
				m_context.getString(R.string.default_introduce));
		// Gender is reset from a string resource here, while getDefaultValue falls back to "0"
		// when the key is missing.
		editor.putString(DETAILS_GENDER,
				m_context.getString(R.string.default_gender));
		// The commit has to finish before the reload on the next line, or the reload would still
		// read the old profile values.
		editor.commit();
		// Reloads every field from the file, which puts the cached profile strings back in step
		// with what was just written.
		getDefaultValue();
	}

}
