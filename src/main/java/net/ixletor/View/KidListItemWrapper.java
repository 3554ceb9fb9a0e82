package net.ixletor.View;

import android.view.View;
import android.widget.TextView;

import net.ixletor.CadiSense.R;

/**
 * Row holder for kid_listitem (KidListAdapter).
 * Child views are looked up on first use and kept.
 */
public class KidListItemWrapper {
	/**
	 * member fields.
	 */
	private View base;
	private TextView textView1 = null;
	private TextView textView2 = null;
	
	public KidListItemWrapper(View base) {
		this.base = base;
	}
	
	public TextView getTextView1() {
		if (textView1 == null)
			textView1 = (TextView)base.findViewById(R.id.textView1);
		return textView1;
	}
	
	public TextView getTextView2() {
		if (textView2 == null)
			textView2 = (TextView)base.findViewById(R.id.textView2);
		return textView2;
	}
}
