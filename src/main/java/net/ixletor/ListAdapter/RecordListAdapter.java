/*
 * Builds rows for Record entries in one of three layouts: an auto-record layout with start and end
 * dates and highest, lowest and latest temperatures, and two manual-record layouts with weight,
 * height, circum and temperature, chosen by whether a photo path is set. Every temperature follows
 * one rule: positive values below TEMPER_MAX_VALUE are converted and formatted, larger ones read
 * "Hi", 0 reads "-.-" and negatives read "Lo". Auto rows query DatabaseUtil for the last
 * temperature within the record's dates on each bind, and all of getView runs inside a catch-all
 * block.
 */
package net.ixletor.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;
import net.ixletor.View.RecordListItemWrapper;

public class RecordListAdapter extends ArrayAdapter<Record> {
	/**
	 * member fields.
	 */
	private Context context = null;
	
	public RecordListAdapter(Context context, int textViewResourceId, ArrayList<Record> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	/**
	 * Display the list view items information.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordListItemWrapper rowWrapper;
		
		// Any exception thrown while binding is caught below and only logged with a fixed message;
		// the method then returns whatever row holds, which is convertView if the failure came
		// before inflation.
		try
		{
			Record item = getItem(position);
			// A recycled row is reused only when context is null; with a context a row is inflated
			// on each call, so the layout follows the current item's type and photo.
			if (row != null && context == null) {
				rowWrapper = (RecordListItemWrapper)row.getTag();
			}
			else {	
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Record type 0 selects the auto-record layout; for other types a non-empty photo
				// path selects manualrecord_listitem1 and an empty one manualrecord_listitem2.
				if (item.getRecord_type() == 0)
					row = inflater.inflate(R.layout.autorecord_listitem, null);
				else if (!item.getPhoto().equals("")) {
					row = inflater.inflate(R.layout.manualrecord_listitem1, null);
					
				}
				else {
					row = inflater.inflate(R.layout.manualrecord_listitem2, null);
				}
				
				rowWrapper = new RecordListItemWrapper(row);
				row.setTag(rowWrapper);
			}
			
			// Both background layouts are fetched for either record type; the gender test in each
			// branch then colors them.
			LinearLayout layoutBar = rowWrapper.getLayoutBar() ;
			LinearLayout layoutContent = rowWrapper.getLayoutContent();
	
			if (item != null) {
				if (item.getRecord_type() == 0) {	// auto record
					// acquire resource.
					TextView tv_Title = rowWrapper.getTextTitle();
					TextView tv_Day = rowWrapper.getTextDay();
					TextView tv_Description = rowWrapper.getTextDescription();
					TextView tv_Start = rowWrapper.getTextStart();
					TextView tv_End = rowWrapper.getTextEnd();
					TextView tv_TemperNow = rowWrapper.getTextTop();
					TextView tv_TemperUp = rowWrapper.getTextDown();
					TextView tv_TemperDown = rowWrapper.getTextNow();
					
					// if kid is male.
					if (item.getKid().getGender() == 0) {
						layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_m));
						layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_MALE_BG_COLOR));
					}
					else {
						layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_w));
						layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_Female_BG_COLOR));
					}
					
					// update title & description information.
					tv_Title.setText(item.getDescription().split("\n")[0]);
					// The title above is the description's first line, so "Fever\nGave medicine"
					// titles the row "Fever" while the description view shows both lines; the day
					// line turns the kid's birth date into a timestamp and passes it with the
					// record's day to Utils.calcDateDiff.
					String dobDate = item.getKid().getDob();
					long dobTimeStamp = Utils.getTimeStampFromFixDateStr(dobDate);
					String dateStr = Utils.calcDateDiff(dobTimeStamp, item.getDay());
					tv_Day.setText(String.format("%s as of %s", dateStr, Utils.getDateStrFromGMTDate(dobDate)));
					tv_Description.setText(item.getDescription());
					
					// update star-end date information.
					tv_Start.setText(" Start On: " + item.getStartDate());
					tv_End.setText(" End On: " + item.getEndDate());
					
					// update high temperature.
					double highestTemper = item.getHigh_temperature();
					// Positive values are red only when strictly above the threshold, black
					// otherwise, and read "Hi" at or above TEMPER_MAX_VALUE; 0 means no value, and
					// a negative value reads "Lo" in cyan.
					if (highestTemper > 0) {
						if (highestTemper > Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
							tv_TemperUp.setTextColor(Color.RED);
						else
							tv_TemperUp.setTextColor(Color.BLACK);
						
						if (highestTemper < Constants.TEMPER_MAX_VALUE) // not high value.
							tv_TemperUp.setText(String.format("%.1f%s", Utils.convertTemperature(highestTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
						else	// high value
							tv_TemperUp.setText("Hi");
					}				
					else if (highestTemper == 0) {					
						tv_TemperUp.setTextColor(Color.BLACK);
						tv_TemperUp.setText("-.-");
					}				
					else {				
						tv_TemperUp.setTextColor(Color.CYAN);
						tv_TemperUp.setText("Lo");
					}
				
					// update low temperature
					double lowestTemper = item.getLow_temperature();
					// Same display rule as the highest temperature; for example -1 lands in the
					// last branch and shows "Lo".
					if (lowestTemper > 0) {
						if (lowestTemper > Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
							tv_TemperDown.setTextColor(Color.RED);
						else
							tv_TemperDown.setTextColor(Color.BLACK);
						
						if (lowestTemper < Constants.TEMPER_MAX_VALUE) // not high value.
							tv_TemperDown.setText(String.format("%.1f%s", Utils.convertTemperature(lowestTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
						else	// high value
							tv_TemperDown.setText("Hi");
					}				
					else if (lowestTemper == 0) {					
						tv_TemperDown.setTextColor(Color.BLACK);
						tv_TemperDown.setText("-.-");
					}				
					else {				
						tv_TemperDown.setTextColor(Color.CYAN);
						tv_TemperDown.setText("Lo");			
					}
					
					// update now temperature
					double nowTemper = DatabaseUtil.getLastTemperature(item.getId(), item.getStartDate(), item.getEndDate()).getValue();
					if (nowTemper > 0) {						
						if (nowTemper > Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
							tv_TemperNow.setTextColor(Color.RED);
						else
							tv_TemperNow.setTextColor(Color.BLACK);
						
						if (nowTemper < Constants.TEMPER_MAX_VALUE) // not high value.
							tv_TemperNow.setText(String.format("%.1f%s", Utils.convertTemperature(nowTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
						else	// high value
							tv_TemperNow.setText("Hi");
					}				
					else if (nowTemper == 0) {					
						tv_TemperNow.setTextColor(Color.BLACK);
						tv_TemperNow.setText("-.-");
					}				
					else {				
						tv_TemperNow.setTextColor(Color.CYAN);
						tv_TemperNow.setText("Lo");			
					}
					
				}
				else {	// manual record
	
					// update photo information.
					if (!item.getPhoto().equals("")) {
						// The photo view is touched only when a path is set, matching the layout
						// choice made at inflation; the 75x75 bitmap is decoded once and cached on
						// the Record.
						ImageView imgRecord = rowWrapper.getImgRecord();
						if (!item.getPhoto().equals("")) {
							if (item.getBitmap() == null)
					    		item.setBitmap(Utils.getBitmapByPath(item.getPhoto(), 75, 75));
		
							imgRecord.setImageBitmap(item.getBitmap());
						}
					}
					
					// acuire resource.
					ImageView imgWeight = rowWrapper.getImgWeight();
					ImageView imgHeight = rowWrapper.getImgHeight();
					ImageView imgCircum = rowWrapper.getImgCircum();
					ImageView imgTemperature = rowWrapper.getImgTemperature();
					
					TextView tv_Title = rowWrapper.getTextTitle();
					TextView tv_Day = rowWrapper.getTextDay();
					TextView tv_Description = rowWrapper.getTextDescription();		
					TextView tv_Weight = rowWrapper.getTextWeight();
					TextView tv_Height = rowWrapper.getTextHeight();
					TextView tv_Circum = rowWrapper.getTextCircum();
					TextView tv_Temperature = rowWrapper.getTextTemperature();
					
					// if kid is male.
					if (item.getKid().getGender() == 0) {
						layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_m));
						layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_MALE_BG_COLOR));
					}
					else {
						layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_w));
						layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_Female_BG_COLOR));
					}
					
					// update title & description information.
					tv_Title.setText(item.getDescription().split("\n")[0]);
					String dobDate = item.getKid().getDob();
					long dobTimeStamp = Utils.getTimeStampFromFixDateStr(dobDate);
					String dateStr = Utils.calcDateDiff(dobTimeStamp, item.getDay());
					tv_Day.setText(String.format("%s as of %s", dateStr, Utils.getDateStrFromGMTDate(dobDate)));				
					tv_Description.setText(item.getDescription());			
					// Measurements print with one decimal, so a weight of 12.34 shows "12.3kg".
					tv_Weight.setText(String.format("%.1fkg", item.getWeight()));
					tv_Height.setText(String.format("%.1fcm", item.getHeight()));
					tv_Circum.setText(String.format("%.1fcm", item.getCircum()));
					
					// set temperature
					double temperature = item.getTemperature();				
					// Same sign-based rule as the auto record's temperatures: positive, 0 or
					// negative select the formatted value, "-.-" or "Lo".
					if(temperature > 0) {				
						if(temperature > Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
							tv_Temperature.setTextColor(Color.RED);					
						else
							tv_Temperature.setTextColor(Color.BLACK);	
					if(temperature < Constants.TEMPER_MAX_VALUE)
						tv_Temperature.setText(String.format("%.1f%s", Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
					else
						tv_Temperature.setText("Hi");
					}
					else if (temperature == 0) {				
						tv_Temperature.setTextColor(Color.BLACK);
						tv_Temperature.setText("-.-");
					}				
					else {				
						tv_Temperature.setTextColor(Color.CYAN);
						tv_Temperature.setText("Lo");			
					}
					
					// A zero measurement hides both its icon and its text with GONE, which also
					// removes their space from the layout; a temperature of 0 is hidden too, so
					// its "-.-" text is never visible.
					if (item.getWeight() == 0) {
						imgWeight.setVisibility(View.GONE);
						tv_Weight.setVisibility(View.GONE);				
					}
					
					if (item.getHeight() == 0) {
						imgHeight.setVisibility(View.GONE);
						tv_Height.setVisibility(View.GONE);
					}
					
					if (item.getCircum() == 0) {
						imgCircum.setVisibility(View.GONE);
						tv_Circum.setVisibility(View.GONE);
					}
					
					if (item.getTemperature() == 0) {
						imgTemperature.setVisibility(View.GONE);
						tv_Temperature.setVisibility(View.GONE);					
					}
				}
			}	
		}
		catch (Exception e)
		{
			Log.v("error", "recordlist error");
		}
		
		return row;
	}
}
