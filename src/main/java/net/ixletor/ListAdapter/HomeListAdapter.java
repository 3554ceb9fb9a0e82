/*
 * Binds each Kid to a home_listitem row with gender-based drawables, photo, name, birth date, the
 * next reminder and the last recorded temperature. The reminder and the temperature come from
 * DatabaseUtil queries by kid id on every getView call. All info buttons share one listener, which
 * is set through onClickListner before rows are bound; each button carries its Kid as tag and its
 * position as id, so that listener can tell the rows apart.
 */
package net.ixletor.ListAdapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Kid;
import net.ixletor.Entity.Reminder;
import net.ixletor.View.HomeListItemWrapper;

public class HomeListAdapter extends ArrayAdapter<Kid> {
	/**
	 * member fields.
	 */
	private Context context = null;
	
	/**
	 * Listener attached to every row's info button; it stays null until onClickListner is called,
	 * and rows bound before that get no handler.
	 */
	View.OnClickListener mClickListner;
	
	public HomeListAdapter(Context context, int textViewResourceId, ArrayList<Kid> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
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
		HomeListItemWrapper rowWrapper;
		
		// A recycled row and its tagged wrapper are reused only when context is null; with the
		// constructor's context, a fresh row is inflated and its wrapper stored in the tag on
		// every call.
		if (row != null && context == null) {
			rowWrapper = (HomeListItemWrapper)row.getTag();
		}
		else {	
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.home_listitem, null);

			rowWrapper = new HomeListItemWrapper(row);
			row.setTag(rowWrapper);
		}
		
		Kid item = getItem(position);
		if (item != null) {
			// acquire resource.
			LinearLayout layoutBar = rowWrapper.getLayoutBar();
			LinearLayout layoutContent = rowWrapper.getLayoutContent();
			ImageView imgIcon = rowWrapper.getImageIcon();
			ImageView imgInfo = rowWrapper.getImageInfo();			
			ImageView imgKid = rowWrapper.getImageKid();
			ImageView imgReminder = rowWrapper.getImageReminder();
			ImageView imgMonitor = rowWrapper.getImageMonitor();
			TextView txtKid = rowWrapper.getTextKid();
			TextView txtBirthday = rowWrapper.getTextBirthday();
			TextView txtReminder = rowWrapper.getTextReminder();
			TextView txtMonitor = rowWrapper.getTextMonitor();		
			
			// update info btn state
			imgInfo.setTag(item);
			// The Kid set as tag and the position stored as view id are what the shared listener
			// has to identify the pressed row.
			imgInfo.setOnClickListener(mClickListner);
			imgInfo.setId(position);
			
			// update gender.
			if (item.getGender() == 0) {
				// Gender 0 selects the male section, background, icon and edit-button drawables;
				// any other value falls to the female set.
				layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_m));	
				layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_MALE_BG_COLOR));
				imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_ic_m));
				imgInfo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_btn_editm));
			}
			else {
				layoutBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_section_w));				
				layoutContent.setBackgroundColor(context.getResources().getColor(R.color.LIST_Female_BG_COLOR));
				imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_ic_w));
				imgInfo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_btn_editw));
			}
			
			// update kid picture show.
			if (!item.getPhoto().equals("")) {
				// The bitmap is decoded from the photo path at 75x75 only once and cached on the
				// Kid, so later binds of the same kid reuse it; an empty path shows the frame
				// drawable instead.
				if (item.getBitmap() == null)
		    		item.setBitmap(Utils.getBitmapByPath(item.getPhoto(), 75, 75));

				imgKid.setImageBitmap(item.getBitmap());
			}
			else {
				imgKid.setImageDrawable(context.getResources().getDrawable(R.drawable.home_kid_frame));
			}
			txtKid.setText(item.getName());
			txtBirthday.setText(item.getDob() + "(" + Utils.calcDateDiffFromNow(item.getDob()) + ")");
			
			
			// update reminder detail infomation.
			String reminderDate = "";
			// When no reminder lies ahead, both reminder views are made invisible and the text is
			// set to the empty string below.
			Reminder reminder = DatabaseUtil.getNextReminderSinceNow(item.getId());
			if (reminder == null) {
				imgReminder.setVisibility(View.INVISIBLE);
				txtReminder.setVisibility(View.INVISIBLE);
			}
			else {			
				// The course appears only when non-empty, giving "<name> <course> on <due>";
				// otherwise the text is "<name> on <due>".
				if (!reminder.getCourse().equals(""))
					reminderDate = String.format("%s %s on %s",  reminder.getName(), reminder.getCourse(), reminder.getDueDate());
				else
					reminderDate = String.format("%s on %s",  reminder.getName(), reminder.getDueDate());
			}
			txtReminder.setText(reminderDate);

			
			// update temperator monitoring detail information.
			String lastTemper = DatabaseUtil.getLastRecordTemper(item.getId());
			// An empty string means no recorded reading, so the monitor icon and text are made
			// invisible; otherwise the text is rendered as HTML.
			if (lastTemper.equals("")) {
				imgMonitor.setVisibility(View.INVISIBLE);
				txtMonitor.setVisibility(View.INVISIBLE);
			}
			else {
				txtMonitor.setText(Html.fromHtml(lastTemper));
			}
		}
		
		return row;
	}
}
