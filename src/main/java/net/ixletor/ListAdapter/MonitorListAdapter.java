/*
 * Renders Monitor entries as monitor_listitem rows with the kid's temperature title, the linked
 * record's sensor, gender colors and the latest reading. A reading is shown only if it was
 * received within 30 minutes of now; otherwise the row shows placeholders. Shown readings are
 * labelled as today's or as of their time, colored against the default threshold and converted to
 * the default unit.
 */
package net.ixletor.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.ixletor.CadiSense.R;
import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Monitor;
import net.ixletor.View.MonitorListItemWrapper;

public class MonitorListAdapter extends ArrayAdapter<Monitor> {
	
	private Context context = null;
	private Monitor record = null;	
	
	public MonitorListAdapter(Context context, int textViewResourceId, ArrayList<Monitor> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MonitorListItemWrapper rowWrapper;
		
		if (row != null && context == null) {
			rowWrapper = (MonitorListItemWrapper)row.getTag();
		}
		else {	
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.monitor_listitem, null);

			rowWrapper = new MonitorListItemWrapper(row);
			row.setTag(rowWrapper);
		}
		
		Monitor item = getItem(position);
		if (item != null) {
			// acquire resource.
			TextView textView0 = rowWrapper.getTextView0();
			TextView textView1 = rowWrapper.getTextView1();
			TextView textView2 = rowWrapper.getTextView2();
			TextView textView3 = rowWrapper.getTextView3();
			LinearLayout layoutBar = rowWrapper.getLayoutBar() ;
			LinearLayout layoutContent = rowWrapper.getLayoutContent();
						
			// set Name of kid.
			if (item.getKid().getId() != 0)
				textView0.setText(String.format("%s's Temperature", item.getKid().getName()));
			
			// set name of record.
			if (item.getRecord().getId() != 0)
				textView1.setText(item.getRecord().getSensor());
			else
				textView1.setText("---");
								
			// if kid is male.
			if (item.getKid().getGender() == 0) {
				// Gender 0 picks the male section drawable and background color; any other value
				// picks the female ones.
				layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_m));
				layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_MALE_BG_COLOR));
			}
			else {
				layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_w));
				layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_Female_BG_COLOR));
			}
			
			// set Temperature & set recv time.
			if (item.getTemperature().getId() != 0) {
				// The age check below allows 30 * 60 * 1000 = 1,800,000 ms, so a reading received
				// 31 minutes ago fails it and gets the same placeholders as a missing one.
				long nowtimeStamp = System.currentTimeMillis();
				long rectimeStamp = item.getTemperature().getRecvDate();
				
				// check that recved signal within 30minutes.
				if ((nowtimeStamp - rectimeStamp) <= (30 * 60 * 1000)) {
					Date nowDate = new Date(nowtimeStamp);
					Date recvDate = new Date(rectimeStamp);
					
					// set recv time
					String recvDateStr = Utils.getDateAndTimeFromTimeStamp(item.getTemperature().getRecvDate());
					// The day match compares local calendar fields, so a reading from 23:50 viewed
					// at 00:10 passes the 30-minute check yet is labelled "Latest temperature as
					// of" rather than "Today".
					if ((nowDate.getYear() == recvDate.getYear()) && 
						(nowDate.getMonth() == recvDate.getMonth()) && 							
						(nowDate.getDate() == recvDate.getDate())) {
						textView2.setText(String.format("Today %s", recvDateStr));
					}
					else {
						textView2.setText(String.format("Latest temperature as of %s", recvDateStr));
					}
					
					// set temperature					
					double temperature = item.getTemperature().getValue();
					// A value of exactly 0 leaves the temperature text untouched; values below the
					// threshold are black, at or above it red.
					if (temperature != 0) {
						if (temperature < Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
							textView3.setTextColor(Color.BLACK);
						else
							textView3.setTextColor(Color.RED);					
						
						// Converted to the default unit and printed with one decimal, with ˚C for
						// unit 0 and ˚F otherwise; a converted 38.46 prints as "38.5˚C".
						textView3.setText(String.format("%.1f%s", Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
					}
				}
				else {
					textView3.setTextColor(Color.BLACK);
					textView3.setText("-.-");
				
					textView2.setText("---");
				}
			} else {
				// A temperature id of 0 means no reading, shown with the same placeholders as a
				// stale one.
				textView3.setTextColor(Color.BLACK);
				textView3.setText("-.-");
			
				textView2.setText("---");
			}
		}
		
		return row;
	}
}
