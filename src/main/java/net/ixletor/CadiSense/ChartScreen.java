/*
 * Shows one record's temperature readings as a line chart that can be wider than the screen. A
 * fixed 50-px bitmap on the left carries the temperature scale. The inner PlotView draws the
 * shaded band, the time axis with hour and date labels, and the red line of readings. The static
 * record must be set before the activity starts, since initInfo reads it and loads the readings
 * from the database. initInfo must run before initPlot because it computes the width and minute
 * offset used for layout and drawing. A double tap changes the horizontal scale and runs both
 * again.
 */
package net.ixletor.CadiSense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.ixletor.Common.Constants;
import net.ixletor.Common.Utils;
import net.ixletor.Database.DatabaseUtil;
import net.ixletor.Entity.Record;
import net.ixletor.Entity.Temperature;

public class ChartScreen extends Activity implements OnTouchListener
{
	private LinearLayout scrollLayout = null;
	private PlotView plotView;
	
	/**
	 * Set by the launching screen before this activity starts; initInfo dereferences it with no
	 * null check.
	 */
	public static Record record = null;

	private TextView lblTitle = null;
	private ImageView xPlot = null;
	private Canvas xPlotView = null; 
	private Button btnBack = null;
	private Button btnView = null;

	//** replace hardcoded width, height */
	private int xPlotWidth = 50;
	/**
	 * Height of the scale bitmap; its y positions match PlotView's, with 35.0°C at 480 and 41.0°C
	 * at 0.
	 */
	private int xPlotHeight = 520;
	private int yPlotGap = 40;
	private int xPlotGap = 10;
	/**
	 * Pixel offset of readings past the first hour tick, taken from the start time's minute of the
	 * hour.
	 */
	private float xPlotEscape = 0;
	
	private int xyPlotGap = 40;

	private int yPlotWidth = 0;
	/**
	 * 480 px of plotting range plus 40 + 40 below the baseline for hour and date labels, 560 px in
	 * all.
	 */
	private int yPlotHeight = 480 + (1*yPlotGap) + xyPlotGap;
	
	/**
	 * Horizontal pixels per minute; each double tap multiplies it by 1.5 until it returns to 0.3
	 * after zoom level 4.
	 */
	private float xPlotthick = 0.3f;	/* minute */
	/**
	 * Vertical pixels per 0.1°C, giving 80 px per degree.
	 */
	private float yPlotthick = 8.0f;	/* °C */
	/**
	 * Zoom level 0 to 4, cycled by double taps; it picks the minor tick pattern and how often hour
	 * labels appear.
	 */
	private int xPlotZoom = 0;
	
	private long startTime = 0;
	private long endTime = 0;

	private ArrayList<Temperature> temperatureList = new ArrayList<Temperature>();
	
