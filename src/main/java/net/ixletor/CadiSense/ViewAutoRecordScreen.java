/*
 * Shows a read-only summary of an automatic recording for the record currently selected in
 * RecordViewScreen, including its highest, lowest and latest temperatures. onCreate binds the
 * views, then initInfo fills them and initListener wires the buttons, and only after that is the
 * static instance published. The analysis button opens a context menu. onContextItemSelected
 * matches the menu items by title and hands the same record to ChartScreen or TabulateScreen
 * through their static record fields.
 */
package net.ixletor.CadiSense;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;
import net.ixletor.Navigation.NavigationActivity;
import net.ixletor.Navigation.NavigationGroupActivity;

public class ViewAutoRecordScreen extends NavigationActivity
{
	/**
	 * Set last in onCreate, so other code only sees this screen after every view is bound and
	 * filled.
	 */
	public static ViewAutoRecordScreen instance = null;
	private TextView txtTitle = null;
	private TextView txtDescription = null;
	private TextView txtBirthday = null;
	
	private TextView txtStart = null;
	private TextView txtEnd = null;
	private TextView txtUp = null;
	private TextView txtDown = null;
	private TextView txtNow = null;
	
	private Button btnDone = null;
	private Button btnAnal = null;
	private Button btnCancel = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewautorecord);
        
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        
        txtStart = (TextView) findViewById(R.id.txtStart);
        txtEnd = (TextView) findViewById(R.id.txtEnd);
        txtUp = (TextView) findViewById(R.id.txtUp);
        txtDown = (TextView) findViewById(R.id.txtDown);
        txtNow = (TextView) findViewById(R.id.txtNow);
        
        btnDone = (Button) findViewById(R.id.btnDone);
        btnAnal = (Button) findViewById(R.id.btnAnal);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        
        initInfo();
        initListener();
        
        instance = this;
    }
    public void initInfo()
    {    	
        // Precondition: RecordViewScreen must exist and hold a selected record, since both are
        // read through static fields.
        Record record = RecordViewScreen.instance.selRecord;	
        
        // The title is the first line of the description, e.g. "Night fever\nchecked hourly" gives
        // "Night fever"; an empty description gives an empty title because split returns one empty
        // element.
        txtTitle.setText(record.getDescription().split("\n")[0]);
        txtDescription.setText(record.getDescription());
        txtStart.setText(" Start On: " + record.getStartDate());
        txtEnd.setText(" End On: " + record.getEndDate());
        
        txtBirthday.setText(""+record.getKid().getDob() + "(" + Utils.calcDateDiffFromNow(record.getKid().getDob()) +")");        
        
        txtDescription.setEnabled(false);
        
        // Every temperature is mapped the same way: above zero it is red over the threshold, else
        // black, and shows the converted value unless it reaches TEMPER_MAX_VALUE ("Hi"); zero
        // shows "-.-" in black; below zero shows "Lo" in cyan.
        double highestTemper = record.getHigh_temperature();
        if(highestTemper>0)
        {
        	if(highestTemper>Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) txtUp.setTextColor(Color.RED); 
        	else txtUp.setTextColor(Color.BLACK); 
        	
        	if(highestTemper<Constants.TEMPER_MAX_VALUE) 
        	{
        		// The threshold and max checks use the stored value, and only the shown number is
        		// converted; %.1f rounds it, so a converted 38.46 shows as 38.5, with the C suffix
        		// for unit 0 and F otherwise.
        		String temperature = String.format("%.1f%s",Utils.convertTemperature(highestTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0?"\u02daC":"\u02daF");
        		txtUp.setText(temperature);
        	}
        	else txtUp.setText("Hi");
        }
        else if(highestTemper==0)
        {
        	txtUp.setTextColor(Color.BLACK); 
        	txtUp.setText("-.-");
        }
        else{ txtUp.setTextColor(Color.CYAN); txtUp.setText("Lo");}
        
        double lowestTemper = record.getLow_temperature();
        if(lowestTemper>0)
        {
        	if(lowestTemper>Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) txtDown.setTextColor(Color.RED); 
        	else txtDown.setTextColor(Color.BLACK); 
        	
        	if(lowestTemper<Constants.TEMPER_MAX_VALUE) 
        	{
        		String temperature = String.format("%.1f%s",Utils.convertTemperature(lowestTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0?"\u02daC":"\u02daF");
        		txtDown.setText(temperature);
        	}
        	else txtDown.setText("Hi");
        }
        else if(lowestTemper==0)
        {
        	txtDown.setTextColor(Color.BLACK); 
        	txtDown.setText("-.-");
        }
        else{ txtDown.setTextColor(Color.CYAN); txtDown.setText("Lo");}
        
        // The latest reading is looked up for this record between its start and end dates, then
        // classified like the high and low values.
        double nowTemper = DatabaseUtil.getLastTemperature(record.getId(), record.getStartDate(), record.getEndDate()).getValue();
        
        if(nowTemper>0)
        {
        	if(nowTemper>Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD) txtNow.setTextColor(Color.RED); 
        	else txtNow.setTextColor(Color.BLACK); 
        	
        	if(nowTemper<Constants.TEMPER_MAX_VALUE) 
        	{
        		String temperature1 = String.format("%.1f%s",Utils.convertTemperature(nowTemper, Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT), Constants.SYSTEM_DEFAULT_TEMPERATURE_UNIT==0?"\u02daC":"\u02daF");
        		txtNow.setText(temperature1);
        	}
        	else  txtNow.setText("Hi");
        }
        else if(nowTemper==0)
        {
        	txtNow.setTextColor(Color.BLACK); 
        	txtNow.setText("-.-");
        }
        else{ txtNow.setTextColor(Color.CYAN); txtNow.setText("Lo");}
        
      
    }   
	@Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // These titles are the keys onContextItemSelected compares, so change them in both places;
        // "Cancel" has no branch and just closes the menu.
        menu.setHeaderTitle("Select Menu");
        menu.add("View Chart");
        menu.add("View Tabulated Data");
        menu.add("Cancel");
       
    }  	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        String Title = item.getTitle().toString();
        if(Title.equals("View Chart"))
		{
			// The target screen takes its record from this static field, so it is assigned before
			// startActivity.
			ChartScreen.record = RecordViewScreen.instance.selRecord;
			
			Intent intent = new Intent(this, ChartScreen.class);
			startActivity(intent);
		}
		else if(Title.equals("View Tabulated Data"))
		{
			TabulateScreen.record = RecordViewScreen.instance.selRecord;
			
			Intent intent = new Intent(this, TabulateScreen.class);
			startActivity(intent);			
		}
        return true;
    }  
	
    public void initListener()
    {
    	//btnDone
    	btnDone.setOnClickListener(new Button.OnClickListener()
        {
    		// Each listener fetches the vibrator once when created and buzzes for 50 ms on every
    		// click.
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);
    	        // The edit screen is configured through this static field rather than an intent
    	        // extra, so it is set before the activity starts.
    	        EditAutoRecordScreen.sel_action_type = 0;

    			Intent intent = new Intent(ViewAutoRecordScreen.this, EditAutoRecordScreen.class);
    			startActivity(intent);
    			
    		}
    	});
    // btnAnal
    	btnAnal.setOnClickListener(new Button.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);

    			// Registering this activity as menu creator just before showContextMenu lets a
    			// plain tap open the menu from onCreateContextMenu.
    			v.setOnCreateContextMenuListener(ViewAutoRecordScreen.this);
				v.showContextMenu();
    		}
    	});
     // btnCancel
    	btnCancel.setOnClickListener(new Button.OnClickListener()
        {
    		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE) ;

    		@Override
    		public void onClick(View v) 
    		{
    			vibrator.vibrate(50);

    			Intent intent = new Intent(ViewAutoRecordScreen.this, RecordViewScreen.class);
    			// These flags ask Android to reuse an existing RecordViewScreen and clear what is
    			// above it; the intent goes to goNextHistory under the RecordViewScreen key
    			// instead of being started here.
    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			ViewAutoRecordScreen.this.goNextHistory("RecordViewScreen", intent);
    			
    		}
    	});
       
    }
    
    @Override
    public void onBackPressed(){
		// Requires this screen to be hosted in a NavigationGroupActivity; any other parent fails
		// the cast.
		NavigationGroupActivity parentActivity = (NavigationGroupActivity)getParent();
		parentActivity.back();
	}
}
