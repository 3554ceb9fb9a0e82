/*
 * Wraps one record row, of any of the three row layouts, and hands out its children: each getter
 * runs findViewById on base the first time and keeps the result in its field. Because the layouts
 * differ, a getter whose id a given row lacks returns null, and since null is not cached, it
 * repeats the search on every call.
 */
package net.ixletor.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixletor.CadiSense.R;

/**
 * Row holder for the record rows of RecordListAdapter: autorecord_listitem,
 * manualrecord_listitem1 and manualrecord_listitem2. Each getter looks up a view of only some of
 * those layouts.
 * Child views are looked up on first use and kept.
 */
public class RecordListItemWrapper {
	/**
	 * member fields.
	 */
	private View base;
	/**
	 * These use item_bar and item_content, the same id names HomeListItemWrapper reads, so both
	 * row kinds expose their bar and content the same way.
	 */
	private LinearLayout layoutBar = null;
	private LinearLayout layoutContent = null;
	private TextView textTitle = null;
	private TextView textDay = null;
	private TextView textStart = null;
	private TextView textEnd = null;
	private TextView textTop = null;
	private TextView textDown = null;
	private TextView textNow = null;
	private TextView textDescription = null;
	/**
	 * textWeight, textHeight, textCircum and textTemperature each pair with imgWeight, imgHeight,
	 * imgCircum and imgTemperature, looked up by ids that differ only in the txt or img prefix.
	 */
	private TextView textWeight = null;
	private TextView textHeight = null;
	private TextView textCircum = null;
	private TextView textTemperature = null;
	/**
	 * Image fields follow the same rule as the text fields: filled on first lookup and cast to
	 * ImageView, so a view of another type under the id throws ClassCastException.
	 */
	private ImageView imgRecord = null;
	private ImageView imgWeight = null;
	private ImageView imgHeight = null;
	private ImageView imgCircum = null;
	private ImageView imgTemperature = null;
	
	/**
	 * The wrapper takes no part in inflating; base must already be the inflated row so later
	 * getters find its children.
	 */
	public RecordListItemWrapper(View base) {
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
	
	public TextView getTextTitle() {
		if (textTitle == null)
			textTitle = (TextView)base.findViewById(R.id.txtTitle);
		return textTitle;
	}
	
	public TextView getTextDay() {
		if (textDay == null)
			textDay = (TextView)base.findViewById(R.id.txtDay);
		return textDay;
	}
	
	public TextView getTextStart() {
		if (textStart == null)
			textStart = (TextView)base.findViewById(R.id.txtStart);
		return textStart;
	}
	
	public TextView getTextEnd() {
		if (textEnd == null)
			textEnd = (TextView)base.findViewById(R.id.txtEnd);
		return textEnd;
	}
	
	/**
	 * The field and getter say top, but the id looked up is txtUp; setting this text changes
	 * whatever view that id names in the row's layout.
	 */
	public TextView getTextTop() {
		if (textTop == null)
			textTop = (TextView)base.findViewById(R.id.txtUp);
		return textTop;
	}
	
	public TextView getTextDown() {
		if (textDown == null)
			textDown = (TextView)base.findViewById(R.id.txtDown);
		return textDown;
	}
	
	public TextView getTextNow() {
		if (textNow == null)
			textNow = (TextView)base.findViewById(R.id.txtNow);
		return textNow;
	}
	
	public TextView getTextDescription() {
		if (textDescription == null)
			textDescription = (TextView)base.findViewById(R.id.txtDescription);
		return textDescription;
	}
	
	public TextView getTextWeight() {
		if (textWeight == null)
			textWeight = (TextView)base.findViewById(R.id.txtWeight);
		return textWeight;
	}
	
	public TextView getTextHeight() {
		if (textHeight == null)
			textHeight = (TextView)base.findViewById(R.id.txtHeight);
		return textHeight;
	}
	
	public TextView getTextCircum() {
		if (textCircum == null)
			textCircum = (TextView)base.findViewById(R.id.txtCircum);
		return textCircum;
	}
	
	public TextView getTextTemperature() {
		if (textTemperature == null)
			textTemperature = (TextView)base.findViewById(R.id.txtTemperature);
		return textTemperature;
	}
	
	public ImageView getImgRecord() {
		if (imgRecord == null)
			imgRecord = (ImageView)base.findViewById(R.id.imgRecord);
		return imgRecord;
	}
	
	public ImageView getImgWeight() {
		if (imgWeight == null)
			imgWeight = (ImageView)base.findViewById(R.id.imgWeight);
		return imgWeight;
	}
	
	public ImageView getImgHeight() {
		if (imgHeight == null)
			imgHeight = (ImageView)base.findViewById(R.id.imgHeight);
		return imgHeight;
	}
	
	public ImageView getImgCircum() {
		if (imgCircum == null)
			imgCircum = (ImageView)base.findViewById(R.id.imgCircum);
		return imgCircum;
	}
	
	public ImageView getImgTemperature() {
		if (imgTemperature == null)
			imgTemperature = (ImageView)base.findViewById(R.id.imgTemperature);
		return imgTemperature;
	}
}
