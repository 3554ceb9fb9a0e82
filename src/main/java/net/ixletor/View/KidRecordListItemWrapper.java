package net.ixletor.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixletor.CadiSense.R;

/**
 * Row holder for kidrecord_listitem (KidRecordListAdapter): the kid's name and the check mark.
 * Child views are looked up on first use and kept.
 */
public class KidRecordListItemWrapper {
	/**
	 * member fields.
	 */
	private View base;
	private TextView textView1 = null;
	private ImageView textView2 = null;
	
	public KidRecordListItemWrapper(View base) {
		this.base = base;
	}
	
	public TextView getTextView1() {
		if (textView1 == null)
			textView1 = (TextView)base.findViewById(R.id.textView1);
		return textView1;
	}
	
	public ImageView getTextView2() {
		if (textView2 == null)
			textView2 = (ImageView)base.findViewById(R.id.textView2);
		return textView2;
	}
}
