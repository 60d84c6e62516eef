/*
 * Shows one drinker's profile screen: a User from the launching intent, or from saved state after
 * recreation, is shown as name, drink count, BAC and time over a background drawn as a beer glass
 * filled in proportion to the user's displayed BAC. A background thread posts a message to a
 * UI-thread Handler, then sleeps 100 ms while the beer animates and 5 s otherwise; the handler
 * calls updateDisplay to rebuild the background and labels. The drink buttons and the
 * configuration dialog change the user and interrupt that thread to force an early refresh. Back
 * returns the edited User to MainActivity with RESULT_UPDATE_USER, and the remove menu returns
 * only the index with RESULT_REMOVE_USER.
 */
package com.garrovel.drinkanddroidfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

public class ProfileActivity extends Activity 
{
	/**
	 * Pause between refresh messages while the beer level is not animating; the refresh thread
	 * rereads m_bAnimateBeer on every pass to pick this or the faster delay.
	 */
	static final int REFRESH_DELAY_IDLE = 5000;  //milliseconds = 5s
	static final int REFRESH_DELAY_ANIMATE = 100;  //milliseconds = 100ms
	
	/**
	 * BAC at which the beer fills the whole screen; any higher BAC is drawn as a full glass by
	 * getBackgroundDrawable.
	 */
	static final float FULL_BEER_BAC = 0.16f;
	
	/**
	 * Result codes for MainActivity: 21 carries the whole edited user and index, 20 carries only
	 * the index, and 23 is sent when no user arrived.
	 */
	public static final int RESULT_UPDATE_USER = 21;
	public static final int RESULT_DO_NOTHING = 22;
	public static final int RESULT_ERROR = 23;
	public static final int RESULT_REMOVE_USER = 20;
	
	static final int VERSION = 1;
	
	/**
	 * Set from User.animateBeer() on every background rebuild and read by the refresh thread to
	 * choose its sleep.
	 */
	boolean m_bAnimateBeer;
	/**
	 * Cleared when the screen is being left; the next background rebuild then stops the refresh
	 * thread.
	 */
	private boolean m_bForeground;
	
	/**
	 * The refresh loop runs only while its own thread is stored here, so stopThread ends it by
	 * clearing the field.
	 */
	private volatile Thread m_RefreshThread = null;
	private Handler m_Handler;
	private LayoutInflater m_Inflater;
	
	private MyLinearLayout m_Layout;
	private View m_DialogView;
	private Dialog m_UserDialog;
	private ViewHolder m_Holder;
	private User m_User;
	private int m_iUserIndex;
	int m_iScreenWidth, m_iScreenHeight;
	private TextView m_TimeDisplay;
    private TextView m_DateDisplay;
    private Button m_PickTime;
    private Button m_PickDate;
    private Button m_SetCurrentTime;
    
    Drawable m_Beer;
    Drawable m_Foam;
    /**
     * Half the foam bitmap's pixel height, used to centre the foam band on the top edge of the
     * beer.
     */
    float m_fHalfFoamHeight;
    Drawable m_ShotFullAdd, m_ShotEmptyAdd, m_ShotFullRemove, m_ShotEmptyRemove;
    ShapeDrawable m_Black;
    
    /**
     * Indexed by the 0-based Calendar.MONTH and DatePicker monthOfYear values, so index 0 is
     * January.
     */
    static final String[] m_Months = new String[] 
    {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    
    private BacPrefs m_BacPrefs;
    private Calendar m_FocusStartTime;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;
    private AdView m_AdView = null;
    private AdRequest m_AdRequest = null; 
    
    /**
     * True while the configuration dialog is open; saved with the instance state so a recreated
     * activity reopens it.
     */
    private boolean m_bDisplayConfDialog = false;
    /**
     * Options menu item ids, matched in onOptionsItemSelected.
     */
    private static final int CONF_ID = Menu.FIRST;
    private static final int REMOVE_ID = Menu.FIRST + 1;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);   
		Bundle extras;
		
		// Initial size only; updateDisplay replaces it with the layout's size on every refresh.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		m_iScreenWidth = d.getWidth();
		m_iScreenHeight = d.getHeight();
		m_BacPrefs = new BacPrefs(this);

