/*
 * Gives a home list row's adapter cached access to the row's child views. It wraps one inflated
 * row view, and each getter finds its child by resource id on its first call and then keeps it in
 * a field. A later call for the same child skips the tree search. A child the row lacks stays
 * null, so it is searched for again on every call.
 */
package net.ixletor.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixletor.CadiSense.R;

/**
 * Row holder for home_listitem (HomeListAdapter).
 * Child views are looked up on first use and kept.
 */
public class HomeListItemWrapper {
	/**
	 * member fields.
	 */
	private View base;
	/**
	 * Each cache field starts null and is filled by its getter. The cast in that getter throws
	 * ClassCastException if the row's view under that id is of another type.
	 */
	private LinearLayout layoutBar = null;
	private LinearLayout layoutContent = null;
	private ImageView imageIcon = null;
	private ImageView imageInfo = null;
	private ImageView imageKid = null;
	private ImageView imageReminder = null;
	private ImageView imageMonitor = null;
	private TextView textKid = null;
	private TextView textBirthday = null;
	private TextView textReminder = null;
	private TextView textMonitor = null;
	
	/**
	 * Nothing is looked up here, so a wrapper is cheap to make per row; base must be the row whose
	 * children the getters read.
	 */
	public HomeListItemWrapper(View base) {
		this.base = base;
	}
	
	public LinearLayout getLayoutBar() {
		if (layoutBar == null)
			layoutBar = (LinearLayout)base.findViewById(R.id.item_bar);
		return layoutBar;
	}
	
	public LinearLayout getLayoutContent() {
		if (layoutContent == null)
			layoutContent = (LinearLayout)base.findViewById(R.id.item_content);
		return layoutContent;
	}
	
	public ImageView getImageIcon() {
		if (imageIcon == null)
			imageIcon = (ImageView)base.findViewById(R.id.imgIcon);
		return imageIcon;
	}
	
	public ImageView getImageInfo() {
		if (imageInfo == null)
			imageInfo = (ImageView)base.findViewById(R.id.imgInfo);
		return imageInfo;
	}
	
	public ImageView getImageKid() {
		if (imageKid == null)
			imageKid = (ImageView)base.findViewById(R.id.imgKid);
		return imageKid;
	}
	
	public ImageView getImageReminder() {
		if (imageReminder == null)
			imageReminder = (ImageView)base.findViewById(R.id.imgReminder);
		return imageReminder;
	}
	
	public ImageView getImageMonitor() {
		if (imageMonitor == null)
			imageMonitor = (ImageView)base.findViewById(R.id.imgMonitor);
		return imageMonitor;
	}
	
	public TextView getTextKid() {
		if (textKid == null)
			textKid = (TextView)base.findViewById(R.id.txtKid);
		return textKid;
	}
	
	public TextView getTextBirthday() {
		if (textBirthday == null)
			textBirthday = (TextView)base.findViewById(R.id.txtBirthday);
		return textBirthday;
	}
	
	public TextView getTextReminder() {
		if (textReminder == null)
			textReminder = (TextView)base.findViewById(R.id.txtReminder);
		return textReminder;
	}
	
	public TextView getTextMonitor() {
		if (textMonitor == null)
			textMonitor = (TextView)base.findViewById(R.id.txtMonitor);
		return textMonitor;
	}
}
