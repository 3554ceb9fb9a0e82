/*
 * Caches the children of one inflated monitor row: each getter searches base by id on its first
 * call and keeps what it finds, so later calls cost only a field read.
 */
package net.ixletor.View;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixletor.CadiSense.R;

/**
 * Row holder for monitor_listitem (MonitorListAdapter).
 * Child views are looked up on first use and kept.
 */
public class MonitorListItemWrapper {
	/**
	 * member fields.
	 */
	private View base;
	/**
	 * Null until the matching getter runs; if base has no view with that id, the field stays null
	 * and every call searches again.
	 */
	private TextView textView0 = null;
	private TextView textView1 = null;
	private TextView textView2 = null;
	private TextView textView3 = null;
	private LinearLayout layoutBar = null;
	private LinearLayout layoutContent = null;
	
	/**
	 * base must be the row view itself; no search happens until a getter is called.
	 */
	public MonitorListItemWrapper(View base) {
		this.base = base;
	}
	
	public TextView getTextView0() {
		if (textView0 == null)
			textView0 = (TextView)base.findViewById(R.id.textView0);
		return textView0;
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
	
	public TextView getTextView3() {
		if (textView3 == null)
			textView3 = (TextView)base.findViewById(R.id.textView3);
		return textView3;
	}
	
	public LinearLayout getLayoutBar() {
		if (layoutBar == null)
			layoutBar = (LinearLayout)base.findViewById(R.id.layoutBar);
		return layoutBar;
	}
	
	public LinearLayout getLayoutContent() {
		if (layoutContent == null)
			layoutContent = (LinearLayout)base.findViewById(R.id.layoutContent);
		return layoutContent;
	}
}
