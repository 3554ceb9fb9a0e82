/*
 * Static helpers shared across the app: date formatting and arithmetic built on the deprecated
 * Date getters and the APP_MONTHS name table, alarm scheduling that broadcasts to the Alarm class
 * through AlarmManager, JSON lookups with defaults, SHA-1 plus Base64 credential hashing for Basic
 * authorization headers, MIME-based file classification, bitmap decoding and creation of the
 * SQLite schema. The date helpers feed one another: getDueDate turns a kid's birth date into GMT
 * text with getGMTDate and then shifts it with addDate, and both age strings rest on
 * calculateDifference. Alarm add and remove derive the same request code from the remind date,
 * which is how cancel finds the pending broadcast. initDatabase sets up DatabaseUtil.dbHandler,
 * and getFileTypes loads the MIME table into a static field on its first call.
 */
package net.ixletor.Common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import net.ixletor.CadiSense.Alarm;
import net.ixletor.CadiSense.R;
import net.ixletor.Database.DatabaseHandler;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Reminder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
    static String TAG = "CadiSense.Utils";
    /**
     * Parsed MIME table, null until initMimetype loads it from the mimetypes XML resource;
     * getFileTypes then reuses it for every later lookup.
     */
    static CMMimeTypes mMimeTypes;

    /**
     * Rebuilds the timestamp's local day, month and year as text with APP_MONTHS names, parses
     * that back with the pattern to get local midnight, and returns the instant via toGMTString; a
     * parse failure returns the empty string.
     */
    public static String getDateStrFromTimeStamp(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyy", Locale.ENGLISH);
        String strDate = "";
        try {
            // getMonth is zero-based, which matches the array index, while getYear counts from
            // 1900, so 1900 is added back; e.g. 7 March 2015 becomes 7, APP_MONTHS[2], 2015.
            strDate = format.parse(date.getDate() + " " + Constants.APP_MONTHS[date.getMonth()] + " " + (date.getYear() + 1900)).toGMTString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Twelve-hour clock with an AM/PM marker in the default time zone, e.g. 5 Mar 2015 02:30 PM;
     * getTimeStampFromDateStr parses the same pattern back.
     */
    public static String getDateAndTimeFromTimeStamp(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);

        SimpleDateFormat ft = new SimpleDateFormat("d MMM yyyy hh:mm aaa", Locale.ENGLISH);

        return ft.format(date);
    }

    /**
     * Two-digit day, e.g. 05 Mar 2015; getTimeStampFromFixDateStr can read this text back because
     * a single d also accepts a leading zero.
     */
    public static String getDateFromTimeStamp(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);

        SimpleDateFormat ft = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        return ft.format(date);
    }

    /**
     * Day and short month only, e.g. 05 Mar, with no year.
     */
    public static String getMonthDateFromTimeStamp(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);

        SimpleDateFormat ft = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

        return ft.format(date);
    }

    /**
     * Parses text in the getDateAndTimeFromTimeStamp pattern in the default time zone and returns
     * epoch milliseconds; callers must pass text that matches the pattern, e.g. 5 Mar 2015 02:30
     * PM.
     */
    public static long getTimeStampFromDateStr(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy hh:mm aaa", Locale.ENGLISH);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Date-only counterpart used by calcDateDiffFromNow: parses d MMM yyyy text, e.g. 7 Mar 2015,
     * to local midnight in milliseconds; the input must match the pattern.
     */
    public static long getTimeStampFromFixDateStr(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Reads the leading dd MMM yyyy part and rewrites it as day, APP_MONTHS name and four-digit
     * year without zero padding, e.g. 07 Mar 2015 gives 7, the APP_MONTHS entry at index 2, and
     * 2015. parse stops at the end of the pattern, so trailing text such as a time is ignored; a
     * parse failure returns the empty string.
     */
    public static String getDateStrFromGMTDate(String gmtDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String strDate = "";

        try {
            Date date = format.parse(gmtDate);
            strDate = date.getDate() + " " + Constants.APP_MONTHS[date.getMonth()] + " " + (date.getYear() + 1900);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Parses a day-month-year string at local midnight and returns that instant via the deprecated
     * toGMTString; getDueDate hands this text to addDate, which reads it back with the
     * Date(String) constructor. A parse failure returns the empty string.
     */
    public static String getGMTDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyy", Locale.ENGLISH);
        String strDate = "";
        try {
            strDate = format.parse(date).toGMTString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Maps the reminder's course text to a unit and a count, then offsets the kid's birth date: At
     * Birth adds 10 days, Yearly adds one year, and text containing Year or Month takes its first
     * space-separated token as the count, e.g. 6 Months gives six months after birth. Returns the
     * empty string when either argument is null.
     */
    public static String getDueDate(Reminder reminder, Kid kid) {
        String due_date;
        if(reminder == null || kid == null) {
            due_date = "";
            return due_date ;
        }

        int courseType = 0;
        int courseVal = 0;
        // The exact matches come first so Yearly never reaches the numeric branch below, where its
        // first token Yearly would make parseInt throw NumberFormatException.
        if(reminder.getCourse().equals("At Birth")) {
            courseType = Constants.COURSE_TYPE_ATBIRTH;
            courseVal = 10;
        }
        else if(reminder.getCourse().equals("Yearly")) {
            courseType = Constants.COURSE_TYPE_YEAR;
            courseVal = 1;
        }
        else {
            // Both checks run in turn, so a course naming both Year and Month ends with the Month
            // setting.
            if(reminder.getCourse().contains("Year")) {
                int tmpVal = Integer.parseInt(reminder.getCourse().split(" ")[0]);
                courseType = Constants.COURSE_TYPE_YEAR;
                courseVal = tmpVal;
            }
            if(reminder.getCourse().contains("Month")) {
                int tmpVal = Integer.parseInt(reminder.getCourse().split(" ")[0]);
                courseType = Constants.COURSE_TYPE_MONTH;
                courseVal = tmpVal;
            }
        }

        // The birth date becomes GMT text because addDate parses with Date(String); addType 0 is
        // years, 1 months and any other value days, so the at-birth case adds days.
        String dob_date = getGMTDate(kid.getDob());
        if(courseType == Constants.COURSE_TYPE_YEAR)
            due_date = addDate(dob_date, 0, courseVal);
        else if(courseType == Constants.COURSE_TYPE_MONTH)
            due_date = addDate(dob_date, 1, courseVal);
        else
            due_date = addDate(dob_date, 2, courseVal);

        return due_date;
    }

    /**
     * Parses fromDate with the deprecated Date(String) constructor, shifts one field and lets Date
     * normalise overflow: addType 0 means years, 1 months, other values days. E.g. 31 Jan 2015
     * plus one month asks for 31 February, which rolls over to 3 Mar 2015. The result is day,
     * APP_MONTHS name and year with no zero padding.
     */
    public static String addDate(String fromDate, int addType, int addVal) {
        Date date = new Date(fromDate);
        if(addType == 0)
            date.setYear(date.getYear() + addVal);
        else if(addType == 1)
            date.setMonth(date.getMonth() + addVal);
        else
            date.setDate(date.getDate() + addVal);

        return date.getDate() + " " + Constants.APP_MONTHS[date.getMonth()] + " " + (date.getYear() + 1900);
    }

    /**
     * Mirror of addDate that subtracts; negative fields normalise backwards the same way, e.g. 10
     * Jan 2015 minus 15 days yields 26 Dec 2014.
     */
    public static String subDate(String fromDate, int subType, int subVal) {
        Date date = new Date(fromDate);
        if(subType == 0)
            date.setYear(date.getYear() - subVal);
        else if(subType == 1)
            date.setMonth(date.getMonth() - subVal);
        else
            date.setDate(date.getDate() - subVal);

        return date.getDate() + " " + Constants.APP_MONTHS[date.getMonth()] + " " + (date.getYear() + 1900);
    }


    /**
     * Schedules a wake-up alarm at the reminder's remind date that broadcasts to Alarm with the
     * kid name and reminder name as Message. The request code is the millisecond time cast to int,
     * so two reminders at the same time share one PendingIntent and setting the second replaces
     * the first alarm; removeNotificationForRemind recomputes the same code to cancel it.
     */
    public static void addNotificationForRemind(Context context, Reminder reminder) {
        long time = getTimeStampFromDateStr(reminder.getRemindDate());
        String message = String.format("%s %s", reminder.getKid().getName(), reminder.getName());

        AlarmManager am=( AlarmManager ) context.getSystemService(context.ALARM_SERVICE);

        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("Message", message);
        PendingIntent pi = PendingIntent.getBroadcast(context, (int)time, intent, 0);

        am.set(AlarmManager.RTC_WAKEUP, time, pi);

        Log.v(TAG, "AddAlarm " + message);
    }

    /**
     * Same scheduling with caller-supplied text and time; the timestamp doubles as the request
     * code, so a second call for the same millisecond replaces the first alarm.
     */
    public static void addNotificationForRemind(Context context, String message, long timestamp) {

        AlarmManager am=( AlarmManager ) context.getSystemService(context.ALARM_SERVICE);

        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("Message", message);
        PendingIntent pi = PendingIntent.getBroadcast(context, (int)timestamp, intent, 0);

        am.set(AlarmManager.RTC_WAKEUP, timestamp, pi);

        Log.v(TAG, "AddAlarm " + message);
    }

    /**
     * Fires at once, since the trigger time is now, carrying the temperature message; id cast to
     * int is the request code, so repeated calls with one id reuse a single PendingIntent.
     */
    public static void addNotificationForTemperature(Context context, long id, String message) {
        AlarmManager am=( AlarmManager ) context.getSystemService(context.ALARM_SERVICE);

        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("Message", message);
        PendingIntent pi = PendingIntent.getBroadcast(context, (int)id, intent, 0);

        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);

        Log.v(TAG, "AddAlarm " + message);
    }

    /**
     * Cancels what addNotificationForRemind set by rebuilding a PendingIntent with the same target
     * class and request code; the Intent needs no extras because PendingIntent matching ignores
     * them.
     */
    public static void removeNotificationForRemind(Context context, Reminder reminder) {
        long time = getTimeStampFromDateStr(reminder.getRemindDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, (int)time, intent, 0);
        alarmManager.cancel(sender);
    }

    /**
     * Turns the days between a d MMM yyyy birth date and now into a coarse age, treating a year as
     * 365 days and a month as 31. E.g. 400 days gives 1 year, (400 - 365) / 31 = 1 month and 4
     * days left, printed as 1 years 1 months; days appear only under one year, and a zero
     * difference gives Just born.
     */
    public static String calcDateDiffFromNow(String dob_date) {
        Date past = new Date(getTimeStampFromFixDateStr(dob_date));
        Date today = new Date(System.currentTimeMillis());

        // calculateDifference orders its arguments itself, so a future date is counted the same as
        // a past one.
        int difference = Utils.calculateDifference(past, today);
        int diff_year = difference / 365;
        int diff_month = (difference - diff_year*365)/31;
        int diff_day = difference - diff_year*365 - diff_month * 31;

        String resultStr;
        if(diff_year == 0 && diff_month == 0 && diff_day == 0)
            resultStr = "Just born" ;
        else if(diff_year == 0) {
            if(diff_month == 0)
                resultStr = String.format("%d days", diff_day);
            else if(diff_day == 0)
                resultStr = String.format("%d months", diff_month);
            else
                resultStr = String.format("%d months %d days", diff_month, diff_day);
        }
        else if(diff_month == 0)
            resultStr = String.format("%d years", diff_year);
        else
            resultStr = String.format("%d years %d months", diff_year, diff_month);
        return resultStr;
    }

    /**
     * Same breakdown as calcDateDiffFromNow between two millisecond instants, e.g. 45 days gives
     * 45 / 31 = 1 month with 14 days left, printed as 1 months 14 days.
     */
    public static String calcDateDiff(long from, long to) {
        Date from_date = new Date(from);
        Date to_date = new Date(to);

        int difference = Utils.calculateDifference(from_date, to_date);
        int diff_year = difference / 365;
        int diff_month = (difference - diff_year*365)/31;
        int diff_day = difference - diff_year*365 - diff_month * 31;

        String resultStr;
        if(diff_year == 0 && diff_month == 0 && diff_day == 0)
            resultStr = "Just born" ;
        else if(diff_year == 0) {
            if(diff_month == 0)
                resultStr = String.format("%d days", diff_day);
            else if(diff_day == 0)
                resultStr = String.format("%d months", diff_month);
            else
                resultStr = String.format("%d months %d days", diff_month, diff_day);
        }
        else if(diff_month == 0)
            resultStr = String.format("%d years", diff_year);
        else
            resultStr = String.format("%d years %d months", diff_year, diff_month);
        return resultStr;
    }

    /**
     * Counts calendar days between two dates in either order: the earlier date goes into toCal,
     * the later into fromCal, and toCal is moved until it meets fromCal. Years are stepped 365
     * days per year of gap, repeated until the years match, because around leap years a step can
     * land short of or past the target year; the day-of-year step, which may be negative, then
     * fixes the rest. E.g. 1 Mar to 10 Mar of one year gives 9; time of day plays no part.
     */
    public static int calculateDifference(Date fromDate, Date toDate) {
        int difference = 0;
        Calendar toCal = Calendar.getInstance();
        Calendar fromCal = Calendar.getInstance();

        // A negative compareTo means fromDate is the earlier one, so it goes into the calendar
        // named toCal; the calendar names run opposite to the parameter names.
        if (fromDate.compareTo(toDate) < 0) {
            toCal.setTime(fromDate); // Find which dates is ahead in time
            fromCal.setTime(toDate);
        } else {
            toCal.setTime(toDate);
            fromCal.setTime(fromDate);
        }

        while (toCal.get(Calendar.YEAR) != fromCal.get(Calendar.YEAR)) {
            int tempDifference = 365 * (fromCal.get(Calendar.YEAR) - toCal.get(Calendar.YEAR));
            difference += tempDifference;
            toCal.add(Calendar.DAY_OF_YEAR, tempDifference);
        }
        if (toCal.get(Calendar.DAY_OF_YEAR) != fromCal.get(Calendar.DAY_OF_YEAR)) {
            int tempDifference = fromCal.get(Calendar.DAY_OF_YEAR) - toCal.get(Calendar.DAY_OF_YEAR);
            difference += tempDifference;
            toCal.add(Calendar.DAY_OF_YEAR, tempDifference);
        }

        return difference;
    }

    /**
     * Reads the whole stream as text in the platform default charset and closes it in finally;
     * readLine strips line breaks and nothing is put between lines, so multi-line input comes back
     * joined. A read error is printed and the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the named value, or defVal when the key is missing or any exception is raised, so
     * callers get no JSONException.
     */
    public static String getJSONStringValue(JSONObject obj, String name, String defVal) {
        try {
            defVal = obj.getString(name);
        } catch (Exception e) {
        }
        return defVal;
    }

    /**
     * Same default-on-failure lookup for an int.
     */
    public static int getJSONIntValue(JSONObject obj, String name, int defVal) {
        try {
            defVal = obj.getInt(name);
        } catch (Exception e) {
        }
        return defVal;
    }

    /**
     * Same default-on-failure lookup for a double.
     */
    public static double getJSONDoubleValue(JSONObject obj, String name, double defVal) {
        try {
            defVal = obj.getDouble(name);
        } catch (Exception e) {
        }
        return defVal;
    }

    /**
     * Returns element i as a String, or the empty string when the index is out of range or the
     * element is not a String, since the failed cast is caught too.
     */
    public static String jsonArrayValues(JSONArray obj, int i) {
        String s = "";
        try {
            s = (String) obj.get(i);
        } catch (Exception e) { }
        return s;
    }

    /**
     * Doubles single quotes so the text can sit inside a single-quoted SQL literal, e.g. it's
     * becomes it''s; null yields the empty string.
     */
    public static String escapeStirng(String string) {
        if (string == null) {
            return "";
        }
        String escapedString = string.replace("'", "''");
        return escapedString;
    }

    /**
     * unit_type 0 returns the Celsius value unchanged; any other value converts to Fahrenheit,
     * e.g. 37 gives 32 + 1.8 × 37 = 98.6. The factor is a float literal widened to double, so
     * results carry float rounding, about 98.599998 here.
     */
    public static double convertTemperature(double origin, int unit_type) {
        //Celsius to Fahrenheit
        if(unit_type == 0) {
            return origin;
        }
        else {
            return 32 + 1.8f * origin;
        }
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight from the header without allocating
     * pixels; they stay 0 when the file cannot be decoded, which makeThumb uses as its failure
     * test.
     */
    public static BitmapFactory.Options getBitmapInfo(String file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = 0;
        options.outHeight = 0;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(file, options);

        return options;
    }

    /**
     * Loads a downsampled bitmap for a target box; a missing or undecodable file gives null, and
     * an OutOfMemoryError is logged and also returns null.
     */
    public static Bitmap makeThumb(String filePath, int iWidth, int iHeight) {
        Bitmap thmbnail = null;
        BitmapFactory.Options   		opts = null;
        int				iSampleSize = 1; // 1,2,4,8,16,32...
        try {
            File file = new File(filePath);
            if(file.exists() == false)
                return thmbnail;

            opts = getBitmapInfo(filePath);
            if (opts.outWidth > 0 && opts.outHeight > 0) {

                // Ceiling division gives each side's reduction factor and the smaller one is kept;
                // a value that is not a power of two is rounded up to the next one. E.g. a
                // 4000x3000 file into 200x200: ratios 20 and 15, keep 15, cleared down to 8,
                // doubled to 16, decoded at about 250x187.
                iSampleSize = (opts.outWidth + iWidth - 1) / iWidth;
                int iHeightSample = (opts.outHeight + iHeight - 1) / iHeight;

                iSampleSize = Math.min(iSampleSize, iHeightSample);
                if (iSampleSize > 1) {
                    // Subtraction binds tighter than &, so this is (n - 1) & n, which is zero only
                    // for powers of two; the loop below clears low bits until a single bit
                    // remains.
                    boolean bPowerOfTwo = (iSampleSize - 1 & iSampleSize) == 0;
                    if (bPowerOfTwo == false) {
                        while ((iSampleSize - 1 & iSampleSize) != 0) {
                            iSampleSize &= iSampleSize - 1;
                        }
                        iSampleSize <<= 1; // multiply by two
                    }
                }

                opts.inSampleSize = iSampleSize;
                opts.inJustDecodeBounds = false;

                Bitmap imgthmbnail = BitmapFactory.decodeFile(filePath, opts);
                BitmapDrawable drawable = new BitmapDrawable(imgthmbnail);

                if (iHeight < iWidth)
                    drawable.setGravity(Gravity.FILL_HORIZONTAL);
                else
                    drawable.setGravity(Gravity.FILL_VERTICAL);

                drawable.setBounds(0, 0, iWidth, iHeight);
                // getBitmap hands back the bitmap decoded above, so the result has the sampled
                // size, not exactly iWidth by iHeight.
                thmbnail = drawable.getBitmap();
            }
        }
        catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage());
        }
        return thmbnail;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of text; the declared exceptions come
     * from the algorithm and charset lookups.
     */
    public static byte[] SHA1(String text)  throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = text.getBytes("utf8");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        return sha1hash;
    }

    /**
     * Builds a Basic authorization value from the configured constants: SHA-1 of password followed
     * by customer id, Base64 encoded, then user id, a colon and that hash, Base64 encoded again.
     * Flag 0 is Base64.DEFAULT, which wraps at 76 characters and ends with a newline, so newlines
     * are stripped to keep the header on one line.
     */
    public static String getAuthorization() {
        byte[] shaed = null;
        try {
            shaed = SHA1(Constants.USER_PASSWORD + Constants.CUSTOMER_ID);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String base64HashPassword = Base64.encodeToString(shaed, 0).replaceAll("\n", "");

        return "Basic " + Base64.encodeToString((Constants.USER_ID + ":" + base64HashPassword).getBytes(), 0).replaceAll("\n","");
    }

    /**
     * Returns the text from the last dot, dot included, e.g. photo.jpg gives .jpg; no dot gives
     * the empty string and null gives null. A dot in a folder name counts too, so dir.v2/file
     * gives .v2/file.
     */
    public static String getExtension(String path) {
        if (path == null)
            return null;
        String ext;
        int lastdot = path.lastIndexOf(".");
        if (lastdot >= 0) {
            ext = path.substring(lastdot);
        } else {
            ext = "";
        }
        return ext;
    }

    /**
     * Parses the mimetypes XML resource on the first call only; parse and IO failures are rethrown
     * as RuntimeException, so getFileTypes stops instead of going on with a null table.
     */
    private static void initMimetype(Context context) {
        if (mMimeTypes == null) {
            CMMimeTypeParser mtp = new CMMimeTypeParser();
            XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);
            try {
                mMimeTypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("PreselectedChannelsActivity: IOException");
            }
        }
    }

    /**
     * Hashes password plus customer id after lower-casing them, unlike getAuthorization, which
     * hashes the text as is, so the two differ whenever it holds capital letters; returned as
     * single-line Base64.
     */
    public static String getHashPassword() {

        String makePassword = Constants.USER_PASSWORD + Constants.CUSTOMER_ID;

        makePassword = makePassword.toLowerCase();

        byte[] shaedPwd = null;
        try {
            shaedPwd = SHA1(makePassword);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(shaedPwd, 0).replaceAll("\n", "");
    }

    /**
     * SHA-1 of value as single-line Base64; 20 digest bytes always encode to 28 characters ending
     * in one =.
     */
    public static String getHashString(String value) {

        byte[] shaedPwd = null;
        try {
            shaedPwd = SHA1(value);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(shaedPwd, 0).replaceAll("\n", "");
    }

    /**
     * Same two-stage Basic header as getAuthorization, but for the given credentials: Base64 of
     * userID, colon and Base64 of SHA1(userPwd + customerId).
     */
    public static String getAuthHeaderString(String userID, String userPwd, String customerId) {

        byte[] shaed = null;
        try {
            shaed = SHA1(userPwd + customerId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String base64HashPassword = Base64.encodeToString(shaed, 0).replaceAll("\n", "");
        return "Basic " + Base64.encodeToString((userID + ":" + base64HashPassword).getBytes(), 0).replaceAll("\n","");
    }


    /**
     * Classifies a path by MIME type: image, audio, video and text match on the top-level type,
     * Office and PDF types on the exact full string, and anything unknown or unmapped stays
     * FILETYPE_OTHER. initMimetype runs first so mMimeTypes is loaded.
     */
    public static int getFileTypes(Context context, String uploadFilePath) {


        int nFileType = Constants.FILETYPE_OTHER;

        initMimetype(context);
        String strFileMimeType = mMimeTypes.getMimeType(uploadFilePath);
        if (strFileMimeType != null) {

            // The part before the first slash is the top-level type, e.g. image/png gives image.
            String[] strFileType = strFileMimeType.split("/");

            if(strFileType[0].equals("image")) {
                nFileType = Constants.FILETYPE_PHOTO;
            }
            else if(strFileType[0].equals("audio")) {
                nFileType = Constants.FILETYPE_AUDIO;
            }
            else if(strFileType[0].equals("video")) {
                nFileType = Constants.FILETYPE_VIDEO;
            }
            else if(strFileType[0].equals("text")) {
                nFileType = Constants.FILETYPE_TXT;
            }
            else if(strFileMimeType.equals("application/msword")) {
                nFileType = Constants.FILETYPE_DOC;
            }
            else if(strFileMimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                nFileType = Constants.FILETYPE_DOC;
            }
            else if(strFileMimeType.equals("application/vnd.ms-excel")) {
                nFileType = Constants.FILETYPE_XLS;
            }
            else if(strFileMimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                nFileType = Constants.FILETYPE_XLS;
            }
            else if(strFileMimeType.equals("application/vnd.ms-powerpoint")) {
                nFileType = Constants.FILETYPE_PPT;
            }
            else if(strFileMimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                nFileType = Constants.FILETYPE_PPT;
            }
            else if(strFileMimeType.equals("application/pdf")) {
                nFileType = Constants.FILETYPE_PDF;
            }
        }
        return nFileType;
    }

    /**
     * Sets the database path, makes sure the shared DatabaseHandler exists and is open, then
     * creates the tables and delete triggers inside one transaction; IF NOT EXISTS lets repeated
     * calls leave existing data alone. Returns false after rolling back at the first statement
     * whose executeSQL code is non-zero, true after commit.
     */
    public static Boolean initDatabase(Context context) {
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // Both branches set the same internal path; mounted external storage only adds creating
        // the capture folders that getPhotoPath returns.
        if(isSDPresent) {
            Constants.DB_PATH = String.format("/data/data/%s/databases/", context.getApplicationContext().getPackageName());
            if(new File("/sdcard/CadiSense/").exists() == false)
                new File("/sdcard/CadiSense/").mkdirs();
            if(new File("/sdcard/CadiSense/capture/").exists() == false)
                new File("/sdcard/CadiSense/capture/").mkdirs();
        }
        else {
            Constants.DB_PATH = String.format("/data/data/%s/databases/", context.getApplicationContext().getPackageName());
        }

        // The handler is built once and kept in DatabaseUtil; later calls reuse it and only reopen
        // it when it is closed.
        if(DatabaseUtil.dbHandler == null) {
            try {
                DatabaseUtil.dbHandler = new DatabaseHandler(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(!DatabaseUtil.dbHandler.isOpen()) {
            DatabaseUtil.dbHandler.openDatabase();
        }
        DatabaseHandler dbHandler = DatabaseUtil.dbHandler;
        String strQuery;
        boolean isSuccess = true;

        // The explicit begin lets each rollback below undo every table already created in this
        // call.
        strQuery = "begin";
        dbHandler.executeSQL(strQuery);

        // UNIQUE(fullname) rejects a second kid with the same name.
        strQuery = "CREATE TABLE IF NOT EXISTS table_kids (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fullname text, gender int, dob text, birth_cer_id text, photo text, UNIQUE(fullname))";
        int nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_manual_records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, weight double, height double, head_circumference double, temperature double, assessment text, free_text text, create_date int, kid_id int)";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_manual_record_images (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, manual_record_id int, photo text)";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_automatic_records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sensor_id text, monitor_start_date text, monitor_end_date text, free_text text, create_date int, kid_id int, last_sync_date int )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        // The unique key on sensor, received date and record rejects a repeated reading for the
        // same record.
        strQuery = "CREATE TABLE IF NOT EXISTS table_temperature (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, automatic_record_id int, received_date int, value double, sensor_id text, UNIQUE(sensor_id, received_date , automatic_record_id) )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_sensors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sensor_id text, sensor_name text, automatic_record_id int )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_reminder (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name text, description text, due_date int, remind_date int, status int, kid_id int, before_day int, course text )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_user_setting (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id text, user_pwd text, nick_name text, gender int, dob int, photo text, mobile_number text )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_system_setting (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, sensor_duration int, reminder_duration int, templature_unit tinyint, templature_threshold double, sign_in tinyint, notification_time text )";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TABLE IF NOT EXISTS table_notification_queue (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, recordID int, sensorID text, lastSyncDate int, temperature double)";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }


        // Deleting a kid removes its manual, automatic and reminder rows; those deletes fire the
        // next two triggers, which remove images and temperature rows, so one kid delete clears
        // the whole chain.
        strQuery = "CREATE TRIGGER IF NOT EXISTS delete_kid_trigger after delete on table_kids " +
                "begin " +
                "delete from table_manual_records where kid_id = old.id; " +
                "delete from table_automatic_records where kid_id = old.id; " +
                "delete from table_reminder where kid_id = old.id; " +
                "end";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TRIGGER IF NOT EXISTS delete_manual_record_trigger after delete on table_manual_records " +
                "begin " +
                "delete from table_manual_record_images where manual_record_id = old.id; " +
                "end";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        strQuery = "CREATE TRIGGER IF NOT EXISTS delete_auto_record_trigger after delete on table_automatic_records " +
                "begin " +
                "delete from table_temperature where automatic_record_id = old.id; " +
                "end";
        nErrorCode = dbHandler.executeSQL(strQuery);
        if (nErrorCode != 0) {
            isSuccess = false;
            dbHandler.executeSQL("rollback");
            return isSuccess;
        }

        dbHandler.executeSQL("commit");

        return isSuccess;
    }

    /**
     * Decodes at one eighth of each side. Paths containing capture are then scaled to exactly
     * new_width by new_height and, when wider than tall, rotated 90 degrees after scaling, so the
     * result is new_height wide and new_width tall; other paths return the eighth-size decode as
     * is.
     */
    public static Bitmap getBitmapByPath(String file, int new_width, int new_height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap thmbnail;
        if(file.contains("capture")) {
            Bitmap b = BitmapFactory.decodeFile(file, options);

            int width = b.getWidth();
            int height = b.getHeight();

            float scaleWidth = ((float) new_width) / width;
            float scaleHeight = ((float) new_height) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            float rotatedWidth;
            float rotatedHeight;
            if(width > height) {
                rotatedWidth = new_width / height;
                rotatedHeight = width * new_width / height / width;
                matrix.postRotate(90);
            }
            else
            {
                rotatedWidth = new_width / width;
                rotatedHeight = height * new_width/ width / height;
            }

            thmbnail = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        }
        else {
            thmbnail = BitmapFactory.decodeFile(file, options);
        }
        return thmbnail;
    }

    /**
     * Two-pass decode: reads the bounds, picks a power-of-two sample size, decodes, then turns
     * landscape images 90 degrees and scales them to screenWidth. An IOException is printed and
     * returns null.
     */
    public static Bitmap getRecordBitmapByPath(String url, float screenWidth, float screenHeight) {
        File f = new File(url);

        Bitmap b = null;
        try {
            //Decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            if (o.outHeight > screenHeight || o.outWidth > screenWidth) {
                // The sample size is 2 raised to the rounded base-0.5 log of screenHeight over the
                // longer side; e.g. a 4000-pixel side with screenHeight 1000 gives log(0.25) /
                // log(0.5) = 2, so scale 4. Images that fit keep scale 1.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(screenHeight / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

            int width = b.getWidth();
            int height = b.getHeight();

            Matrix matrix = new Matrix();

            float rotatedWidth;
            float rotatedHeight;
            // Landscape images are rotated and both axes scaled by screenWidth / height, since
            // width * screenWidth / height / width reduces to that; portrait ones scale by
            // screenWidth / width. E.g. a 1000x750 decode with screenWidth 1080 turns to 750x1000
            // and scales by 1.44 to 1080x1440.
            if(width > height) {
                rotatedWidth = screenWidth / height;
                rotatedHeight = width * screenWidth / height / width;
                matrix.postRotate(90);
            } else
            {
                rotatedWidth = screenWidth / width;
                rotatedHeight = height * screenWidth / width / height;
            }
            matrix.postScale(rotatedWidth, rotatedHeight);

            // "RECREATE" THE NEW BITMAP
            b = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Builds eight distinct decimal digits in random order by drawing 0 to 9 and skipping repeats
     * until eight are held, so two digits are always missing; while fewer than eight are held,
     * each draw has at least a 3 in 10 chance of a new digit.
     */
    public static String getRandomNumberString() {
        String ret = "";
        Vector<Integer> uniqueNumbers = new Vector<Integer>();
        while(uniqueNumbers.size() < 8)
        {
            int r = (int)(Math.random() * 10);
            r = Math.abs(r);
            if( ! uniqueNumbers.contains(new Integer(r)) )
            {
                uniqueNumbers.addElement(new Integer(r));
            }
        }
        for (int i = 0; i < uniqueNumbers.size(); i++) {
            Integer num = uniqueNumbers.get(i);
            ret += String.valueOf(num);
        }
        return ret;
    }

    /**
     * Appends three literal zeros to create_date, which multiplies a seconds value by 1000, and
     * adds the device's offset from UTC at the current moment as sign, hours and minutes. E.g.
     * 1425700000 at 330 minutes ahead gives 1425700000000+0530, and 300 minutes behind gives
     * -0500.
     */
    public static String getTimestampWithTimeZone(long create_date) {
        TimeZone local_tz = TimeZone.getDefault();
        int timezone = (local_tz.getOffset(System.currentTimeMillis()) / 60000);
        String timestampStr;
        if(timezone >= 0)
            timestampStr = String.format("%d000+%02d%02d", create_date, timezone / 60, timezone % 60);
        else
            timestampStr = String.format("%d000-%02d%02d", create_date, -timezone / 60, -timezone % 60);
        return timestampStr;
    }

    /**
     * Returns the capture folder on external storage when it is mounted, otherwise a capture
     * folder in the app's private data directory; initDatabase creates only the external one.
     */
    public static String getPhotoPath(Context context) {
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        String photoPath;
        if(isSDPresent) {
            photoPath = "/sdcard/CadiSense/capture";
        }
        else {
            photoPath = String.format("/data/data/%s/capture", context.getApplicationContext().getPackageName());
        }
        return photoPath;
    }
}
