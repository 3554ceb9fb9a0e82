package net.ixletor.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Temperature;

/**
 * One row per temperature reading: the receive time and the value.
 */
public class TabulateListAdapter extends ArrayAdapter<Temperature> {
	/**
	 * member fields.
	 */
	private Context context = null;
	
	public TabulateListAdapter(Context context, int textViewResourceId, ArrayList<Temperature> objects) {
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
		
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.tabulate_listitem, null);
		}
		
		Temperature item = getItem(position);
		if (item != null) {
			// acquire resource.
			TextView txtTime = (TextView)row.findViewById(R.id.textView1);
			TextView txtTemper = (TextView)row.findViewById(R.id.textView2);
			
			// set recv time
			txtTime.setText(Utils.getDateAndTimeFromTimeStamp(item.getRecvDate()));
			
			// set temperature
			double temperature = item.getValue();
			// Above 0 is a real value, shown as "Hi" from 500 up and red at or over the threshold.
			// 0 means no reading and shows "-.-". Negative shows a cyan "Lo".
			if (temperature > 0) {
				if (temperature < Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD)
					txtTemper.setTextColor(Color.BLACK);
				else
					txtTemper.setTextColor(Color.RED);
				
				if (temperature < Constants.TEMPER_MAX_VALUE) // not high value.
					txtTemper.setText(String.format("%.1f%s", Utils.convertTemperature(temperature, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), ((Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT == 0)? "˚C": "˚F") ));
				else	// high value
					txtTemper.setText("Hi");
			}
			else if (temperature == 0) {
				txtTemper.setTextColor(Color.BLACK);
				txtTemper.setText("-.-");
			}
			else {
				txtTemper.setTextColor(Color.CYAN);
				txtTemper.setText("Lo");
			}
		}
		
		return row;
	}
}
