package net.ixletor.Database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Compare;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Monitor;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Reminder;
import net.ixletor.Entity.Temperature;
import net.ixletor.Entity.TemperatureNotification;

public class DatabaseUtil {
	public static DatabaseHandler dbHandler = null;
	
	// Double single quotes so a value can be placed inside a quoted SQL literal.
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		
		return value.replace("'", "''");
	}
	
	public static int getKidCount() {
		int count = -1;
		
		// Create SQL command.
		String strQuery = String.format("select count(*) from %s", 
										"table_kids");
		
		// Execute SQL command and get the returned row set.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return count;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return count;
		}
		
		count = resultSet.getInt(0);
		resultSet.close();
		return count;
	}
	
	public static int getActiveMonitorCounter() {
		int count = -1;
		// Get current timestamp.
		long today = System.currentTimeMillis();
		String strQuery = String.format("select count(*) from %s where %s <= '%d' AND %s > '%d'",
				"table_automatic_records", 
				"monitor_start_date",
				today,
				"monitor_end_date",
				today);
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);

		if (resultSet == null)
			return count;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return count;
		}
		
		count = resultSet.getInt(0);
		resultSet.close();
		return count;
	}
	
	
	// Get kids list from database
	public static ArrayList<Kid> loadKidsList() {
		
		ArrayList<Kid> kidsList = new ArrayList<Kid>();
		
		/* Prepare SQL command. */
		String strQuery = String.format("select * from %s", 
										"table_kids");
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return kidsList;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return kidsList;
		}
		
		kidsList = new ArrayList<Kid>();
		Kid kidItem;
		
		do 
		{
			kidItem = new Kid();
			
			kidItem.setId(resultSet.getInt(0));
			kidItem.setName(resultSet.getString(1));
			kidItem.setGender(resultSet.getInt(2));
			kidItem.setDob(resultSet.getString(3));
			kidItem.setCertId(resultSet.getString(4));
			kidItem.setPhoto(resultSet.getString(5));
			
			kidsList.add(kidItem);
		} while (resultSet.moveToNext());
		
		resultSet.close();
		
		return kidsList;
	}
	
	// Get Reminder list from database
	public static ArrayList<Reminder> loadReminderList(Kid kid, boolean isShowPreviousReminders) {
		ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
		String strQuery = "";
		if (!isShowPreviousReminders) { // Show future reminders.
			//Get current timestamp.
			long today = System.currentTimeMillis();
			
			strQuery = String.format("select * from %s where %s = %d and %s > %d order by %s asc", 
						"table_reminder", 
						"kid_id",
						kid.getId(),
						"due_date",
						today,
						"due_date");
		} else { // Show previous reminders.
			strQuery = String.format("select * from %s where %s = %d order by %s asc", 
					"table_reminder", 
					"kid_id",
					kid.getId(),
					"due_date");
		}
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return reminderList;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return reminderList;
		}
		
		reminderList = new ArrayList<Reminder>();
		Reminder reminderItem;
		
		int id, status, beforeDay;
		long due_temp, remind_temp;
		String name, desc, course;
		
		do 
		{
			id = resultSet.getInt(0);
			name = resultSet.getString(1);
			desc = resultSet.getString(2);
			due_temp = resultSet.getLong(3);
			remind_temp = resultSet.getLong(4);
			status = resultSet.getInt(5);
			beforeDay = resultSet.getInt(7);
			course = resultSet.getString(8);
			
			reminderItem = new Reminder();
			reminderItem.setId(id);
			reminderItem.setDescription(desc);
			reminderItem.setName(name);
			reminderItem.setDueDate(Utils.getDateAndTimeFromTimeStamp(due_temp));
			reminderItem.setRemindDate(Utils.getDateAndTimeFromTimeStamp(remind_temp));
			reminderItem.setStatus(status);
			reminderItem.setKid(kid);
			reminderItem.setBeforeDay(beforeDay);
			reminderItem.setCourse(course);
			
			reminderList.add(reminderItem);
		} while (resultSet.moveToNext());
		
		resultSet.close();
		
		return reminderList;
	}
	
	// Get photo path by manual record id
	public static String getPhotoPathByManualRecord(int recordId) {
		
		String strQuery = String.format("select distinct(%s) from %s where %s = %d", 
										"photo",
										"table_manual_record_images", 
										"manual_record_id",
										recordId);
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		String photo = "";
		
		if (resultSet == null)
			return photo;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return photo;
		}
		
		photo = resultSet.getString(0);
		resultSet.close();
		
		return photo;
	}
	
	// Get Record list from database
	public static ArrayList<Record> loadRecordList(Kid kid, String searchKey) {
		ArrayList<Record> recordList = new ArrayList<Record>();
		
		// Load AutoRecord
		String strQuery = String.format("select * from %s where %s = %d order by %s asc", 
										"table_automatic_records", 
										"kid_id",
										kid.getId(),
										"create_date");
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet != null && resultSet.moveToNext()) {
			Record record;
			
			int id;
			long start_date, end_date, due_temp;
			String sensor, desc;
			
			do 
			{
				id = resultSet.getInt(0);
				sensor = resultSet.getString(1);
				start_date = resultSet.getLong(2);
				end_date = resultSet.getLong(3);
				desc = resultSet.getString(4);
				due_temp = resultSet.getLong(5);
				long last_date = resultSet.getLong(7);
				
				record = new Record();
				record.setRecord_type(0);
				record.setId(id);
				record.setDescription(desc);
				record.setSensor(sensor);
				record.setStartDate(Utils.getDateAndTimeFromTimeStamp(start_date));
				record.setEndDate(Utils.getDateAndTimeFromTimeStamp(end_date));
				record.setDay(due_temp);
				record.setKid(kid);
				record.setLastDate(last_date);
				
				record.setHigh_temperature(getHighestTemperature(id, start_date, end_date));
				record.setLow_temperature(getLowestTemperature(id, start_date, end_date));
				
				recordList.add(record);
			} while (resultSet.moveToNext());
		}
		if (resultSet != null)
			resultSet.close();
		
		// Load ManualRecord object.
		strQuery = String.format("select * from %s where %s = %d order by %s asc", 
				"table_manual_records", 
				"kid_id",
				kid.getId(),
				"create_date");
		
		resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet != null && resultSet.moveToFirst()) {
			Record record;
			int id;
			double weight, height, head_circum, temperature;;
			long create_date;
			String desc;
			
			do 
			{
				id = resultSet.getInt(0);
				weight = resultSet.getDouble(1);
				height = resultSet.getDouble(2);
				head_circum = resultSet.getDouble(3);
				temperature = resultSet.getDouble(4);
				
				desc = resultSet.getString(6);
				create_date = resultSet.getLong(7);
				
				record = new Record();
				record.setRecord_type(1);
				record.setId(id);
				record.setDescription(desc);
				record.setWeight(weight);
				record.setHeight(height);
				record.setCircum(head_circum);
				record.setTemperature(temperature);
				record.setDay(create_date);
				record.setKid(kid);
				record.setPhoto(getPhotoPathByManualRecord(id));
				
				recordList.add(record);
			} while (resultSet.moveToNext());
		}
		resultSet.close();
		
		// Search for records. 
		if (!searchKey.trim().equals("")) {
			// Check the record contains search set.
			for (int i = 0; i < recordList.size(); ) {
				String desc = recordList.get(i).getDescription();
				if (!desc.contains(searchKey)) {
					recordList.remove(i);
				} else 
					++i;
			}
		}
		
		Collections.sort(recordList, new Compare());
		
		return recordList;
	}
	
	public static ArrayList<Temperature> loadTemperatureList(Record record, boolean order) {
		ArrayList<Temperature> temperatureList = new ArrayList<Temperature>();
		String strQuery;
		
		// Prepare SQL command.
		if (order) { // Descending order
			strQuery = String.format("select * from %s where (%s <= %d and %s >= %d) and %s = %d order by %s desc", 
    				"table_temperature",
    				"received_date",
    				Utils.getTimeStampFromDateStr(record.getEndDate()),
    				"received_date",
    				Utils.getTimeStampFromDateStr(record.getStartDate()),
    				"automatic_record_id",
    				record.getId(),
    				"received_date");
		} else { // Ascending order
			strQuery = String.format("select * from %s where (%s <= %d and %s >= %d) and %s = %d order by %s asc", 
    				"table_temperature",
    				"received_date",
    				Utils.getTimeStampFromDateStr(record.getEndDate()),
    				"received_date",
    				Utils.getTimeStampFromDateStr(record.getStartDate()),
    				"automatic_record_id",
    				record.getId(),
    				"received_date");			
		}
		
		// Execute SQL command and get the dataset which returned from SQL command.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return temperatureList;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return temperatureList;
		}
		
		Temperature item;
		
		// Generate temperature list object from the resultset.
		do {
			int id, record_id;
			long recv_date;
			float value;
			String sensor_id;
			
			id = resultSet.getInt(0);
			record_id = resultSet.getInt(1);
			recv_date = resultSet.getLong(2);
			value = resultSet.getFloat(3);
			sensor_id = resultSet.getString(4);
			
			// Generate a item of temperature list from the given resultset.
			item = new Temperature();
			item.setId(id);
			item.setRecord_id(record_id);
			item.setRecvDate(recv_date);
			item.setValue(value);
			item.setSensorId(sensor_id);
			
			// Add an item object to the temperature list.
			temperatureList.add(item);
		} while (resultSet.moveToNext());
		
		resultSet.close();
		
		return temperatureList;
	}
	
	// Load auto record list of the given kid.
	public static ArrayList<Record> loadAutoRecordList(Kid kid, String searchKey) {
		ArrayList<Record> recordList = new ArrayList<Record>();
		
		// Prepare SQL command
		String strQuery = String.format("select * from %s where %s = %d order by %s asc", 
				"table_automatic_records", 
				"kid_id",
				kid.getId(),
				"create_date");
		
		// Execute SQL command.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return recordList;
		
		if (!resultSet.moveToFirst()) { // If dataset is empty.
			resultSet.close();
			
			return recordList;
		}

		// Generate record list instance according to the resultSet.
		recordList = new ArrayList<Record>();
		Record record;
		
		do 
		{
			int id;
			long start_date, end_date, due_temp, last_date;
			String sensor, desc;
			
			// Fetch columns from dataset
			id = resultSet.getInt(0);
			sensor = resultSet.getString(1);
			start_date = resultSet.getLong(2);
			end_date = resultSet.getLong(3);
			desc = resultSet.getString(4);
			due_temp = resultSet.getLong(5);
			last_date = resultSet.getLong(7);
			
			// Generate a item of record list with the fetched columns.
			record = new Record();
			record.setId(id);
			record.setDescription(desc);
			record.setSensor(sensor);
			record.setStartDate(Utils.getDateAndTimeFromTimeStamp(start_date));
			record.setEndDate(Utils.getDateAndTimeFromTimeStamp(end_date));
			record.setDay(due_temp);
			record.setKid(kid);
			record.setLastDate(last_date);
			
			// Add a item object to the record list.
			recordList.add(record);
		} while (resultSet.moveToNext());
		
		// Destroy resultSet.
		resultSet.close();
		
		return recordList;
	}
	
	// Get basic data for alarm from reminder.
	public static ArrayList<Reminder> getAlarmList () {
		ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
		//Get current timestamp.
		long today = System.currentTimeMillis();
		// Generate SQL command for loading records from reminder.
		String strQuery = String.format("select * from %s where  %s > %d order by %s asc", 
				"table_reminder", 
				"remind_date",
				today,
				"remind_date");
		
		// Execute query and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return reminderList;
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return reminderList;
		}
		reminderList = new ArrayList<Reminder>();
		Reminder reminderItem;
		
		// Generate reminder list from resultset.
		do 
		{
			int id, status, kidId, beforeDay;
			long due_temp, remind_temp;
			String name, desc, course;
			
			// Fetch columns from dataset.
			id = resultSet.getInt(0);
			name = resultSet.getString(1);
			desc = resultSet.getString(2);
			due_temp = resultSet.getLong(3);
			remind_temp = resultSet.getLong(4);
			status = resultSet.getInt(5);
			kidId = resultSet.getInt(6);
			
			// Get kid information.
			Kid kid = getKidInfoByKidId(kidId);
			
			beforeDay = resultSet.getInt(7);
			course = resultSet.getString(8);
			
			// Generate a item of reminder list.
			reminderItem = new Reminder();
			reminderItem.setId(id);
			reminderItem.setDescription(desc);
			reminderItem.setName(name);
			reminderItem.setDueDate(Utils.getDateAndTimeFromTimeStamp(due_temp));
			reminderItem.setRemindDate(Utils.getDateAndTimeFromTimeStamp(remind_temp));
			reminderItem.setStatus(status);
			reminderItem.setBeforeDay(beforeDay);
			reminderItem.setCourse(course);
			reminderItem.setKid(kid);
			
			// Add a item to the reminder list.
			reminderList.add(reminderItem);
		} while (resultSet.moveToNext());
		
		resultSet.close();
		
		return reminderList;
	}
	
	// Insert new record to kids table.
	public static int insertKid(Kid kid) {
		int kidId = 0; // Record Id generated by database.
		
		if (kid != null) {
			String strQuery = String.format("insert into %s (%s, %s, %s, %s, %s) values " +
					"('%s', '%d', '%s', '%s', '%s')", 
					"table_kids",
					"fullname",
					"gender",
					"dob",
					"birth_cer_id",
					"photo",
					escapeSql(kid.getName()),
					kid.getGender(),
					escapeSql(kid.getDob()),
					escapeSql(kid.getCertId()),
					escapeSql(kid.getPhoto()));
			
			// Execute sql command.
			int ret = dbHandler.executeSQL(strQuery);
			if (ret != 0) {
				return -1;
			}
			
			// Get generated record id.
			strQuery = "select last_insert_rowid()";
			
			Cursor resultSet = dbHandler.executeRawSQL(strQuery);
			
			if (resultSet == null) {
				return -1;
			}
			
			if (!resultSet.moveToFirst()) {
				resultSet.close();
				
				return -1;
			}
			
			kidId = resultSet.getInt(0);
			resultSet.close();			
		}
		
		return kidId;
	}
	
	/**
	 * update kid record.
	 * @param kid
	 * @return
	 */
	public static int updateKid(Kid kid) {
		if (kid != null) {
			// Generate SQL Command to update kid record to database.
			String strQuery = String.format("update %s set %s = '%s', %s = %d, %s = '%s', %s = '%s', %s = '%s' where %s = %d", 
									"table_kids",
									"fullname",
									escapeSql(kid.getName()),
									"gender",
									kid.getGender(),
									"dob",
									escapeSql(kid.getDob()),
									"birth_cer_id",
									escapeSql(kid.getCertId()),
									"photo",
									escapeSql(kid.getPhoto()),
									"id",
									kid.getId());
			
			//Generate execute sql command to update record in database.
			int ret = dbHandler.executeSQL(strQuery);
			if (ret != 0) {
				return -1;
			}
		}
		return 0;
	}
	
	// Return true if system settings data isn't saved in database.
	public static boolean isEmptySystemSetting()
	{
		// Generate SQL command for executing.
		String strQuery = String.format("select count(*) from %s", 
										"table_system_setting");
		
		// Execute given SQL command.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return false;

		// Check the dataset is empty or not.
		if (!resultSet.moveToFirst()) {
			resultSet.close(); // If resultSet is empty, destroy it.
			
			return false;
		}

		// Fetch data from resultset.
		int count = resultSet.getInt(0);
		
		// Destroy resultset
		resultSet.close();
		
		return count == 0;
	}
	
	// update user setting data into database
	public static int updateUserSetting()
	{
		// generate SQL command to delete user setting values from database.
		String strQuery = String.format("delete from %s",
				"table_user_setting");
		
		// execute SQL command.
		dbHandler.executeSQL(strQuery);

		// generate SQL command to save user setting values to database.
		strQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s) values ('%s', '%s', '%s', %d, %d, '%s', '%s')",
				"table_user_setting",
				"user_id",
				"user_pwd",
				"nick_name",
				"gender",
				"dob",
				"photo",
				"mobile_number",
				escapeSql(Constants.USER_ID),
				escapeSql(Constants.USER_PASSWORD),
				escapeSql(Constants.USER_FIRST_NAME),
				Constants.USER_GENDER,
				Utils.getTimeStampFromFixDateStr(Constants.USER_DOB_DATE),
				escapeSql(Constants.USER_PHOTO_PATH),
				escapeSql(Constants.USER_MOBILE_NUMBER));
		
		// execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0) {
			return -1;
		}
		
		return 0;
	}
	
	// Update system setting values into database.
	public static int updateSystemSetting()
	{
		// generate SQL command to delete system setting values from database.
		String strQuery = String.format("delete from %s",
										"table_system_setting");
		
		// execute SQL command.
		dbHandler.executeSQL(strQuery);

		// generate SQL command to save system setting values to database.
		strQuery = String.format(Locale.US, "insert into %s (%s, %s, %s, %s, %s, %s) values (%d, %d, %d, %f, %d, '%s')",
				"table_system_setting",
				"sensor_duration",
				"reminder_duration",
				"templature_unit",
				"templature_threshold",
				"sign_in",
				"notification_time",
				Constants.SYSTEM_SENSOR_REFRESH_DUR,
				Constants.SYSTEM_DEFAULT_REMINDER_DUR,
				Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT,
				Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD,
				(Constants.SYSTEM_ALLOW_AUTO_SIGN_IN ? 1 : 0),
				escapeSql(Constants.SYSTEM_NOTIFICATION_TIME));
		
		// execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0) {
			return -1;
		}
		
		return 0;
	}
	
	// Set user setting values from database.
	public static int setUserSetting()
	{
		/* Generate SQL command to get user setting values from database .*/
		/* Get first row data from database. */
		String strQuery = String.format("select %s, %s, %s, %s, %s, %s, %s from %s  limit 1",
										"user_id",
										"user_pwd",
										"nick_name",
										"gender",
										"dob",
										"photo",
										"mobile_number",
										"table_user_setting");
		
		// Execute SQL command for getting user setting values from database.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);

		// Check if resultset empty.
		if (resultSet == null)
			return -1;
		
		if (!resultSet.moveToFirst()) { // If resultset empty.
			resultSet.close(); // Destroy resultset. 
			
			return -1;
		}
		
		// Fetch user setting values from resultset.
		Constants.USER_ID = resultSet.getString(0);
		Constants.USER_PASSWORD = resultSet.getString(1);
		Constants.USER_FIRST_NAME = resultSet.getString(2);
		Constants.USER_GENDER = resultSet.getInt(3);
		Constants.USER_DOB_DATE = Utils.getDateFromTimeStamp(resultSet.getLong(4));
		Constants.USER_PHOTO_PATH = resultSet.getString(5);
		Constants.USER_MOBILE_NUMBER = resultSet.getString(6);
		
		// Destroy resultset.
		resultSet.close();
		return 0;
	}
	
	// Get system setting values from database to default value.
	public static int setSystemSetting()
	{
		/* Generate SQL command to get system setting values from database .*/
		/* Get first row data from database. */
		String strQuery = String.format("select %s, %s, %s, %s, %s, %s from %s  limit 1",
										"sensor_duration",
										"reminder_duration",
										"templature_unit",
										"templature_threshold",
										"sign_in",
										"notification_time",
										"table_system_setting");
		
		// Execute SQL command for getting system setting values from database.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);

		// Check if resultset empty.
		if (resultSet == null) {
			return -1;
		}
		
		if (!resultSet.moveToFirst()) {
			// If resultset empty, destroy resultset. 
			resultSet.close();
			
			return -1;
		}
		
		int sign;
		
		// Fetch system setting values from resultset.
		Constants.SYSTEM_SENSOR_REFRESH_DUR = resultSet.getInt(0);
		Constants.SYSTEM_DEFAULT_REMINDER_DUR = resultSet.getInt(1);
		Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT = resultSet.getInt(2);
		Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD = resultSet.getFloat(3);
		sign = resultSet.getInt(4);
		
		// Set allow auto sign mode.
		Constants.SYSTEM_ALLOW_AUTO_SIGN_IN = (sign == 1) ? true : false;
		
		Constants.SYSTEM_NOTIFICATION_TIME = resultSet.getString(5);
		
		resultSet.close();
		return 0;
	}
	
	// Set auto sign mode
	public static int setAutoSign(int sign) {

		// Generate SQL command to update auto sign mode values from database .
		String strQuery = String.format("update %s set %s = %d", 
										"table_system_setting",
										"sign_in",
										sign);
		
		// Execute SQL command
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0) {
			return -1;
		}
		
		return 0;
	}
	
	// Add a new reminder into table_reminder table with given parameters.
	public static int insertReminder(Reminder reminder)
	{
		int id = 0;
		if (reminder != null) {
			// Convert dates to timestamps.
			long remind_date_temp = Utils.getTimeStampFromDateStr(reminder.getRemindDate());
			long due_date_temp = Utils.getTimeStampFromDateStr(reminder.getDueDate());
			
			// Create SQL command.
			String strQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s) values " +
										"('%s', '%s', %d, %d, %d, %d, %d, '%s')", 
										"table_reminder",
										"name",
										"description",
										"due_date",
										"remind_date",
										"status",
										"kid_id",
										"before_day",
										"course",
										escapeSql(reminder.getName()),
										escapeSql(reminder.getDescription()),
										due_date_temp,
										remind_date_temp,
										reminder.getStatus(),
										reminder.getKid().getId(),
										reminder.getBeforeDay(),
										escapeSql(reminder.getCourse()));
			
			// Execute SQL command.
			int ret = dbHandler.executeSQL(strQuery);
			if (ret != 0) {
				return -1;
			}
			
			// get last insert id.
			strQuery = "select last_insert_rowid()";
			
			Cursor resultSet = dbHandler.executeRawSQL(strQuery);
			
			if (resultSet == null) {
				return -1;
			}
			
			if (!resultSet.moveToFirst()) {
				resultSet.close();
				
				return -1;
			}
			
			id = resultSet.getInt(0);
			resultSet.close();
		}
		
		return id;
	}
	
	/**
	 * update reminder record to database
	 */
	public static boolean updateReminder(int id, String name, String dueDate, String remDate, int nBeforeDay)
	{
		long remind_date_temp = Utils.getTimeStampFromDateStr(remDate);
		long due_date_temp = Utils.getTimeStampFromDateStr(dueDate);
		
		// create SQL command.
		String strQuery = String.format("update %s set %s = '%s', %s = %d, %s = %d, %s = %d where %s = %d ", 
									"table_reminder",
									"name",
									escapeSql(name),
									"due_date",
									due_date_temp,
									"remind_date",
									remind_date_temp,
									"before_day",
									nBeforeDay,
									"id",
									id);
		// Execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0)
			return false;
		
		return true;
	}
	
	// Delete a reminder.
	public static boolean deleteReminder(Reminder reminder)
	{
		String strQuery = String.format("delete from %s where %s = %d ", 
										"table_reminder",
										"id",
										reminder.getId());

		int ret = dbHandler.executeSQL(strQuery);
		if (ret == 0)
			return true;
		
		return false;
	}
	
	// Delete a kid from database
	public static boolean deleteKid(Kid kid) {
		
		String strQuery = String.format("delete from %s where %s = %d ", 
										"table_kids",
										"id",
										kid.getId());

		int ret = dbHandler.executeSQL(strQuery);
		if (ret == 0)
			return true;
		
		return false;
	}

	/**
	 * delete records
	 */
	public static boolean deleteRecord(Record record)
	{
		String strQuery;
		boolean ret = false;
		if (record.getRecord_type() == 0) {
			strQuery = String.format("delete from %s where %s = %d ", 
					"table_automatic_records",
					"id",
					record.getId());
		} else {
			strQuery = String.format("delete from %s where %s = %d ", 
					"table_manual_records",
					"id",
					record.getId());
		}
		
		int rt = dbHandler.executeSQL(strQuery);
		
		if (rt == 0) ret = true;
		
		return ret;
	}
	
	// Get Reminder object from database which is just latest from current time.
	public static Reminder getNextReminderSinceNow(int kidId) {
		Reminder item = null;
		long timeStamp =  System.currentTimeMillis();

		// Create SQL command to get one reminder which nearest from now and after that.
		String strQuery = String.format("select * from %s where %s = %d and %s > %d order by %s limit 1", 
										"table_reminder",
										"kid_id",
										kidId,
										"remind_date",
										timeStamp,
										"remind_date");
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return item;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return item;
		}

		// Fill in the reminder object with resultset which fetched from database.
		item = new Reminder();
		item.setId(resultSet.getInt(0));
		item.setName(resultSet.getString(1));
		item.setDueDate(Utils.getDateAndTimeFromTimeStamp(resultSet.getLong(3)));
		item.setRemindDate(Utils.getDateAndTimeFromTimeStamp(resultSet.getLong(4)));
		item.setStatus(resultSet.getInt(5));
		item.setBeforeDay(resultSet.getInt(7));
		item.setCourse(resultSet.getString(8));
		
		// Destroy the resultset.
		resultSet.close();

		return item;
	}

	// The below function is responsible for getting temperatures which now in monitoring.
	public static ArrayList<Monitor> getActiveAutoRecordList() {
		ArrayList<Monitor> monitorList = new ArrayList<Monitor>();
		ArrayList<Record> recordList = new ArrayList<Record>();
		
		// Get current timestamp.
		long today = System.currentTimeMillis();

		// Prepare SQL command to get active temperature.
		String strQuery = String.format("select * from %s where %s <= %d and %s > %d", 
										"table_automatic_records",
										"monitor_start_date",
										today,
										"monitor_end_date",
										today);
		// Execute and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		// Check the resultset empty/not.
		if (resultSet != null && resultSet.moveToFirst()) {
			Record record = null;
			
			// Generate Record object from resultset.
			int id;
			long start_date, end_date, due_temp;
			String sensor, desc;
			int kidId;
			
			do 
			{
				// fetch columns from resultset.
				id = resultSet.getInt(0);
				sensor = resultSet.getString(1);
				start_date = resultSet.getLong(2);
				end_date = resultSet.getLong(3);
				desc = resultSet.getString(4);
				due_temp = resultSet.getLong(5);
				kidId = resultSet.getInt(6);
				
				record = new Record();
				// Set column fetched to Record object.
				record.setRecord_type(0);
				record.setId(id);
				record.setDescription(desc);
				record.setSensor(sensor);
				record.setStartDate(Utils.getDateAndTimeFromTimeStamp(start_date));
				record.setEndDate(Utils.getDateAndTimeFromTimeStamp(end_date));
				record.setDay(due_temp);
				record.setKidId(kidId);
				
				record.setKid(getKidInfoByKidId(kidId));
				
				// Add Record object to record list.
				recordList.add(record);
			} while (resultSet.moveToNext());
		}
		
		// Destroy resultset object.
		if (resultSet != null)
			resultSet.close();

		for (int i=0; i < recordList.size(); ++i) {
			// Get Record object from record list.
			Record record = recordList.get(i);
			
			// Get last temperature of active Record object.
			Monitor monitor = new Monitor();
			
			monitor.setRecord(record);
			monitor.setTemperature(getLastTemperature(record.getId(), record.getStartDate(), record.getEndDate()));
			monitor.setKid(getKidInfoByKidId(record.getKidId()));
			
			monitorList.add(monitor);
		}
		
		return monitorList;
	}

	public static ArrayList<Record> getActiveSensorList() {
		ArrayList<Record> recordList = new ArrayList<Record>();
		
		// Get current timestamp.
		long today = System.currentTimeMillis();

		// Prepare SQL command to get active temperature.
		String strQuery = String.format("select * from %s where %s > %d", 
										"table_automatic_records",
										"monitor_end_date",
										today);
		// Execute and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		// Check the resultset empty/not.
		if (resultSet != null && resultSet.moveToFirst()) {
			Record record = null;
			
			// Generate Record object from resultset.
			int id;
			long start_date, end_date, due_temp, last_date;
			String sensor, desc;
			int kidId;
			
			do 
			{
				// fetch columns from resultset.
				id = resultSet.getInt(0);
				sensor = resultSet.getString(1);
				start_date = resultSet.getLong(2);
				end_date = resultSet.getLong(3);
				desc = resultSet.getString(4);
				due_temp = resultSet.getLong(5);
				kidId = resultSet.getInt(6);
				last_date = resultSet.getLong(7);
				
				record = new Record();
				// Set column fetched to Record object.
				record.setRecord_type(0);
				record.setId(id);
				record.setDescription(desc);
				record.setSensor(sensor);
				record.setStartDate(Utils.getDateAndTimeFromTimeStamp(start_date));
				record.setEndDate(Utils.getDateAndTimeFromTimeStamp(end_date));
				record.setDay(due_temp);
				record.setKidId(kidId);
				record.setLastDate(last_date);
				
				// Add Record object to record list.
				recordList.add(record);
			} while (resultSet.moveToNext());
		}
		
		// Destroy resultset object.
		if (resultSet != null)
			resultSet.close();

		return recordList;
	}
	
	// Get last temperature of record range.
	public static Temperature getLastTemperature(int recordId, String startDate, String endDate) {
		Temperature temperature = new Temperature();

		// Convert dates to timestamps.
		long start_timestamp = Utils.getTimeStampFromDateStr(startDate);
		long end_timestamp = Utils.getTimeStampFromDateStr(endDate);
		
		// Generate SQL command to get last temperature of record range.
		String strQuery = String.format("select * from %s where %s < %d AND %s >= %d and %s = %d order by %s desc limit 1", 
										"table_temperature",
										"received_date",
										end_timestamp,
										"received_date",
										start_timestamp,
										"automatic_record_id",
										recordId,
										"received_date");
		
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return temperature;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return temperature;
		}

		// Fill in a temperature object.
		temperature.setId(resultSet.getInt(0));
		temperature.setRecord_id(resultSet.getInt(1));
		temperature.setRecvDate(resultSet.getLong(2));
		temperature.setValue(resultSet.getFloat(3));
		temperature.setSensorId(resultSet.getString(4));
		
		resultSet.close();

		return temperature;
	}
	
	// Get max temperature by record ID of AutoRecord.
	public static float getMaxTemperature(int recordId, long timeStamp) {
		float fTemperature = 0.0f;

		// Prepare SQL command.
		String strQuery = String.format("select max(%s) from %s where %s > %d and %s = %d", 
				"value",
				"table_temperature",
				"received_date",
				timeStamp,
				"automatic_record_id",
				recordId);
		
		// Execute SQL command against database and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);

		// Return 0 if resultset is empty.
		if (resultSet == null)
			return fTemperature;
		
		// Check the resultset is empty or not.
		if (!resultSet.moveToFirst()) {
			resultSet.close(); // Destroy resultset.
			
			return fTemperature;
		}
		
		// Get max temperature against the record.
		fTemperature = resultSet.getFloat(0);
		resultSet.close(); // Destroy resultset.

		return fTemperature;
	}
	
	// Check if same received date exists for the record in database.
	public static boolean isAvailableInsertTemperature(long recvDate, String sensorId, int recordId) {
		// Create SQL command.
		String strQuery = String.format("select count(*) from %s where %s = %d and %s = %d", 
										"table_temperature",
										"received_date",
										recvDate,
										"automatic_record_id",
										recordId);
		
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return false;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return true;
		}
		
		int count = resultSet.getInt(0);
		
		resultSet.close();

		if (count == 0)
			return true;
		
		return false;
	}

	// Insert new temperature into table.
	public static int insertTemperature(long recvDate, double value, String sensorId, int recordId) {

		// Prepare SQL command for insert new temperature item to table.
		String strQuery = String.format(Locale.US, "insert into %s (%s, %s, %s, %s) values (%d, %f, '%s', %d)", 
										"table_temperature",
										"received_date",
										"value",
										"sensor_id",
										"automatic_record_id",
										recvDate,
										value,
										escapeSql(sensorId),
										recordId);
		
		// Execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0) {
			return -1;
		}
		
		return 0;
	}
	
	// Update last sync date of AutoRecord item.
	public static int updateLastSyncDate(long lastDate, int recordId) {
		
		// Prepare SQL command to update last_sync_date of one AutoRecord object.
		String strQuery = String.format("update %s set %s = %d where %s = %d", 
										"table_automatic_records",
										"last_sync_date",
										lastDate,
										"id",
										recordId);
		
		// Execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		
		if (ret != 0) {
			return -1;
		}
		
		return 0;
	}
	

	// Get max temperature of record range.
	public static double getHighestTemperature(int recordId, long start, long end) {

		double temperature = 0.0;
		
		// Generate SQL command to get max temperature of record range.
		String strQuery = String.format("select max(%s) from %s where %s < %d AND %s >= %d and %s = %d", 
				"value",
				"table_temperature",
				"received_date",
				end,
				"received_date",
				start,
				"automatic_record_id",
				recordId);
		
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return temperature;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			return temperature;
		}

		// Fetch the max temperature value.
		temperature = resultSet.getDouble(0);
		resultSet.close();
		
		return temperature;
	}
	
	// Get maximum temperature value and it`s timestamp in 8 hours.
	public static Temperature getHighestTemperature8Hours(String sensorId, int recordId) {
		Temperature t = new Temperature();
		long timestamp = System.currentTimeMillis();

		// Subtract 8 hours.
		timestamp -= (8 * 3600 * 1000);
		
		// Create SQL command.
		String strQuery = String.format("select * from %s where %s > %d and %s = %d order by %s desc, %s desc limit 1", 
										"table_temperature",
										"received_date",
										timestamp,
										"automatic_record_id",
										recordId,
										"value",
										"received_date");
		
		// Execute SQL Command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return t;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return t;
		}
		
		int id, record_id;
		long recv_date;
		float value;
		String sensor;
		
		// Fetch columns from resultset.
		id = resultSet.getInt(0);
		record_id = resultSet.getInt(1);
		recv_date = resultSet.getLong(2);
		value = resultSet.getFloat(3);
		sensor = resultSet.getString(4);

		t.setId(id);
		t.setRecord_id(record_id);
		t.setRecvDate(recv_date);
		t.setValue(value);
		t.setSensorId(sensor);
		
		resultSet.close();
		
		return t;
	}
	
	// Get min temperature of record range.
	public static double getLowestTemperature(int recordId, long start, long end) {

		double temperature = 0.0;
		
		// Generate SQL command to get min temperature of record range.
		String strQuery = String.format("select min(%s) from %s where %s < %d AND %s >= %d and %s = %d", 
				"value",
				"table_temperature",
				"received_date",
				end,
				"received_date",
				start,
				"automatic_record_id",
				recordId);
		
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return temperature;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			return temperature;
		}

		// Fetch the min temperature value.
		temperature = resultSet.getDouble(0);
		resultSet.close();
		
		return temperature;
	}

	// Get kid information by kid id.
	public static Kid getKidInfoByKidId(int kidId) {
		Kid kid = new Kid();
		
		// Generate SQL command.
		String strQuery = String.format("select * from %s where %s = %d", 
										"table_kids",
										"id",
										kidId);
		
		// Execute statement and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return kid;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return kid;
		}

		// Generate kid object.
		kid.setId(resultSet.getInt(0));
		kid.setName(resultSet.getString(1));
		kid.setGender(resultSet.getInt(2));
		kid.setDob(resultSet.getString(3));
		kid.setCertId(resultSet.getString(4));
		kid.setPhoto(resultSet.getString(5));

		resultSet.close();
		
		return kid;
	}
	
	// Get last monitoring record and temperature of the kid.
	public static String getLastRecordTemper(int kidId) {
		String strRecordTemper = "";
		
		// Get last monitor record.
		long today = System.currentTimeMillis();
		String strQuery = String.format("select %s, %s, %s, %s from %s where %s = %d and %s <= %d AND %s > %d order by %s desc limit 1", 
										"create_date",
										"id",
										"monitor_start_date",
										"monitor_end_date",
										"table_automatic_records",
										"kid_id",
										kidId,
										"monitor_start_date",
										today,
										"monitor_end_date",
										today,
										"create_date");

		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return strRecordTemper;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return strRecordTemper;
		}
		
		// Get record and temperature of last record.
		long create_date;
		int id;
		long start_date, end_date;
		String strDate = "";
		
		create_date = resultSet.getLong(0);
		id = resultSet.getInt(1);
		start_date = resultSet.getLong(2);
		end_date = resultSet.getLong(3);
		
		resultSet.close();

		// Get temperature of last monitor period of record.
		strQuery = String.format("select %s, %s from %s where %s < %d AND %s >= %d AND %s = %d order by %s desc limit 1",
								"value",
								"received_date",
								"table_temperature",
								"received_date",
								end_date,
								"received_date",
								start_date,
								"automatic_record_id",
								id,
								"received_date");

		resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return strRecordTemper;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return strRecordTemper;
		}
		
		double temperature = resultSet.getDouble(0);
		long dbTm = resultSet.getLong(1);
		
		resultSet.close();
		
		Date date1 = new Date(today);
		Date date2 = new Date(dbTm);

		if (date1.getYear() == date2.getYear()) {
			if (date1.getMonth() == date2.getMonth()) {
				if (date1.getDate() == date2.getDate()) {
					strDate = "Today ";
				}
			}
		}
		
		if (temperature < Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) {
			if (temperature > 0) {
				strRecordTemper = String.format("<html><body style=\"font-family: Arial; font-weight: normal; font-style: normal; text-decoration: none; font-size: 10pt;\">" +
						"<p>Last temperature %.1f%s %s<br/>%s</p></body></html>",
						Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT),
						(Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0) ? "\u02daC" : "\u02daF",
						strDate,
						Utils.getDateAndTimeFromTimeStamp(dbTm));
			} else {
				strRecordTemper = String.format("<html><body style=\"font-family: Arial; font-weight: normal; " +
						"font-style: normal; text-decoration: none; font-size: 10pt;\">" +
						"<p>Last temperature <font color=\"#0282A3\">Lo</font><br/> %s %s</p></body></html>",
						strDate,
						Utils.getDateAndTimeFromTimeStamp(dbTm));
			}
		}
		else {
			if (temperature < Constants.TEMPER_MAX_VALUE) {
				strRecordTemper = String.format("<html><body style=\"font-family: Arial; font-weight: normal; " +
						"font-style: normal; text-decoration: none; font-size: 10pt;\">" +
						"<p>Last temperature <font color='red'>%.1f%s</font> %s<br/>%s</p></body></html>",
						Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT),
						(Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0) ? "\u02daC" : "\u02daF",
						strDate,
						Utils.getDateAndTimeFromTimeStamp(dbTm));
			}
			else {
				strRecordTemper = String.format("<html><body style=\"font-family: Arial; font-weight: normal; " +
						"font-style: normal; text-decoration: none; font-size: 10pt;\">" +
						"<p>Last temperature <font color='red'>Hi</font><br/> %s %s</p></body></html>",
						strDate,
						Utils.getDateAndTimeFromTimeStamp(dbTm));
			}
		}
		
		return strRecordTemper;
	}
	
	// Add a new manual record.
	public static int insertManualRecord(Record record) {
		int id = 0; // Record id.
		if (record != null) {
			record.setDay(System.currentTimeMillis());
			
			String strQuery = String.format(Locale.US, "insert into %s (%s, %s, %s, %s, %s, %s, %s, %s) values " +
					"(%f, %f, %f, %f, '%s', '%s', %d, %d)", 
					"table_manual_records",
					"weight",
					"height",
					"head_circumference",
					"temperature",
					"assessment",
					"free_text",
					"create_date",
					"kid_id",
					record.getWeight(),
					record.getHeight(),
					record.getCircum(),
					record.getTemperature(),
					"",
					escapeSql(record.getDescription()),
					record.getDay(),
					record.getKid().getId());
			
			int ret = dbHandler.executeSQL(strQuery);
			if (ret != 0) {
				return -1;
			}
			
			strQuery = "select last_insert_rowid()";
			
			Cursor resultSet = dbHandler.executeRawSQL(strQuery);
			
			if (resultSet == null) {
				return -1;
			}
			
			if (!resultSet.moveToFirst()) {
				resultSet.close();
				
				return -1;
			}
			
			id = resultSet.getInt(0);
			
			resultSet.close();
		}
		
		return id;
	}
	
	// Update manual record item and return true or false.
	public static boolean updateManualRecord(Record record) {
		boolean ret = false;
		
		String strQuery = String.format("update %s set %s = '%s', %s = '%s', %s = '%s', %s = '%s', %s = '%s' where %s = %d",
										"table_manual_records",
										"weight",
										String.valueOf(record.getWeight()),
										"height",
										String.valueOf(record.getHeight()),
										"head_circumference",
										String.valueOf(record.getCircum()),
										"temperature",
										String.valueOf(record.getTemperature()),
										"free_text",
										escapeSql(record.getDescription()),
										"id",
										record.getId());
		
		int rt = dbHandler.executeSQL(strQuery);
		
		if (rt == 0) {
			strQuery = String.format("update %s set %s = '%s', %s = '%s', %s = '%s', %s = '%s', %s = '%s' where %s = %d",
					"table_manual_records",
					"weight",
					String.valueOf(record.getWeight()),
					"height",
					String.valueOf(record.getHeight()),
					"head_circumference",
					String.valueOf(record.getCircum()),
					"temperature",
					String.valueOf(record.getTemperature()),
					"free_text",
					escapeSql(record.getDescription()),
					"id",
					record.getId());			
			
			rt = dbHandler.executeSQL(strQuery);
			
			ret = true;
		}

		return ret;
	}
	
	// Insert manual record image path.
	public static void insertManualRecordImage(int recordId, String photo) {
		
		String strQuery = String.format("delete from %s where %s = %d", 
										"table_manual_record_images",
										"manual_record_id",
										recordId);
		
		dbHandler.executeSQL(strQuery);
		
		strQuery = String.format("insert into %s (%s, %s) values (%d, '%s')", 
										"table_manual_record_images",
										"manual_record_id",
										"photo",
										recordId,
										escapeSql(photo));

		// Execute statement.
		dbHandler.executeSQL(strQuery);
	}
	
	// Add a new auto record.
	public static int insertAutoRecord(Record record) {
		int id = 0; // Record id.
		if (record != null) {
			record.setDay(System.currentTimeMillis());
			long start_timestamp = Utils.getTimeStampFromDateStr(record.getStartDate());
			long end_timestamp = Utils.getTimeStampFromDateStr(record.getEndDate());
			
			// Generate SQL command.
			String strQuery = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s) values " +
										"('%s', %d, %d, '%s', %d, %d, %d)",
										"table_automatic_records",
										"sensor_id",
										"monitor_start_date",
										"monitor_end_date",
										"free_text",
										"create_date",
										"kid_id",
										"last_sync_date",
										escapeSql(record.getSensor()),
										start_timestamp,
										end_timestamp,
										escapeSql(record.getDescription()),
										record.getDay(),
										record.getKid() == null ? 0 : record.getKid().getId(),
										0);
			// Execute SQL command.
			int ret = dbHandler.executeSQL(strQuery);
			if (ret != 0) {
				return -1;
			}
			
			strQuery = "select last_insert_rowid()";
			
			// Get auto record id generated by database.
			Cursor resultSet = dbHandler.executeRawSQL(strQuery);
			
			if (resultSet == null) {
				return -1;
			}
			
			if (!resultSet.moveToFirst()) {
				resultSet.close();
				
				return -1;
			}
			
			id = resultSet.getInt(0);
			resultSet.close();
		}
		
		return id;
	}
	
	/**
	 * update auto record.
	 * @param record
	 * @return
	 */
	public static boolean updateAutoRecord(Record record) {
		// Get long timestamp from date string.
		long start_timestamp = Utils.getTimeStampFromDateStr(record.getStartDate());
		long end_timestamp = Utils.getTimeStampFromDateStr(record.getEndDate());

		// Generate SQL command.
		String strQuery = String.format("update %s set %s = '%s', %s = %d, %s = %d, %s = '%s' where %s = %d", 
									"table_automatic_records",
									"sensor_id",
									escapeSql(record.getSensor()),
									"monitor_start_date",
									start_timestamp,
									"monitor_end_date",
									end_timestamp,
									"free_text",
									escapeSql(record.getDescription()),
									"id",
									record.getId());
		
		// Execute sql command and return execution result.
		// Return true if sql has been executed successfully, otherwise return false.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret != 0) // Failed.
			return false;
		
		return true; // SQL executed successfully.
	}

	// return if yes : 1, otherwise : 0;
	public static int isAutoSign() {
		int sign = 0;
		String strQuery = String.format("select %s from %s limit 1", 
										"sign_in",
										"table_system_setting");
		
		// Execute SQL command to get sign mode.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet == null)
			return sign;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return sign;
		}
		
		sign = resultSet.getInt(0);
		resultSet.close();
		
		return sign;
	}
	
	// Get User photo from database.
	public static String getUserPhoto(String userId) {
		String photo = "";

		// Generate SQL command to get photo filed.
		String strQuery = String.format("select %s from %s where %s = '%s' limit 1", 
				"photo",
				"table_user_setting",
				"user_id",
				escapeSql(userId));
		
		// Execute SQL command against db and get the resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return photo;

		// Check the resultset is empty or not.
		if (!resultSet.moveToFirst()) {
			resultSet.close(); // Destroy resultset.

			return photo;
		}
		
		// Get photo from user setting.
		photo = resultSet.getString(0);
		resultSet.close(); // Destroy resultset.

		return photo;
	}
	
	//Get notification queue
	public static ArrayList<TemperatureNotification> getNotificationQueue()
	{
		ArrayList<TemperatureNotification> temperatureList = new ArrayList<>();
		
		String strQuery = "select * from table_notification_queue order by lastSyncDate desc";		
		
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		
		if (resultSet == null)
			return temperatureList;
		
		if (!resultSet.moveToFirst()) {
			resultSet.close();
			
			return temperatureList;
		}
		else {
			do {
				TemperatureNotification oItem = new TemperatureNotification();
				oItem.setRecordId(resultSet.getInt(1));
				oItem.setSensorId(resultSet.getString(2));
				oItem.setLastSyncDate(resultSet.getLong(3));
				oItem.setMaxTemper(resultSet.getDouble(4));
				temperatureList.add(oItem);
			}
			while (resultSet.moveToNext());
		}
		resultSet.close();
		
		return temperatureList;
	}
	
	// push notification to queue
	public static boolean setNotificationQueue(TemperatureNotification oNotification) {
		boolean b = false;
		boolean isExist = false;
		// Check whether the record is already queued.
		String strQuery = String.format("select * from table_notification_queue where recordID=%d", 
											oNotification.getRecordId());
		
		// Execute SQL command and get resultset.
		Cursor resultSet = dbHandler.executeRawSQL(strQuery);
		if (resultSet != null) {
			if (resultSet.moveToFirst())
				isExist = true;
			resultSet.close();
		}
		
		if (!isExist) {
			strQuery = String.format(Locale.US, "insert into table_notification_queue (recordID, sensorID, lastSyncDate, temperature) values (%d, '%s', %d, %f)",
					oNotification.getRecordId(),
					escapeSql(oNotification.getSensorId().toUpperCase()),
					oNotification.getLastSyncDate(),
					oNotification.getMaxTemper());
		}
		else {
			strQuery = String.format(Locale.US, "update table_notification_queue set sensorID='%s', lastSyncDate=%d, temperature=%f where recordID=%d",
										escapeSql(oNotification.getSensorId().toUpperCase()),
										oNotification.getLastSyncDate(),
										oNotification.getMaxTemper(),
										oNotification.getRecordId());
		}
		
		// Execute SQL command.
		int ret = dbHandler.executeSQL(strQuery);
		if (ret == 0)
			b = true;
		
		return b;		
	}
}
