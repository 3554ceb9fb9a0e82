package net.ixletor.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Entity.Reminder;

/**
 * Reminder list adapter: one row per Reminder with its name, course, due date and how many days
 * before it alerts. Mode 0 (reminder_sublistitem) is the plain list of the add-kid flow, where the
 * ListView takes the taps. Mode 1 (reminder_listitem) adds a delete button that carries the
 * Reminder as its tag and the listener set by onClickListner.
 */
public class ReminderListAdapter extends ArrayAdapter<Reminder> {
	/**
	 * member fields.
	 */
	private Context context = null;
	private int mode = 0;
	
	View.OnClickListener mClickListner;
	
	public ReminderListAdapter(Context context, int textViewResourceId, ArrayList<Reminder> objects, int mode) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.mode = mode;
	}
	
	/**
	 * Stores the listener for each row's delete button (mode 1). Only rows bound after this call
	 * receive it.
	 */
	public void onClickListner( View.OnClickListener aListner)
	{
		mClickListner = aListner;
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
		
		// An adapter keeps its mode, so a recycled row always has the right layout.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mode == 0)
				row = inflater.inflate(R.layout.reminder_sublistitem, null);
			else
				row = inflater.inflate(R.layout.reminder_listitem, null);
		}
		
		Reminder item = getItem(position);
		if (item != null) {
			// acquire resource.
			TextView txtName = (TextView)row.findViewById(R.id.textView0);
			TextView txtCourse = (TextView)row.findViewById(R.id.textView1);
			TextView txtDueDate = (TextView)row.findViewById(R.id.textView2);
			TextView txtBeforeDay = (TextView)row.findViewById(R.id.textView3);
			
			txtName.setText(item.getName());
			
			// User reminders have no course; the line is hidden for them.
			if (!item.getCourse().equals("")) {
				txtCourse.setText(item.getCourse());
				txtCourse.setVisibility(View.VISIBLE);
			}
			else {
				txtCourse.setText("");
				txtCourse.setVisibility(View.GONE);
			}
			
			txtDueDate.setText("Due on " + item.getDueDate());
			txtBeforeDay.setText("Alert " + getStrBeforeDay(item.getBeforeDay()));
			
			// update delete btn state
			if (mode == 1) {
				ImageView imgAction = (ImageView)row.findViewById(R.id.imgAction);
				imgAction.setTag(item);
				imgAction.setOnClickListener(mClickListner);
			}
		}
		
		return row;
	}
	
	/**
	 * Day count as text, e.g. 1 gives "1 day before", 7 "1 week before", 3 "3 days before".
	 */
	private String getStrBeforeDay(int beforeDay) {
		if (beforeDay == 1)
			return "1 day before";
		else if (beforeDay == 7)
			return "1 week before";
		else if (beforeDay == 14)
			return "2 weeks before";
		else if (beforeDay == 30 || beforeDay == 31)
			return "1 month before";
		else
			return String.format("%d days before", beforeDay);
	}
}
