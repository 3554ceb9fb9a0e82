/*
 * Gathers the app's shared values in static fields: server paths, help pages, date patterns, and
 * SQLite table, column and trigger names. It also holds integer codes for requests, dialogs and
 * file types, plus non-final fields for the signed-in user's details and system defaults. Nothing
 * here runs code. Because the non-final fields can be reassigned from anywhere in the process,
 * they act as global state with no locking around it.
 */
package net.ixletor.Common;

public class Constants {
	/**
	 * Declared as the boxed Boolean, so a test such as if (AppConst_Debug) unboxes it; being final
	 * and initialised, it is never null.
	 */
	public static final Boolean AppConst_Debug = true; // App constants
	// APP NAME
	public static final String AppPrefName = "CadiSensePref";
	public static final String AppConst_LogTag = "CadiSense";
	/**
	 * Date patterns in SimpleDateFormat style: HH is a 24-hour clock and every numeric field is
	 * zero-padded, so timestamps in this form sort correctly as plain text.
	 */
	public static final String AppConst_DateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String AppConst_DateFormat = "yyyy-MM-dd";
    /**
     * dd is a two-digit day, MMM the locale's short month name and yy a two-digit year, so text in
     * this form does not sort by date.
     */
    public static final String AppConst_DateDisplayFormat = "dd-MMM-yy";
    /**
     * Indexed from zero in calendar order, matching java.util.Calendar.MONTH where JANUARY is 0;
     * for example APP_MONTHS[11] is Dec.
     */
    public static final String[] APP_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};



    /**
     * Base address with no trailing slash; each path below starts with one, so plain concatenation
     * gives the full request address.
     */
    public static final String SERVER_URL = "http://www.api-server.example/AppApi/api"; // URL TO SYSTEM SERVER
    /**
     * The login and sign-up paths already carry the apikey query parameter, while the service
     * paths that follow carry none.
     */
    public static final String LOGIN_URL = "/customer/authenticate?apikey=YOUR_API_PUBLIC_KEY"; // URL
    public static final String SIGN_URL = "/customer/new?apikey=YOUR_API_PUBLIC_KEY"; // URL
    public static final String SIGN_FACEBOOK_URL = "/customer/new2?apikey=YOUR_API_PUBLIC_KEY"; // URL
    public static final String SERVICE_URL_CUSTOMER_UPDATE = "/customer/update"; // URL
    public static final String SERVICE_URL_GET_LATEST_TEMP_LIST = "/totbox/getlatesttemp"; // URL
    public static final String SERVICE_URL_GET_TEMP_LIST = "/totbox/gettemplist"; // URL
    public static final String SERVICE_URL_NOTIFICATION_LIST = "/notification/ios"; // URL
    /**
     * Unlike the other paths this one ends with a slash, so whatever is appended to it becomes a
     * further path segment.
     */
    public static final String SERVICE_URL_RESET_PASSWORD = "/customer/resetpwd/"; // URL


    // APPLICATION HELP URL
    public static final String HOME_HELP_URL = "http://www.help-site.example/HomeHelp.html"; // Home help
    /**
     * The #login fragment jumps to an anchor inside Help.html, the same page REMIND_HELP_URL opens
     * at its top.
     */
    public static final String LOGIN_HELP_URL = "http://www.help-site.example/Help.html#login"; // Login help
    public static final String MONITOR_HELP_URL = "http://www.help-site.example/Monitoring.html"; // Sensor help
    public static final String REMIND_HELP_URL = "http://www.help-site.example/Help.html"; // Reminder help
    public static final String TERM_HELP_URL = "http://www.help-site.example/TermsOfUse.html"; // Limitation help
    public static final String POWER_HELP_URL = "http://www.help-site.example"; // Authorization help
    public static final String POLICY_HELP_URL = "http://www.help-site.example/PrivacyPolicy.html"; // Policy help

    // PUBLIC CONTANT
    public static String USER_ID = "";
    /**
     * These user fields are not final and start as empty strings rather than null, so they hold
     * whatever was last assigned to them anywhere in the process.
     */
    public static String CUSTOMER_ID = "";
    /**
     * OPERATOR_ID can be reassigned, whereas the two API keys are final String constants that
     * javac inlines into every class reading them, so changing a key means recompiling those
     * classes.
     */
    public static String OPERATOR_ID = "YOUR_OPERATOR_ID";
    public static String USER_PASSWORD = "";
    public static final String API_PUBLIC_KEY = "YOUR_API_PUBLIC_KEY";
    public static final String API_PRIVATE_KEY = "YOUR_API_PRIVATE_KEY";

    /**
     * Profile fields of the current user, reassignable at runtime; USER_GENDER is an int code
     * starting at 0, and the date of birth and photo path are kept as text.
     */
    public static String USER_FIRST_NAME = "";
    public static int USER_GENDER = 0;
    public static String USER_MOBILE_NUMBER = "";
    public static String USER_DOB_DATE = "";
    public static String USER_PHOTO_PATH = "";

    /**
     * Mutable system settings; each keeps the value shown until some code assigns a new one.
     */
    public static int SYSTEM_SENSOR_REFRESH_DUR = 15;
    public static int SYSTEM_DEFAULT_REMINDER_DUR = 1;
    public static int SYSTEM_DEFAULT_TEMPERATURE_UNIT = 0;
    /**
     * 37.9f is stored as the nearest float, so comparing it with the double literal 37.9 can come
     * out unequal.
     */
    public static float SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD = 37.9f;
    public static boolean SYSTEM_ALLOW_AUTO_SIGN_IN = false;
    /**
     * Time of day kept as 12-hour text with a lowercase am/pm suffix, a different form from the
     * HH-based patterns above.
     */
    public static String SYSTEM_NOTIFICATION_TIME = "10:30 am";
    public static long SYSTEM_TIME_SPAN = 0;

    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";



    public static final int REMINDER_TEMPLATE_SIZE = 17;




    /**
     * Course types 0 to 2 are non-final ints, so unlike constant fields they cannot be used as
     * case labels in a switch.
     */
    public static int COURSE_TYPE_ATBIRTH = 0;
    public static int COURSE_TYPE_MONTH = 1;
    public static int COURSE_TYPE_YEAR = 2;

    /**
     * Request codes run from 0 to 6 without gaps and, being non-final, likewise cannot serve as
     * switch case labels.
     */
    public static int REQUEST_LOGIN = 0;
    public static int REQUEST_SIGNUP = 1;
    public static int REQUEST_UPDATE_PROFIE = 2;
    public static int REQUEST_GET_LATEST_TEMPERATURE = 3;
    public static int REQUEST_GET_TEMPERATURE_LIST = 4;
    public static int REQUEST_PWD = 5;
    public static int REQUEST_GET_NOTIFICATION_LIST = 6;




    // DATABASE
    public static String DB_PATH = "/sdcard/CadiSense/";
    /**
     * DB_PATH is an absolute directory that ends in a slash, so DB_PATH + DB_NAME forms the file
     * path directly.
     */
    public static String DB_NAME = "cadisense.sqlite";


	public static final int TEMPER_MAX_VALUE = 500;
	public static final int TEMPER_MIN_VALUE = 0;

	// Table Kids
	public static final String TABLE_NAME_KIDS = "table_kids";
	/**
	 * Each value is a literal table or column name; editing one makes code refer to a different
	 * name, while a database file already created keeps the old one.
	 */
	public static final String COL_NAME_KIDS_ID = "id";
	public static final String COL_NAME_KIDS_FULLNAME = "fullname";
	public static final String COL_NAME_KIDS_DOB = "dob";
	public static final String COL_NAME_KIDS_GENDER = "gender";
	public static final String COL_NAME_KIDS_PHOTO = "photo";
    public static final String COL_NAME_KIDS_BIRTH_CER_ID = "birth_cer_id";

	// Table Manual Record
	public static final String TABLE_NAME_MANUAL_RECORDS = "table_manual_records";
	/**
	 * Several tables reuse the same column strings, such as id, photo, dob, gender, sensor_id and
	 * create_date, so a query joining them must prefix each with its table name.
	 */
	public static final String COL_NAME_MANUAL_RECORD_ID = "id";
	public static final String COL_NAME_MANUAL_RECORD_KID_ID = "kid_id";
	public static final String COL_NAME_MANUAL_RECORD_CREATE_DATE = "create_date";
	public static final String COL_NAME_MANUAL_RECORD_ASSESSMENT = "assessment";
	public static final String COL_NAME_MANUAL_RECORD_TEMPERATURE = "temperature";

    public static final String COL_NAME_MANUAL_RECORD_HEAD_CIRCU = "head_circumference";
	public static final String COL_NAME_MANUAL_RECORD_HEIGHT = "height";
	public static final String COL_NAME_MANUAL_RECORD_WEIGHT = "weight";
	public static final String COL_NAME_MANUAL_RECORD_FREE_TEXT = "free_text";

	// Table Manual Record Images
	public static final String TABLE_NAME_MANUAL_RECORD_IMAGES = "table_manual_record_images";
	public static final String COL_NAME_MANUAL_RECORD_IMAGE_ID = "id";
	public static final String COL_NAME_MANUAL_RECORD_IMAGE_MANUAL_RECORD_ID = "manual_record_id";
	public static final String COL_NAME_MANUAL_RECORD_IMAGE_PHOTO = "photo";

	// Table Automatic Records
	public static final String TABLE_NAME_AUTOMATIC_RECORDS = "table_automatic_records";
	public static final String COL_NAME_AUTO_RECORD_ID = "id";
	public static final String COL_NAME_AUTO_RECORD_KID_ID = "kid_id";
	public static final String COL_NAME_AUTO_RECORD_SENSOR_ID = "sensor_id";
	public static final String COL_NAME_AUTO_RECORD_FREE_TEXT = "free_text";
	public static final String COL_NAME_AUTO_RECORD_LAST_SYNC_DATE = "last_sync_date";
	public static final String COL_NAME_AUTO_RECORD_MONITOR_START_DATE = "monitor_start_date";
	public static final String COL_NAME_AUTO_RECORD_MONITOR_END_DATE = "monitor_end_date";
	public static final String COL_NAME_AUTO_RECORD_CREATE_DATE = "create_date";

	// Table Sensors
	public static final String TABLE_NAME_SENSORS = "table_sensors";
	/**
	 * These are two different columns: COL_NAME_SENSOR_ID is the row key id, while
	 * COL_NAME_SENSOR_SENSOR_ID is the separate sensor_id column.
	 */
	public static final String COL_NAME_SENSOR_ID = "id";
	public static final String COL_NAME_SENSOR_AUTO_RECORD_ID = "automatic_record_id";
	public static final String COL_NAME_SENSOR_SENSOR_ID = "sensor_id";
	public static final String COL_NAME_SENSOR_NAME = "sensor_name";

	// Table Temperatures
	public static final String TABLE_NAME_TEMPERATURE = "table_temperature";
	public static final String COL_NAME_TEMPERATURE_ID = "id";
	/**
	 * Temperature rows carry both automatic_record_id and sensor_id, the same strings used in the
	 * sensors table and for sensor_id in the automatic records table.
	 */
	public static final String COL_NAME_TEMPERATURE_AUTO_RECORD_ID = "automatic_record_id";
	public static final String COL_NAME_TEMPERATURE_SENSOR_ID = "sensor_id";
	public static final String COL_NAME_TEMPERATURE_VALUE = "value";
	public static final String COL_NAME_TEMPERATURE_RECEIVED_DATE = "received_date";
	
	// Table Reminders
	public static final String TABLE_NAME_REMINDERS = "table_reminder";
	public static final String COL_NAME_REMINDER_ID = "id";
	public static final String COL_NAME_REMINDER_KIDID = "kid_id";
	public static final String COL_NAME_REMINDER_NAME = "name";
	public static final String COL_NAME_REMINDER_DUE_DATE = "due_date";
	public static final String COL_NAME_REMINDER_REMIND_DATE = "remind_date";
	public static final String COL_NAME_REMINDER_DESCRIPTION = "description";
	public static final String COL_NAME_REMINDER_COURSE = "course";
	public static final String COL_NAME_REMINDER_BEFORE_DAY = "before_day";
	public static final String COL_NAME_REMINDER_STATUS = "status";
	// Table User setting
	public static final String TABLE_NAME_USER_SETTING = "table_user_setting";
	public static final String COL_NAME_USER_SETTING_ID = "id";
	public static final String COL_NAME_USER_SETTING_PHOTO = "photo";
	public static final String COL_NAME_USER_SETTING_NICK_NAME = "nick_name";
	public static final String COL_NAME_USER_SETTING_DOB = "dob";
	public static final String COL_NAME_USER_SETTING_GENDER = "gender";
	public static final String COL_NAME_USER_SETTING_USER_ID = "user_id";
	public static final String COL_NAME_USER_SETTING_USER_PWD = "user_pwd";
	public static final String COL_NAME_USER_SETTING_MOBILE_NUMBER = "mobile_number";
	
	// Table system setting
	public static final String TABLE_NAME_SYSTEM_SETTING = "table_system_setting";
	public static final String COL_NAME_SYSTEM_SETTING_ID = "id";
	public static final String COL_NAME_SYSTEM_SETTING_SIGN_IN = "sign_in";
	public static final String COL_NAME_SYSTEM_SETTING_NOTIFICATION_TIME = "notification_time";
	public static final String COL_NAME_SYSTEM_SETTING_TEMPLATURE_UNIT = "templature_unit";
	public static final String COL_NAME_SYSTEM_SETTING_REMINDER_DURATION = "reminder_duration";
	public static final String COL_NAME_SYSTEM_SETTING_SENSOR_DURATION = "sensor_duration";
	public static final String COL_NAME_SYSTEM_SETTING_TEMPLATURE_THRESHOLD = "templature_threshold";
	
	// Trigger
	public static final String TRIGGER_NAME_DELETE_KID = "delete_kid_trigger";
	public static final String TRIGGER_NAME_DELETE_AUTO_RECORD = "delete_auto_record_trigger";
	public static final String TRIGGER_NAME_DELETE_MANUAL_RECORD = "delete_manual_record_trigger";
	
	/**
	 * Dialog ids are plain ints grouped by hundreds and declared out of order (104 comes before
	 * 100), so scan every group in the class before choosing a new value.
	 */
	public static final int INPUT_PWD_DIALOG_ID = 104;
	public static final int INPUT_ID_DIALG_ID = 103;
	public static final int CHECK_FAIL_DIALOG_ID = 102;
	public static final int CONNECT_FAIL_DIALOG_ID = 101;
	public static final int CONNECT_DIALOG_ID = 100;
	public static final int CORRECT_INPUT_DIALOG_ID = 105;
	public static final int CORRECT_INPUT_CONF_PWD_DIALOG_ID = 107;
	public static final int INPUT_CONF_PWD_DIALOG_ID = 106;
	public static final int INPUT_MOBILE_NUMBER_DIALOG_ID = 108;
	public static final int INPUT_NAME_DIALOG_ID = 109;
	public static final int OTHER_FAIL_DIALOG_ID = 110;
	public static final int FACEBOOK_FAIL_DIALOG_ID = 111;
	public static final int PWD_CHANGE_DIALOG_ID = 112;
	public static final int SUCCESS_PWD_CHANGE = 113;
	public static final int FAIL_PWD_CHANGE = 114;
	
	public static final int INPUT_MANUAL_DESCRIPTION_DIALG_ID = 601;
	public static final int INPUT_MANUAL_RECORD_FAIL = 602;
	public static final int UPDT_MANUAL_RECORD_FAIL = 603;
	public static final int INPUT_CORRECT_WEIGHT = 604;
	public static final int INPUT_CORRECT_HEIGHT = 605;
	public static final int INPUT_CORRECT_CIRCUM = 606;
	public static final int INPUT_CORRECT_TEMPERATURE = 607;
	
	public static final int INPUT_AUTO_DESCRIPTION_DIALG_ID = 701;
	public static final int INPUT_AUTO_SENSOR_DIALG_ID = 701;
	public static final int INPUT_AUTO_RECORD_FAIL = 602;
	public static final int UPDT_AUTO_RECORD_FAIL = 603;
	public static final int INPUT_SENSOR_DURATION = 701;
	public static final int INPUT_REMINDER_DURATION = 702;
	public static final int INPUT_REMINDER_FAIL = 503;
	public static final int INPUT_TEMPERATURE_THRESHOLD = 703;
	public static final int INPUT_CORRECT_SENSOR_DURATION = 704;
	public static final int INPUT_CORRECT_REMINDER_DURATION = 705;
	public static final int INPUT_CORRECT_TEMPERATURE_THRESHOLD = 706;
	public static final int INPUT_VALUE_CORRECT_SENSOR_DURATION = 707;
	public static final int INPUT_VALUE_CORRECT_REMINDER_DURATION = 708;
	
	/**
	 * Kid input dialogs use the 300s, and the kid and reminder failure dialogs further down use
	 * the 400s.
	 */
	public static final int INPUT_KID_NAME_DIALG_ID = 301;
	public static final int INPUT_KID_CERTIFICATE_DIALOG_ID = 302;
	
	// Reminder
	public static final int INPUT_REMINDER_NAME = 501;
	/**
	 * Reminder ids run from 501, and 503 for INPUT_REMINDER_FAIL is declared earlier among the
	 * 700s.
	 */
	public static final int INPUT_REMINDER_DUE = 502;
	public static final int UPDT_REMINDER_FAIL = 504;
	
	public static final int KID_ADD_FAIL_DIALG_ID = 401;
	public static final int REMINDER_ADD_FAIL_DIALOG_ID = 402;
	public static final int KID_UPDT_FAIL_DIALG_ID = 403;

	
    /**
     * FILETYPE_ALL is -1, so it never equals any of the single type codes 0 to 9.
     */
    public static final int FILETYPE_ALL =   -1;
    public static final int FILETYPE_OTHER = 0;
    public static final int FILETYPE_AUDIO = 1;
    public static final int FILETYPE_VIDEO = 2;
    public static final int FILETYPE_PHOTO = 3;
    public static final int FILETYPE_DOC =   4;
    public static final int FILETYPE_XLS =   5;
    public static final int FILETYPE_PDF =   6;
    public static final int FILETYPE_PPT =   7;
    public static final int FILETYPE_TXT =   8;
    public static final int FILETYPE_OFFICE =9;
	/**
	 * This DATE_DIALOG_ID is used Specified date picker dialog.
	 **/
	public static final int DATE_DIALOG_ID = 201;
	/**
	 * Follows DATE_DIALOG_ID at 202; together they are the only ids in the 200s.
	 */
	public static final int TIME_DIALOG_ID = 202;
}