		// A fresh start reads the intent extras, while recreation reads the bundle
		// onSaveInstanceState filled under the same keys.
		if (savedInstanceState == null) 
		{
			extras = getIntent().getExtras(); 		
		}
		else
		{
			extras = savedInstanceState;
		}
		if (extras != null)
		{ 
			m_User = (User) extras.getSerializable(BacConstants.USER_KEY);
			m_iUserIndex = extras.getInt(BacConstants.USER_NUMBER_KEY);
			m_bDisplayConfDialog = extras.getBoolean(BacConstants.USER_CONF_DIALOG, false);
			// Without a user there is nothing to show, so the activity reports RESULT_ERROR and
			// closes before init runs.
			if (m_User == null)
			{
				setResult(RESULT_ERROR, null);
				finish();
				return;
			}					
			init();  
			// Reopens the configuration dialog that was showing when the state was saved.
			if (m_bDisplayConfDialog)
			{
				displayConfigurationDialog();
			}
		}
		else
		{
			setResult(RESULT_ERROR, null);
			finish();
		}
	}

	private void init()
	{
		m_AdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"); 
		m_AdRequest = new AdRequest();
		m_AdRequest.addKeyword("bac");
		m_AdRequest.addKeyword("drinking");
		m_AdRequest.addKeyword("alcohol");
		m_AdRequest.addKeyword("beer"); 
		m_bForeground = true;
		// Created on the UI thread, so messages sent from the refresh thread run updateDisplay on
		// the UI thread.
		m_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				updateDisplay();
			}
		};
		m_Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		m_Layout = (MyLinearLayout) m_Inflater.inflate(R.layout.user_profile, null);
		setContentView(m_Layout);
		m_Holder = new ViewHolder();
		m_Holder.name = (TextView) m_Layout.findViewById(R.id.user_name);
		m_Holder.drinkCount = (TextView) m_Layout.findViewById(R.id.drink_count);
		m_Holder.bac = (TextView) m_Layout.findViewById(R.id.bac);
		m_Holder.hours = (TextView) m_Layout.findViewById(R.id.hours_count);
		m_Holder.minutes = (TextView) m_Layout.findViewById(R.id.minutes_count);
		
		Resources r = getResources();
		m_Beer = r.getDrawable(R.drawable.beer);	
		Bitmap b = BitmapFactory.decodeResource(r, R.drawable.foam);
		// The bitmap is decoded only to measure it; the drawable loaded next is what gets layered.
		m_fHalfFoamHeight = (float) (b.getHeight() / 2.0);
		m_Foam = r.getDrawable(R.drawable.foam);
		// Solid black layer that hides the empty top part of the glass above the beer.
		m_Black = new ShapeDrawable();
		m_Black.getPaint().setColor(Color.BLACK);
		m_bAnimateBeer = true;
		m_ShotFullAdd = r.getDrawable(R.drawable.shot_full_add);
		m_ShotEmptyAdd = r.getDrawable(R.drawable.shot_empty_add);
		m_ShotFullRemove = r.getDrawable(R.drawable.shot_full_remove);
		m_ShotEmptyRemove = r.getDrawable(R.drawable.shot_empty_remove);
		
		((ImageButton) m_Layout.findViewById(R.id.add_drink)).setOnClickListener(new CustomClickListener(ClickType.ADD_DRINK));
		((ImageButton) m_Layout.findViewById(R.id.add_drink)).setOnTouchListener(new CustomTouchListener(ClickType.ADD_DRINK));
		((ImageButton) m_Layout.findViewById(R.id.remove_drink)).setOnClickListener(new CustomClickListener(ClickType.REMOVE_DRINK));
		((ImageButton) m_Layout.findViewById(R.id.remove_drink)).setOnTouchListener(new CustomTouchListener(ClickType.REMOVE_DRINK));
		
		// The add and remove buttons above each get both a click listener for the drink change and
		// a touch listener for the pressed image.
		m_Layout.setTag(m_Holder);
		
		// Detaches the ad view from any earlier parent so it can be inserted at the top of this
		// layout.
		if (m_AdView.getParent() != null)
		{
			((MyLinearLayout) m_AdView.getParent()).removeView(m_AdView);
		}
		m_Layout.addView(m_AdView, 0);
		m_AdView.loadAd(m_AdRequest);
		
		// Fills the labels once so they show values before the first refresh message arrives.
		m_Holder.name.setText(m_User.getName());
		m_Holder.drinkCount.setText(String.valueOf(m_User.getDrinkCount()));
		m_Holder.bac.setText(m_User.getBacString());
		m_Holder.hours.setText(m_User.getHoursString());
		m_Holder.minutes.setText(m_User.getMinutesString());
		
		setContentView(m_Layout);
	}
	
    @Override
    protected void onStart ()
    {
        super.onStart();
        // Refresh starts whenever the activity becomes visible; startThread does nothing if a
        // thread is already running.
        startThread();
    }
    
    @Override
    protected void onResume ()
    {
        super.onResume();
        // onSaveInstanceState stops the thread, and a paused activity may resume without onStart.
        startThread();
    }
    
    /**
     * Synchronized with stopThread so at most one refresh thread is created and stored at a time.
     */
    public synchronized void startThread()
    {
    	if (m_RefreshThread == null)
    	{
    		m_RefreshThread = new Thread(new Runnable()
    		{
    			public void run()
    			{
    				while (Thread.currentThread() == m_RefreshThread)
    				{
    					try
    					{   						
    						// The handler lock is held across the sleep as well as the send.
    						synchronized (m_Handler)
    						{
        						m_Handler.sendMessage(m_Handler.obtainMessage());
        						
        						// The delay is chosen fresh each pass, so a change in animation
        						// state takes effect after the current sleep.
        						if (m_bAnimateBeer)
        						{
        							Thread.sleep(REFRESH_DELAY_ANIMATE);
        						}
        						else
        						{
        							Thread.sleep(REFRESH_DELAY_IDLE);
        						}
    						}
    					}
    					catch (Throwable t)
    					{
    						// an interrupt just triggers the next refresh early
    					}
    				}
    			}
    		});		
    		m_RefreshThread.start();
    	}
    }
    
    public synchronized void stopThread()
	{
		if (m_RefreshThread != null)
		{
			// Clearing the field first makes the loop condition false; the interrupt then wakes
			// the thread from its sleep so it exits promptly.
			Thread moribund = m_RefreshThread;
			m_RefreshThread = null;
			moribund.interrupt();
		}
	}
    
    private void displayConfigurationDialog()
    {
    	// A new dialog is built on every call, and its views replace the ones held in the fields
    	// below.
    	m_UserDialog = new Dialog(this);
		m_UserDialog.getWindow().setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
		m_UserDialog.setTitle(R.string.configuration_title);
		
		m_DialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_dialog, null);
		m_UserDialog.setContentView(m_DialogView);
		m_UserDialog.show();
		
		Spinner spinnerSex = (Spinner) m_DialogView.findViewById(R.id.sex_spinner_dialog);  
	    ArrayAdapter<CharSequence> adapterSex = ArrayAdapter.createFromResource(
	            this, R.array.sex_array, android.R.layout.simple_spinner_item);  
	    adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    spinnerSex.setAdapter(adapterSex); 
		
		Spinner spinnerUnits = (Spinner) m_DialogView.findViewById(R.id.weight_units_spinner_dialog);  
	    ArrayAdapter<CharSequence> adapterUnits = ArrayAdapter.createFromResource(
	            this, R.array.weight_units_array, android.R.layout.simple_spinner_item);  
	    adapterUnits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    spinnerUnits.setAdapter(adapterUnits);  
		

		m_TimeDisplay = (TextView) m_DialogView.findViewById(R.id.start_time_dialog);
	    m_DateDisplay = (TextView) m_DialogView.findViewById(R.id.start_date_dialog);
	    m_PickTime = (Button) m_DialogView.findViewById(R.id.time_button_dialog);
	    m_PickDate = (Button) m_DialogView.findViewById(R.id.date_button_dialog);
	    m_SetCurrentTime = (Button) m_DialogView.findViewById(R.id.current_time_button_dialog);
		
		// Spinner positions match enum ordinals, and the OK listener maps them back with
		// values()[position], so the resource arrays must list items in enum order.
		spinnerSex.setSelection(m_User.getSex().ordinal());
		spinnerUnits.setSelection(m_User.getUnits().ordinal());
		((EditText) m_DialogView.findViewById(R.id.user_name_dialog)).setText(m_User.getName());
		((EditText) m_DialogView.findViewById(R.id.user_weight_dialog)).setText(String.valueOf(m_User.getWeight()));
		
	    updateTimeDisplay();	    
	    
	    m_PickTime.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
           	public void onClick(View v) 
           	{
	    		// Removing the cached dialog first makes onCreateDialog run again, so the picker
	    		// opens at the user's current start time.
	    		removeDialog(TIME_DIALOG_ID);
	    		showDialog(TIME_DIALOG_ID);    		
           	}
	    });
	    
	    m_PickDate.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
           	public void onClick(View v) 
           	{
	    		removeDialog(DATE_DIALOG_ID);
	    		showDialog(DATE_DIALOG_ID);    		
           	}
	    });
	    
	    m_SetCurrentTime.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
           	public void onClick(View v) 
           	{
	    		// Resets the user's start to now and shows the new time in the dialog at once.
	    		m_User.resetStartTimeDate();
	    	    updateTimeDisplay();    		
           	}
	    });
		
		((Button) m_DialogView.findViewById(R.id.okay_button_dialog)).setOnClickListener(mOkayConfListener);
		((Button) m_DialogView.findViewById(R.id.cancel_button_dialog)).setOnClickListener(mCancelConfListener);
		m_bDisplayConfDialog = true;
    }
    
    private void displayRemoveUserDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setMessage("Remove User \"" + m_User.getName() + "\"?")
    		   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    		   {
    			   public void onClick(DialogInterface dialog, int id)
    			   {
    			       // Marks the screen as leaving so any further background rebuild stops the
    			       // refresh thread.
    			       m_bForeground = false;
    			       Bundle extras = new Bundle();
    			       Intent intentProfile = new Intent(ProfileActivity.this, MainActivity.class);
    			       // Only the index is returned, since the user is being removed.
    			       extras.putInt(BacConstants.USER_NUMBER_KEY, m_iUserIndex);	    					
    			       intentProfile.putExtras(extras);
    			       setResult(RESULT_REMOVE_USER, intentProfile);  
    			       finish();	    					
    			   }
    		   })
    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
    		   {
    			   public void onClick(DialogInterface dialog, int id)
    			   {
    				   dialog.cancel();
    			   }
    		   });
    	AlertDialog alert = builder.create();    	
		alert.getWindow().setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
    	alert.show();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bHandled = false;
    	
    	// Back returns the edited user and its index; every other key reports unhandled.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		m_bForeground = false;
	        Bundle extras = new Bundle();
	        extras.putSerializable(BacConstants.USER_KEY, m_User);
	        extras.putInt(BacConstants.USER_NUMBER_KEY, m_iUserIndex);	    		
	        Intent intentProfile = new Intent(this, MainActivity.class);
	        intentProfile.putExtras(extras);
	        setResult(RESULT_UPDATE_USER, intentProfile);  
	        finish();
	        bHandled = true;
    	}
    	
    	return bHandled;
    }
    
    View.OnClickListener mOkayConfListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    	   	if (m_UserDialog != null && m_DialogView != null)
        	{
    	   		// Maps the selected spinner positions back to the Sex and Units enums by ordinal.
    	   		m_User.setSex(Sex.values()[((Spinner) m_DialogView.findViewById(R.id.sex_spinner_dialog)).getSelectedItemPosition()]);
    	   		m_User.setUnits(Units.values()[((Spinner) m_DialogView.findViewById(R.id.weight_units_spinner_dialog)).getSelectedItemPosition()]);
    	   		m_User.setName(((EditText) m_DialogView.findViewById(R.id.user_name_dialog)).getText().toString());
    	   		// The weight goes to the user as raw text; any parsing happens inside User.
    	   		m_User.setWeight(((EditText) m_DialogView.findViewById(R.id.user_weight_dialog)).getText().toString());
    			m_UserDialog.dismiss();
    			m_bDisplayConfDialog = false;
        	}
    		
    		Toast.makeText(getApplicationContext(), "Updated " + m_User.getName(), Toast.LENGTH_SHORT).show();
    		// Interrupts the refresh sleep so the new name and values show immediately.
    		m_RefreshThread.interrupt();
    	}
    };
    
    View.OnClickListener mCancelConfListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    	   	if (m_UserDialog != null)
        	{
    			m_UserDialog.dismiss();
    			m_bDisplayConfDialog = false;
    		}
    	}
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener()
        {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
            {
                m_User.setStartTime(hourOfDay, minute);
                updateTimeDisplay();
                
                // Formats a 12-hour toast: hourOfDay 0 shows as 12 AM and 13 with minute 5 shows
                // as 01:05 PM.
                Toast.makeText(getApplicationContext(), 
                		new StringBuilder().append(pad(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12)).append(":")
                		.append(pad(minute)).append(" ")
                        .append((hourOfDay >= 12) ? " PM" : " AM"), Toast.LENGTH_SHORT).show();
            }
        };
        
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() 
    	{
    		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
    		{
    			m_User.setStartDate(year, monthOfYear, dayOfMonth);
    			updateTimeDisplay();
        	
    			// For example, monthOfYear 2 and dayOfMonth 5 give "MAR-05-" followed by the year.
    			Toast.makeText(getApplicationContext(), m_Months[monthOfYear] + "-" + pad(dayOfMonth) + "-" + year,
        		Toast.LENGTH_SHORT).show();
    		}
    	};
        
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) 
        {
        case TIME_DIALOG_ID:
            // The last argument false makes the picker use 12-hour mode, matching the AM/PM text.
            return new TimePickerDialog(this,
                    mTimeSetListener, m_User.getStartTime().get(Calendar.HOUR_OF_DAY), m_User.getStartTime().get(Calendar.MINUTE), false);
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                    mDateSetListener, m_User.getStartTime().get(Calendar.YEAR), m_User.getStartTime().get(Calendar.MONTH),
                    m_User.getStartTime().get(Calendar.DAY_OF_MONTH));
        }
        // Unknown ids get no dialog.
        return null;
    }
    
    private void updateTimeDisplay()
    {
    	m_FocusStartTime = m_User.getStartTime();
        m_TimeDisplay.setText(
            new StringBuilder()
            .append(pad(m_FocusStartTime.get(Calendar.HOUR) == 0 ? 12 : m_FocusStartTime.get(Calendar.HOUR))).append(":")
            .append(pad(m_FocusStartTime.get(Calendar.MINUTE))).append(
                        (m_FocusStartTime.get(Calendar.HOUR_OF_DAY) >= 12) ? " PM" : " AM"));
        
        // The date reads month-day-year, such as "MAR-05-" then the year, using the month
        // abbreviations above.
        m_DateDisplay.setText(
                new StringBuilder()
                        .append(m_Months[m_FocusStartTime.get(Calendar.MONTH)]).append("-")
                        .append(pad(m_FocusStartTime.get(Calendar.DAY_OF_MONTH))).append("-")
                        .append(m_FocusStartTime.get(Calendar.YEAR)));
    }
    
    /**
     * Left-pads single digits to two characters, so 7 gives "07"; values of 10 or more are
     * unchanged, so 100 stays "100".
     */
    private static String pad(int c) 
    {
        if (c >= 10)
        {
            return String.valueOf(c);
        }
        else
        {
            return "0" + String.valueOf(c);
        }
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The refresh thread stops before saving; onResume starts it again if the activity comes
		// back without onStart.
		stopThread();
		// Locks the user while it is serialized into the bundle.
		synchronized(m_User)
		{
			if (outState != null)
			{
				outState.putSerializable(BacConstants.USER_KEY, m_User);
				outState.putInt(BacConstants.USER_NUMBER_KEY, m_iUserIndex);
			}
		}
		// Only the window is dismissed; m_bDisplayConfDialog stays true, so the saved flag makes
		// onCreate reopen the dialog.
		if (m_UserDialog != null)
    	{
			m_UserDialog.dismiss();
    	}
		outState.putBoolean(BacConstants.USER_CONF_DIALOG, m_bDisplayConfDialog);
	}
	
	/**
	 * Runs on the UI thread from the handler and directly after a drink is added.
	 */
	public synchronized void updateDisplay()
	{
		// Takes the size from the layout on every refresh, so the glass tracks the current view
		// size.
		m_iScreenHeight = m_Layout.getScreenHeight();
		m_iScreenWidth = m_Layout.getScreenWidth();
		
		m_Layout.setBackgroundDrawable(getBackgroundDrawable());
			
		m_Holder.name.setText(m_User.getName());  	
		m_Holder.bac.setText(m_User.getBacString());
		m_Holder.hours.setText(m_User.getHoursString());  
		m_Holder.minutes.setText(m_User.getMinutesString());
		
		// All five labels share the user's text colour.
		m_Holder.name.setTextColor(m_User.getTextColor());
		m_Holder.bac.setTextColor(m_User.getTextColor());
		m_Holder.hours.setTextColor(m_User.getTextColor());
		m_Holder.minutes.setTextColor(m_User.getTextColor());
		m_Holder.drinkCount.setTextColor(m_User.getTextColor());
	}
	
	public Drawable getBackgroundDrawable()
	{
		// A rebuild after the screen is left stops the refresh thread instead of scheduling more
		// work.
		if (!m_bForeground)
		{
			stopThread();
		}
		
		// Falls back to the display size while the layout reports zero, as it does before it has
		// been measured.
		if (m_iScreenHeight == 0 || m_iScreenWidth == 0)
		{
			m_iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			m_iScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		
		float fDisplayBac = m_User.getDisplayBac();	
		
		// Height of the black area above the beer: with an 800 px screen and BAC 0.08 the beer is
		// 799 × 0.5 = 399.5 px, leaving 400.5 px black; above 0.16 the beer is 799 px, leaving 1
		// px.
		float fBlackHeight = m_iScreenHeight - (fDisplayBac > FULL_BEER_BAC ? m_iScreenHeight - 1 : (m_iScreenHeight - 1) * (fDisplayBac / FULL_BEER_BAC));
		
		Drawable layers[] = { m_Beer, m_Black, m_Foam };
		LayerDrawable beer = new LayerDrawable(layers);
		// Insetting the bottom by screenHeight minus blackHeight makes the black layer cover only
		// the top blackHeight pixels, so with 800 and 400.5 it covers the top 400 px.
		beer.setLayerInset(1, 0, 0, 0, m_iScreenHeight - (int)fBlackHeight);
		// Places the foam as a band of about one foam height centred on the beer's edge; with
		// half-foam 20 and black 400.5 it spans from 380 to 420.
		beer.setLayerInset(2, 0, (int)(fBlackHeight - m_fHalfFoamHeight), 0, 
				   m_iScreenHeight - (int)(m_fHalfFoamHeight + fBlackHeight));
		
		// Read after each rebuild so the refresh thread knows whether to keep the fast delay.
		m_bAnimateBeer = m_User.animateBeer();
		
		return beer;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bHandled = false;
		
	    switch (item.getItemId()) 
	    {
	    // Both menu items open dialogs; the remove dialog finishes the activity only on yes.
	    case CONF_ID:
	    	displayConfigurationDialog();	        
	        bHandled = true;
	        break;
	    case REMOVE_ID:
	    	displayRemoveUserDialog();
	        bHandled = true;
	        break;
	    default:
	    	bHandled = super.onOptionsItemSelected(item);
	    }
	    
	    return bHandled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Adds the two items with numeric and letter shortcuts.
		menu.add(Menu.NONE, REMOVE_ID, Menu.NONE, R.string.remove_button).setShortcut('1', 'r');
	    menu.add(Menu.NONE, CONF_ID, Menu.NONE, R.string.configure_button).setShortcut('2', 'c');

	    return true;
	}

	/**
	 * Holds the profile labels so they are looked up once in init.
	 */
	public static class ViewHolder
	{
		public TextView name, drinkCount, bac, hours, minutes;
	}
	
	private class CustomClickListener implements View.OnClickListener
	{
		private ClickType m_type;
		
		public CustomClickListener(ClickType type)
		{
			m_type = type;
		}
		
		public void onClick(View v)
		{
			switch(m_type)
			{
			case ADD_DRINK:
				m_User.addDrink();
				// Stores the user's start time, in milliseconds, as the last-drink time in the
				// preferences.
				m_BacPrefs.saveLastDrinkMillis(m_User.getStartTime().getTimeInMillis());
				m_Holder.drinkCount.setText(String.valueOf(m_User.getDrinkCount()));
				m_Holder.bac.setText(m_User.getBacString());
				// Adding redraws at once; removing relies on the interrupt below to trigger the
				// next refresh.
				updateDisplay();
				m_RefreshThread.interrupt();
				break;
			case REMOVE_DRINK:
				m_User.removeDrink();
				m_Holder.drinkCount.setText(String.valueOf(m_User.getDrinkCount()));
				m_Holder.bac.setText(m_User.getBacString());
				m_RefreshThread.interrupt();
				break;
			}
		}
	}
	
	private class CustomTouchListener implements View.OnTouchListener
	{
		private ClickType m_type;
		
		public CustomTouchListener(ClickType type)
		{
			m_type = type;
		}
		
		/**
		 * Swaps the shot image on press and release, then returns false for both button types so
		 * the click listener still receives the click.
		 */
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean bHandled = true;
			
			switch(m_type)
			{
			case ADD_DRINK:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton) m_Layout.findViewById(R.id.add_drink)).setImageDrawable(m_ShotEmptyAdd);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton) m_Layout.findViewById(R.id.add_drink)).setImageDrawable(m_ShotFullAdd);
				}
				bHandled = false;
				break;
			case REMOVE_DRINK:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton) m_Layout.findViewById(R.id.remove_drink)).setImageDrawable(m_ShotFullRemove);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton) m_Layout.findViewById(R.id.remove_drink)).setImageDrawable(m_ShotEmptyRemove);
				}
				bHandled = false;
				break;
			}

			return bHandled;
		}
	}
}
