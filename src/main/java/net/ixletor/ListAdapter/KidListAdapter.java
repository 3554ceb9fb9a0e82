/*
 * Shows each Kid of a list held by reference as a kid_listitem row with its name and its birth
 * date followed by Utils.calcDateDiffFromNow of that date in parentheses, so getCount follows the
 * list's current size.
 */
package net.ixletor.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixletor.CadiSense.R;
import net.ixletor.Common.Utils;
import net.ixletor.Entity.Kid;
import net.ixletor.View.KidListItemWrapper;

public class KidListAdapter extends BaseAdapter {
	/**
	 * member fields.
	 */
	private Context context = null;
	private ArrayList<Kid> itemList = null;
	
	public KidListAdapter(Context context, ArrayList<Kid> itemList) {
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
		// Returns the kid's own id rather than the position, so click callbacks that receive an
		// item id get the kid's id.
		return this.itemList.get(position).getId();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		KidListItemWrapper rowWrapper;
		
		// A recycled row is reused only when context is null; otherwise a fresh row is inflated
		// and its wrapper kept in the tag.
		if (row != null && context == null) {
			rowWrapper = (KidListItemWrapper)row.getTag();
		}
		else {	
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.kid_listitem, null);

			rowWrapper = new KidListItemWrapper(row);
			row.setTag(rowWrapper);
		}
		
		Kid item = itemList.get(position);
		if (item != null) {
			// acquire resource.
			TextView textView1 = rowWrapper.getTextView1();
			TextView textView2 = rowWrapper.getTextView2();		
			
			textView1.setText(item.getName());	
			String showStr = item.getDob() + "(" + Utils.calcDateDiffFromNow(item.getDob()) + ")";			
			textView2.setText(showStr);
		}
		return row;
	}
}