	private GestureDetector detector = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart_view);

		this.scrollLayout = (LinearLayout)findViewById(R.id.scroll_layout);
		this.plotView = new PlotView(this);
		this.plotView.setOnTouchListener(this);
		this.scrollLayout.addView(this.plotView);
		
		this.lblTitle = (TextView)findViewById(R.id.lblTitle);
		
		this.detector = new GestureDetector(this, new TapDetector());
		this.xPlot = (ImageView)findViewById(R.id.imgXPlot);
		this.btnBack = (Button)findViewById(R.id.btnBack);
		this.btnView = (Button)findViewById(R.id.btnView);

		initInfo();  
		initListener();
		initPlot();
	}

	private void initPlot()
	{
		Bitmap emptyBmap = Bitmap.createBitmap(this.xPlotWidth, this.xPlotHeight, Config.ARGB_4444);
		int width = emptyBmap.getWidth();
		int height = emptyBmap.getHeight();
		// A new bitmap and canvas are made on each call, so a double tap redraws the scale labels
		// on a blank image.
		Bitmap chart = Bitmap.createBitmap(width, height, Config.ARGB_4444);
		this.xPlot.setImageBitmap(chart);

		this.xPlotView = new Canvas(chart);

		// Uses the width initInfo computed, which is why initInfo must run first.
		this.plotView.setLayoutParams(new LinearLayout.LayoutParams(this.yPlotWidth, this.yPlotHeight));

		drawXPlot();
		drawYPlot();
	}

	private void drawYPlot()
	{
		Paint paint = new Paint();
		paint.setTextSize(14);

		boolean isFull = true;
		double startTemperature = 35.0;	/* 35°C */
		// Walks up from 480 to 0 in 40-px steps of 0.5°C each, labeling 35.0 through 41.0 in 13
		// ticks; long and short ticks alternate, starting long at 35.0.
		for (float i = this.xPlotHeight - this.yPlotGap; i >= 0; i -= this.yPlotGap)
		{
			if(isFull)
			{
				isFull = false;
				this.xPlotView.drawLine(43, i, 49, i, paint);
				// The 41.0 label sits at y = 0, so its baseline moves to 10 instead of 5 to keep
				// the text inside the bitmap.
				if(startTemperature == 41.0)
				{
					this.xPlotView.drawText(String.format("%.1f", startTemperature), 15, 10 + i, paint);
				}
				else
				{
					this.xPlotView.drawText(String.format("%.1f", startTemperature), 15, 5 + i, paint);
				}
			}
			else
			{
				isFull = true;
				this.xPlotView.drawLine(45, i, 49, i, paint);
				this.xPlotView.drawText(String.format("%.1f", startTemperature), 15, 5 + i, paint);
			}
			startTemperature += 0.5;
		}
		this.xPlotView.drawLine(49, 0, 49, this.xPlotHeight, paint);
	}

	private void drawXPlot()
	{
		Paint paint = new Paint();
	}

	private float getScaleY(float temperature)
	{
		// Maps a temperature to y as 480 - (t - 35) / 0.1 * 8, so 37.5°C lands at 280 and 34.5°C
		// at 520.
		return (float)(this.yPlotHeight - this.yPlotGap - this.xyPlotGap - ((temperature - 35.0f) / 0.1 * this.yPlotthick));		
	}

	private float getScaleX(long time)
	{		
		// Integer division drops partial minutes. At 0.3 px per minute with a 4.5-px escape, 90
		// minutes after start gives 10 + 27 + 4.5 = 41.5.
		return (this.xPlotGap + ((time / 60000L) * this.xPlotthick) + this.xPlotEscape);
	}

	private void initInfo()
	{
		this.lblTitle.setText(record.getKid().getName() + "'s Temperature");
		
		loadTemperatureList();		
		try 
		{
			// An empty list throws here and is ignored, leaving startTime and endTime at their
			// previous values, which are 0 on first load.
			this.startTime = this.temperatureList.get(0).getRecvDate();
			this.endTime = this.temperatureList.get(this.temperatureList.size() - 1).getRecvDate();			
		}
		catch (Exception e) 
		{
			;			
		}
		
		// One extra hour pads the end. A 24-hour span at 0.3 px per minute gives 1500 minutes, 450
		// px, plus the 10-px gap = 460, then widened to the screen if narrower.
		long timeDiff = (this.endTime - this.startTime) + 3600000L;
		this.yPlotWidth = (int)((timeDiff / 60000.0f) * this.xPlotthick) + this.xPlotGap;

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		if(this.yPlotWidth < screenWidth)
		{
			this.yPlotWidth = screenWidth;
		}	
		
		Date date = new Date(this.startTime);
		// The first hour tick is drawn at xPlotGap for the start hour, so a first reading at 14:20
		// is moved 20 minutes (6 px at zoom 0) to its right to line up with the axis.
		this.xPlotEscape = date.getMinutes() * xPlotthick;
	}

	private void loadTemperatureList()
	{
		this.temperatureList = DatabaseUtil.loadTemperatureList(record, false);
	}

	private void initListener()
	{
		this.btnBack.setOnClickListener(new OnClickListener()
		{
			private Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

			@Override
			public void onClick(View arg0)
			{
				// The vibrator is fetched once when the listener is built; each click buzzes for
				// 50 ms.
				this.vibrator.vibrate(50);
				finish();
			}
		});

		this.btnView.setOnClickListener(new OnClickListener()
		{
			private Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			@Override
			public void onClick(View arg0)
			{
				this.vibrator.vibrate(50);
				// TabulateScreen takes its record from this static field, so it is set before that
				// screen is started.
				TabulateScreen.record = record;
				finish();
	            Intent intent = new Intent(ChartScreen.this, TabulateScreen.class);
	            startActivity(intent);				
			}
		});
	}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		// Every touch goes to the gesture detector and is reported as consumed.
		this.detector.onTouchEvent(arg1);
		return true;
	}

	public class PlotView extends View
	{
		Paint paint = new Paint();

		public PlotView(Context context)
		{
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			this.paint.setTextSize(14);

			this.paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, ChartScreen.this.yPlotWidth, ChartScreen.this.yPlotHeight, this.paint);
			
			this.paint.setColor(getResources().getColor(R.color.LIST_Female_BG_COLOR));
			// Shades from the top down to the y of the default threshold temperature, marking the
			// band above it.
			canvas.drawRect(0, 0, ChartScreen.this.yPlotWidth, ChartScreen.this.getScaleY(Constants.SYSTEM_DEFAULT_TEMPERATURE_THRESHOLD), this.paint);
			
			// REFERENCE
			this.paint.setColor(Color.BLACK);
			// Baseline at y = 519, one pixel above where the tick marks begin.
			canvas.drawLine(0, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap - 1, ChartScreen.this.yPlotWidth, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap - 1, this.paint);			
			
			float xLineX = 0;
			float xLineY = 0;
			
			long graphTime = 0;
			long previousTime = 0;
			int lineStep = 0;
			int timeStep = 0;
			// An hour label goes on every fourth hour tick, or on every hour tick from zoom level
			// 3.
			int lineCnt = 4;
			if(ChartScreen.this.xPlotZoom >= 3)
			{
				lineCnt = 1;
			}
			int startHour = (new Date(ChartScreen.this.startTime)).getHours();
			// hours run from 1 to 24, midnight is shown as 12 am
			if (startHour == 0)
			{
			    startHour = 24;
			}
			
			long nowTime = ChartScreen.this.startTime;
			// Each step spans 10 minutes; lineStep cycles 0 to 5, so every sixth step, one hour,
			// is an hour tick.
			for(float i = ChartScreen.this.xPlotGap;i < ChartScreen.this.yPlotWidth;i += ChartScreen.this.xPlotthick * 10)
			{

				if (lineStep == 0)		/* hour */
				{
					canvas.drawLine(i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap, i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 4, this.paint);
					if (timeStep == 0)
					{
						// Turns the 1 to 24 hour into 12-hour text: 24 gives 12 am, 12 gives 12
						// pm, 13 gives 1 pm.
						canvas.drawText(String.format("%d %s", startHour > 12 ? startHour - 12 : startHour, 
								startHour == 24 ? "am" : startHour >= 12 ? "pm" : "am"), i - 3, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 18, this.paint);
					}
					
					// The date goes under the first tick and under each midnight tick; nowTime
					// advances one hour per hour tick to track which day that is.
					if(i == ChartScreen.this.xPlotGap || startHour == 24) // start 
					{
						canvas.drawText(Utils.getMonthDateFromTimeStamp(nowTime), i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 35, this.paint);
					}
					timeStep++;
					if (timeStep == lineCnt)
					{
						timeStep = 0;
					}
					
					startHour++;
					nowTime += 3600000L;
					if (startHour > 24)
					{
					    startHour = 1; 
					}
				}
				else
				{
					// Minor ticks: zoom 1 and 3 mark 20 and 40 minutes past the hour, zoom 2 marks
					// 30 minutes, and zoom 0 and 4 mark every 10 minutes.
					if (ChartScreen.this.xPlotZoom == 1 || ChartScreen.this.xPlotZoom == 3)
					{
						if (lineStep == 2 || lineStep == 4)
						{
							canvas.drawLine(i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap, i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 1, this.paint);
						}
					}
					else if (ChartScreen.this.xPlotZoom == 2)
					{
						if (lineStep == 3)
						{
							canvas.drawLine(i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap, i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 1, this.paint);
						}
					}
					else
					{
					    canvas.drawLine(i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap, i, ChartScreen.this.yPlotHeight - ChartScreen.this.xyPlotGap + 1, this.paint);
					}	
				}
				
				if (lineStep == 5)
				{
					lineStep = 0;
				}
				else
				{
					lineStep++;
				}				
			}
		    
			for(int i = 0; i < ChartScreen.this.temperatureList.size(); i++)
			{					
				Temperature temperature = ChartScreen.this.temperatureList.get(i);
				long recvDate = temperature.getRecvDate();
				float value = temperature.getValue();
				// Clamping keeps points inside the scale: 34.5°C maps to 520 and 41.0°C to 0.
				if (value < 34.5f)
				    value = 34.5f;
				if (value > 41.0f)
				    value = 41.0f;
				
				this.paint.setColor(Color.RED);
				this.paint.setStyle(Style.FILL);
				
				graphTime = recvDate - ChartScreen.this.startTime;
				
				// xLineX stays 0 until the first point is placed, so no line is drawn into the
				// first reading.
				if (xLineX != 0)
				{	
					// Gaps of 30 minutes or more get short dashes, gaps of a day or more long
					// dashes, and shorter gaps a solid line; the effect is set for every segment
					// because the paint is reused.
					if ((recvDate - previousTime) >= 1800000L)
					{						
						if ((recvDate - previousTime) >= 86400000L)
						{
							this.paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
						}
						else
						{
							this.paint.setPathEffect(new DashPathEffect(new float[]{3, 3, 3, 3}, 1));
						}
						
					}
					else
					{
						this.paint.setPathEffect(null);
					}
					canvas.drawLine(xLineX, xLineY, ChartScreen.this.getScaleX(graphTime), ChartScreen.this.getScaleY(value), this.paint);
				} 
				
				xLineX = ChartScreen.this.getScaleX(graphTime);
				xLineY = ChartScreen.this.getScaleY(value);	
				
				canvas.drawCircle(ChartScreen.this.getScaleX(graphTime), ChartScreen.this.getScaleY(value), 1.8f, this.paint);
				
				previousTime = recvDate;
			}
		}
	}

	class TapDetector extends SimpleOnGestureListener
	{
		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// The scale runs 0.3, 0.45, 0.675, about 1.01 and about 1.52 px per minute, and the
			// fifth tap resets it.
			ChartScreen.this.xPlotZoom++;
			ChartScreen.this.xPlotthick *= 1.5f;
			
			if(ChartScreen.this.xPlotZoom == 5)
			{
				ChartScreen.this.xPlotZoom = 0;
				ChartScreen.this.xPlotthick = 0.3f;
			}
			
			// Width and offset depend on xPlotthick, so initInfo recomputes them and reloads the
			// readings before initPlot applies the new width and redraws the scale.
			initInfo();
			initPlot();
			
			return true;
		}
	};

	protected void onDestroy()
	{
	    super.onDestroy();
	    unbindDrawables(findViewById(R.id.imgXPlot));
	    System.gc();
	}

	private void unbindDrawables(View view)
	{
	    // Recurses through view groups, clearing each background's callback, then removes each
	    // group's children.
	    if (view.getBackground() != null)
	    {
		view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup)
	    {
		for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
		{
		    unbindDrawables(((ViewGroup) view).getChildAt(i));
		}
		((ViewGroup)view).removeAllViews();
	    }
	}	
}
