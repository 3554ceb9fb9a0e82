/*
 * Lists Kids by name in kidrecord_listitem rows over a list held by reference, marking a row with
 * a check image when the kid's state is 1. getItemId yields the kid's id, so selection callbacks
 * identify the kid directly rather than by position.
 */
package net.ixletor.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Entity.Kid;
import net.ixletor.View.KidRecordListItemWrapper;

public class KidRecordListAdapter extends BaseAdapter {

	/**
	 * member fields.
	 */
	private Context context = null;
	private ArrayList<Kid> itemList = null;
	
	public KidRecordListAdapter(Context context, ArrayList<Kid> itemList) {
		this.context = context;
		this.itemList = itemList;
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return this.itemList.get(position).getId();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		KidRecordListItemWrapper rowWrapper;
		
		// As in the other adapters, a new row is inflated and wrapped on every call unless context
		// is null.
		if (row != null && context == null) {
			rowWrapper = (KidRecordListItemWrapper)row.getTag();
		}
		else {	
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.kidrecord_listitem, null);

			rowWrapper = new KidRecordListItemWrapper(row);
			row.setTag(rowWrapper);
		}
		
		Kid item = itemList.get(position);
		if (item != null) {
			// acquire resource.
			TextView textView1 = rowWrapper.getTextView1();
			ImageView textView2 = rowWrapper.getTextView2();
						
			textView1.setText(item.getName());
			
			// Only state 1 sets the check_on image; any other state clears the view's background
			// drawable.
			if (item.getState() == 1)
				textView2.setImageDrawable(context.getResources().getDrawable(R.drawable.check_on));
			else				
				textView2.setBackgroundDrawable(null);
		}
		
		return row;
	}
}
