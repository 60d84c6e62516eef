/*
 * Shows each tracked drinker as a row in a list and refreshes the rows every 60 seconds by posting
 * the activity itself to a Handler. Users live in m_Users, which the inner CustomAdapter reads and
 * changes directly. The list index of each user is also its slot in BacPrefs, its number in the
 * profile bundle and the focus index used by the dialogs. A configuration dialog adds or edits a
 * user, ProfileActivity returns removals or updates through onActivityResult, and a long-press
 * context menu removes or edits a user. Dialog flags and users are saved to the instance Bundle so
 * that onCreate can rebuild the same screen.
 */
package com.garrovel.drinkanddroidfree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also acts as the Runnable for the periodic refresh, so the Handler posts the activity instance
 * itself.
 */
public class MainActivity extends ListActivity implements Runnable {

	/**
	 * Static so the static doPostDelayed can reach it; created in onCreate on the UI thread, so
	 * each posted run() executes there.
	 */
	private static Handler m_Handler;
	/**
	 * Set to this activity in onCreate; until both this and m_Handler are set, doPostDelayed posts
	 * nothing.
	 */
	private static Runnable m_Runnable = null;

	/**
	 * Backing list for the adapter; an index here is a user's number everywhere else, including
	 * its BacPrefs slot.
	 */
	ArrayList<User> m_Users;

	private Dialog m_AboutDialog = null;

	private AdView m_AdView = null;
	private AdRequest m_AdRequest = null;
	private BacPrefs m_BacPrefs;

	private TextView m_TimeDisplay;
	private TextView m_DateDisplay;

	private Button m_PickTime;
	private Button m_PickDate;
	private Button m_SetCurrentTime;

	private Calendar m_FocusStartTime;
	private View m_DialogView;
	private Dialog m_UserDialog;
	/**
	 * Index of the user that the configuration dialog and the time and date pickers work on; the
	 * pickers read it without a bounds check when they are built.
	 */
	private int m_iFocusUser;
	private CustomAdapter m_Adapter;
	/**
	 * -1 means no row has been long-pressed; onLongClick sets it and the context menu handlers
	 * reset it.
	 */
	private int m_iLongClickUser = -1;
	/**
	 * True while the configuration dialog edits a blank placeholder user appended to the end of
	 * m_Users.
	 */
	private boolean m_bNewUser = false;
	/**
	 * run() reposts itself only while this is true; it is cleared when the profile opens and in
	 * onDestroy.
	 */
	private boolean m_bForeground = true;
	/**
	 * These two flags and m_bNewUser are written in onSaveInstanceState so onCreate can reopen the
	 * matching dialog.
	 */
	private boolean m_bDisplayConfDialog = false;
	private boolean m_bDisplayAboutDialog = false;

	static final int REFRESH_DELAY = 60000; /* 60 seconds */
	static final float FULL_BEER_BAC = 0.16f;

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
	 */
	static final String[] m_Months = new String[] { "JAN", "FEB", "MAR", "APR",
			"MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	/**
	 * Menu item ids, also matched in onOptionsItemSelected.
	 */
	private static final int ADD_USER_ID = Menu.FIRST;
	private static final int ABOUT_ID = Menu.FIRST + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_Users = new ArrayList<User>();
		m_AdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		m_AdRequest = new AdRequest();
		m_AdRequest.addKeyword("bac");
		m_AdRequest.addKeyword("drinking");
		m_AdRequest.addKeyword("alcohol");
		m_AdRequest.addKeyword("beer");

		m_BacPrefs = new BacPrefs(this);

		m_Adapter = new CustomAdapter();

		m_Runnable = this;
		// Restoring after recreation: users were stored under the keys "User0", "User1" and so on,
		// and reading stops at the first missing key; addItem appends each one to the list made
		// above.
		if (savedInstanceState != null) {
			m_bNewUser = savedInstanceState.getBoolean(BacConstants.USER_NEW, false);
			m_bDisplayConfDialog = savedInstanceState.getBoolean(
					BacConstants.USER_CONF_DIALOG, false);
			m_bDisplayAboutDialog = savedInstanceState.getBoolean(
					BacConstants.ABOUT_DIALOG, false);

			m_iFocusUser = savedInstanceState.getInt(BacConstants.USER_FOCUS);
			User savedUser = (User) savedInstanceState.getSerializable("User" + 0);
			int i = 0;
			while (savedUser != null) {
				m_Adapter.addItem(savedUser);
				i++;
				savedUser = (User) savedInstanceState.getSerializable("User" + i);
			}

		} else {
			// On a fresh start the whole list is replaced by the users loaded from preferences.
			m_Users = m_BacPrefs.loadUsersFromPrefs();
			synchronized (m_Adapter) {
				m_Adapter.notifyDataSetChanged();
			}
		}

		/* Reset drink counts if the last drink was more than a day ago */
		if (!m_Users.isEmpty()) {
			long lastDrinkMillis = m_BacPrefs.loadLastDrinkMillis();
			Calendar now = Calendar.getInstance();
			// Both sides are in milliseconds, so the reset runs only when the gap since the stored
			// last-drink time is larger than the constant.
			if (now.getTimeInMillis() - lastDrinkMillis
					> BacConstants.MAX_INTERVAL_BETWEEN_DRINKS) {
				for (int i = 0; i < m_Users.size(); i++) {
					m_Users.get(i).setDrinkCount(0);
					m_Users.get(i).setStartCalendar(Calendar.getInstance());
				}
			}
		}

		setListAdapter(m_Adapter);

		// The first refresh fires REFRESH_DELAY after creation, and run() then reposts itself.
		m_Handler = new Handler();
		doPostDelayed(REFRESH_DELAY);

		// At most one dialog reopens, in this order of priority. A new user's placeholder was
		// saved as the last user, so the focus moves to it and displayConfigurationDialog sees an
		// index below the size and does not append again.
		if (m_bNewUser) {
			m_iFocusUser = m_Users.size() - 1;
			displayConfigurationDialog(m_iFocusUser);
		} else if (m_bDisplayConfDialog) {
			displayConfigurationDialog(m_iFocusUser);
		} else if (m_bDisplayAboutDialog) {
			displayAboutDialog();
		}

		Eula.show(this);

	}

	/**
	 * Opens the add-or-edit dialog for a user. An index equal to the list size appends a blank
	 * User and marks it new, and a larger index is ignored. The form is filled from that user, and
	 * the OK listener later writes it back to the same index through m_iFocusUser.
	 */
	private synchronized void displayConfigurationDialog(int userNumber) {

		if (userNumber > m_Users.size()) {
			return;
		}

		if (userNumber == m_Users.size()) {
			m_Adapter.addItem(new User());
			m_bNewUser = true;
		}

		User user = m_Users.get(userNumber);

		m_UserDialog = new Dialog(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Handle key down
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					m_bDisplayConfDialog = false;
					if (m_bNewUser) {
						// Back on a new user drops the blank placeholder that was appended when
						// the dialog opened. The flags are cleared first, as removing the only
						// user opens a new add dialog that sets them again.
						m_bNewUser = false;
						m_Adapter.removeItem(m_Users.size() - 1);
					}
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		// Blurs the list behind the dialog.
		m_UserDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		m_UserDialog.setTitle(R.string.configuration_title);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_DialogView = inflater.inflate(R.layout.user_dialog, null);
		m_UserDialog.setContentView(m_DialogView);
		// show() throws BadTokenException when the activity's window can no longer host a dialog;
		// the method then returns before wiring the buttons or setting m_bDisplayConfDialog.
		try {
			m_UserDialog.show();
		} catch (WindowManager.BadTokenException e) {
			return;
		}

		Spinner sexSpinner = (Spinner) m_DialogView
				.findViewById(R.id.sex_spinner_dialog);
		ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter
				.createFromResource(this, R.array.sex_array,
						android.R.layout.simple_spinner_item);
		sexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(sexAdapter);

		/* Weight units */
		Spinner weightUnitSpinner = (Spinner) m_DialogView
				.findViewById(R.id.weight_units_spinner_dialog);
		ArrayAdapter<CharSequence> weightUnitAdapter = ArrayAdapter
				.createFromResource(this, R.array.weight_units_array,
						android.R.layout.simple_spinner_item);
		weightUnitAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weightUnitSpinner.setAdapter(weightUnitAdapter);

		/* Start time */
		m_TimeDisplay = (TextView) m_DialogView
				.findViewById(R.id.start_time_dialog);
		m_DateDisplay = (TextView) m_DialogView
				.findViewById(R.id.start_date_dialog);
		m_PickTime = (Button) m_DialogView.findViewById(R.id.time_button_dialog);
		m_PickDate = (Button) m_DialogView.findViewById(R.id.date_button_dialog);
		m_SetCurrentTime = (Button) m_DialogView
				.findViewById(R.id.current_time_button_dialog);

		// Spinner positions are taken as enum ordinals here and turned back with
		// values()[position] in the OK listener, so the array resources must list items in enum
		// order.
		sexSpinner.setSelection(user.getSex().ordinal());
		weightUnitSpinner.setSelection(user.getUnits().ordinal());
		((EditText) m_DialogView.findViewById(R.id.user_name_dialog))
				.setText(user.getName());
		((EditText) m_DialogView.findViewById(R.id.user_weight_dialog))
				.setText(String.valueOf(user.getWeight()));

		// Set before updateTimeDisplay and before any picker can open, since both read the focus
		// index.
		m_iFocusUser = userNumber;
		updateTimeDisplay(userNumber);

		m_PickTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showDialog reuses a dialog it has already built, so removing it first makes
				// onCreateDialog build the picker again with the focused user's current time.
				removeDialog(TIME_DIALOG_ID);
				showDialog(TIME_DIALOG_ID);
			}
		});

		m_PickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeDialog(DATE_DIALOG_ID);
				showDialog(DATE_DIALOG_ID);
			}
		});

		m_SetCurrentTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads m_iFocusUser at click time, then redraws the start time and date labels.
				m_Users.get(m_iFocusUser).resetStartTimeDate();
				updateTimeDisplay(m_iFocusUser);
			}
		});

		((Button) m_DialogView.findViewById(R.id.okay_button_dialog))
				.setOnClickListener(mOkayConfListener);
		((Button) m_DialogView.findViewById(R.id.cancel_button_dialog))
				.setOnClickListener(mCancelConfListener);

		// Set only after a successful show, so a saved state reopens only a dialog that was
		// visible.
		m_bDisplayConfDialog = true;
	}

	/**
	 * The about dialog is built and wired once and then reshown; the flag lets onCreate reopen it
	 * after recreation.
	 */
	public void displayAboutDialog() {
		// Build the dialog
		if (m_AboutDialog == null) {
			m_AboutDialog = new Dialog(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// Handle key down
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						m_bDisplayAboutDialog = false;
					}
					return super.onKeyDown(keyCode, event);
				}
			};

			m_AboutDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			m_AboutDialog.setTitle(R.string.about_menu);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View aboutView = inflater.inflate(R.layout.about_dialog, null);
			m_AboutDialog.setContentView(aboutView);
			m_AboutDialog.show();

			((Button) aboutView.findViewById(R.id.okay_button_dialog))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							m_AboutDialog.dismiss();
							m_bDisplayAboutDialog = false;
						}
					});
		} else {
			m_AboutDialog.show();
		}

		m_bDisplayAboutDialog = true;
	}

	/**
	 * Copies the form into the focused user, resolves duplicate names and clashing colours, then
	 * refreshes the list and saves the user to its preference slot.
	 */
	View.OnClickListener mOkayConfListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (m_UserDialog != null && m_DialogView != null) {

				User user = m_Users.get(m_iFocusUser);

				user.setSex(Sex.values()[((Spinner) m_DialogView
						.findViewById(R.id.sex_spinner_dialog))
						.getSelectedItemPosition()]);
				user.setUnits(Units.values()[((Spinner) m_DialogView
						.findViewById(R.id.weight_units_spinner_dialog))
						.getSelectedItemPosition()]);
				user.setName(((EditText) m_DialogView
						.findViewById(R.id.user_name_dialog)).getText()
						.toString());
				// The weight is passed on as the raw text typed in the field.
				user.setWeight(((EditText) m_DialogView
						.findViewById(R.id.user_weight_dialog)).getText()
						.toString());

				/* Increment users name by a digit for clarity */
				if (m_bNewUser) {
					String name = user.getName();
					/* Count users with same base name */
					int dup = 0;
					// Scans every user except the new last one. Each time a match is found, dup
					// grows and i = -1 restarts the scan, so list order does not matter. Example:
					// existing "Bob" and "Bob 1", new "Bob": "Bob" gives dup 1, "Bob 1" gives dup
					// 2, no "Bob 2" exists, so the name becomes "Bob 2".
					for (int i = 0; i < m_Users.size() - 1; ++i) {
						if (dup == 0
								&& m_Users.get(i).getName().equals(name)) {
							dup++;
							i = -1;
						} else if (dup != 0
								&& m_Users.get(i).getName()
										.equals(name + " " + dup)) {
							dup++;
							i = -1;
						}
					}
					if (dup != 0) {
						user.setName(name + " " + dup);
					}
				}

				// Keeps drawing random colours until this user's colour differs from the colour of
				// the user just above it; the first user is never checked.
				if (m_iFocusUser > 0) {
					while (true) {
						if (m_Users.get(m_iFocusUser - 1).getColorCode() == user
								.getColorCode()) {
							user.setColorCode(BacConstants.getRandomColor());
						} else {
							break;
						}
					}
				}

				m_Users.set(m_iFocusUser, user);

				synchronized (m_Adapter) {
					m_Adapter.notifyDataSetChanged();
				}
				m_UserDialog.dismiss();
				m_bDisplayConfDialog = false;
				// Saved under the same index used in m_Users, so preference slots stay aligned
				// with list positions.
				m_BacPrefs.saveUserToPrefs(user, m_iFocusUser);

				Toast.makeText(
						getApplicationContext(),
						(m_bNewUser ? "Added " : "Updated ")
								+ user.getName(), Toast.LENGTH_SHORT).show();
				// Cleared only after the toast has used it to choose between "Added" and
				// "Updated".
				m_bNewUser = false;
			}
		}
	};

	View.OnClickListener mCancelConfListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The list-size check skips the removal when the list is empty.
			if (m_UserDialog != null) {
				m_UserDialog.dismiss();
				m_bDisplayConfDialog = false;
				if (m_Users.size() > 0) {
					if (m_bNewUser) {
						// Cancel on a new user removes the appended placeholder, the same as the
						// back key. Removing the only user opens a new add dialog.
						m_bNewUser = false;
						m_Adapter.removeItem(m_Users.size() - 1);
					}
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		switch (item.getItemId()) {
		case ADD_USER_ID:
			// Passing the current size makes displayConfigurationDialog append a new blank user.
			displayConfigurationDialog(m_Users.size());
			returnValue = true;
			break;
		case ABOUT_ID:
			displayAboutDialog();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Each item also gets a numeric and an alphabetic keyboard shortcut.
		menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, R.string.about_menu).setShortcut('1', 'h');
		menu.add(Menu.NONE, ADD_USER_ID, Menu.NONE, R.string.add_user).setShortcut('2', 'n');

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					// The picker can outlive a removal, so the index is checked before the user is
					// changed.
					if (m_iFocusUser < m_Users.size()) {
						m_Users.get(m_iFocusUser).setStartTime(hourOfDay,
								minute);

						updateTimeDisplay(m_iFocusUser);
						Toast.makeText(
								getApplicationContext(),
								pad(hourOfDay % 12 == 0 ? 12
										: (hourOfDay % 12)) + ":"
										+ pad(minute) + " "
										+ (hourOfDay >= 12 ? " PM" : " AM"),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			// The last argument false selects the 12-hour picker, matching the AM/PM labels.
			return new TimePickerDialog(this, mTimeSetListener, m_Users
					.get(m_iFocusUser).getStartTime().get(Calendar.HOUR_OF_DAY),
					m_Users.get(m_iFocusUser).getStartTime()
							.get(Calendar.MINUTE), false);
		case DATE_DIALOG_ID:
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					if (m_iFocusUser < m_Users.size()) {
						m_Users.get(m_iFocusUser).setStartDate(year,
								monthOfYear, dayOfMonth);
						updateTimeDisplay(m_iFocusUser);
						Toast.makeText(
								getApplicationContext(),
								m_Months[monthOfYear]
										+ '-'
										+ pad(dayOfMonth)
										+ '-'
										+ year, Toast.LENGTH_SHORT).show();
					}
				}
			};

			// Calendar.MONTH and DatePicker's monthOfYear are both 0-based, so the value is passed
			// through unchanged.
			return new DatePickerDialog(this, mDateSetListener, m_Users.get(
					m_iFocusUser).getStartTime().get(Calendar.YEAR),
					m_Users.get(m_iFocusUser).getStartTime()
							.get(Calendar.MONTH), m_Users.get(m_iFocusUser)
							.getStartTime().get(Calendar.DAY_OF_MONTH));

		}
		// Any other id yields no dialog.
		return null;
	}

	private void updateTimeDisplay(int userNumber) {
		// Does nothing for an index past the end, such as after the focused user was removed.
		if (userNumber < m_Users.size()) {
			m_FocusStartTime = m_Users.get(userNumber).getStartTime();
			// Calendar.HOUR is 0 at midnight and noon, so 0 is shown as 12. For example 00:05
			// gives "12:05 AM" and 14:30 gives "02:30 PM".
			m_TimeDisplay.setText(new StringBuilder()
					.append(pad(m_FocusStartTime.get(Calendar.HOUR) == 0 ? 12
							: m_FocusStartTime.get(Calendar.HOUR))).append(':')
					.append(pad(m_FocusStartTime.get(Calendar.MINUTE)))
					.append((m_FocusStartTime.get(Calendar.HOUR_OF_DAY) >= 12 ? " PM"
							: " AM")));

			// Month name, zero-padded day, then year: MONTH 2 with day 7 gives "MAR-07-" followed
			// by the year.
			m_DateDisplay.setText(new StringBuilder().append(
					m_Months[m_FocusStartTime.get(Calendar.MONTH)]).append('-')
					.append(pad(m_FocusStartTime.get(Calendar.DAY_OF_MONTH)))
					.append('-').append(m_FocusStartTime.get(Calendar.YEAR)));
		}
	}

	private static String pad(int c) {
		// Left-pads one digit with a zero for time and date text, so 7 gives "07" while 12 stays
		// "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	// Periodic refresh of the user list; reposts itself while in the foreground
	public void run() {
		// notifyDataSetChanged makes each visible row rebind through getView.
		synchronized (m_Users) {
			synchronized (m_Adapter) {
				m_Adapter.notifyDataSetChanged();
			}
			// With no users and the accepted flag set in the "eula" preferences, the add dialog
			// opens. Its placeholder makes the list non-empty, so later runs do not open it again.
			if (m_Users.size() == 0) {
				SharedPreferences preferences = getSharedPreferences("eula", 0);
				boolean isAgreed = preferences.getBoolean(
						"drinkanddroidfree.eula.accepted1", false);
				if (isAgreed == true) {
					displayConfigurationDialog(0);
				}
			}
		}
		// Without the repost the refresh stops, which is the case while the profile is in front or
		// after onDestroy.
		if (m_bForeground) {
			doPostDelayed(REFRESH_DELAY);
		}
	}

	public static synchronized void doPostDelayed(int delay) {
		// A no-op until onCreate has set both static fields.
		if (m_Runnable != null && m_Handler != null) {
			m_Handler.postDelayed(m_Runnable, delay);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys match the "User" + i loop in onCreate, which stops at the first gap.
		if (!m_Users.isEmpty() && savedInstanceState != null)
			for (int i = 0; i < m_Users.size(); i++) {
				savedInstanceState.putSerializable("User" + i, m_Users.get(i));
			}

		// Dialogs are dismissed here; the flags written below let onCreate reopen them.
		if (m_UserDialog != null) {
			m_UserDialog.dismiss();
		}

		if (m_AboutDialog != null) {
			m_AboutDialog.dismiss();
		}

		savedInstanceState.putBoolean(BacConstants.USER_NEW, m_bNewUser);
		savedInstanceState.putBoolean(BacConstants.USER_CONF_DIALOG, m_bDisplayConfDialog);
		savedInstanceState.putBoolean(BacConstants.ABOUT_DIALOG, m_bDisplayAboutDialog);
		savedInstanceState.putInt(BacConstants.USER_FOCUS, m_iFocusUser);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Opens ProfileActivity for one user, passing its index and the User object; the result comes
	 * back in onActivityResult with the same index.
	 */
	public void OpenProfile(int iUserNumber) {

		// Ignore indices past the end of the list
		if (m_Users.size() <= iUserNumber) {
			return;
		}

		// Create new intent
		Bundle bundle = new Bundle();
		bundle.putInt(BacConstants.USER_NUMBER_KEY, iUserNumber);
		bundle.putSerializable(BacConstants.USER_KEY, m_Users.get(iUserNumber));

		Intent intentProfile = new Intent(this, ProfileActivity.class);

		intentProfile.putExtras(bundle);

		// Start Activity
		m_bForeground = false;
		startActivityForResult(intentProfile, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		m_bForeground = true;
		// Removing any queued run first means only one refresh stays pending after the repost.
		m_Handler.removeCallbacks(this);
		doPostDelayed(REFRESH_DELAY);

		switch (resultCode) {
		// RESULT_ERROR only shows a toast. RESULT_REMOVE_USER removes the user at "userNum".
		// RESULT_UPDATE_USER replaces that user with the one returned.
		case ProfileActivity.RESULT_ERROR:
			Toast.makeText(getApplicationContext(),
					"Encountered and Error", Toast.LENGTH_SHORT).show();
			break;
		case ProfileActivity.RESULT_REMOVE_USER:
			Bundle delBundle = result.getExtras();
			if (delBundle != null) {
				int iUserIndex = delBundle.getInt(BacConstants.USER_NUMBER_KEY);
				int i;
				synchronized (m_Adapter) {
					Toast.makeText(
							getApplicationContext(),
							"Removed "
									+ m_Users.get(iUserIndex).getName(),
							Toast.LENGTH_SHORT).show();
					// removeItem opens the add dialog if this was the last user.
					m_Adapter.removeItem(iUserIndex);
					setListAdapter(m_Adapter);
					i = iUserIndex;
				}

				// Rewrites each later user one slot lower. Example: with three users and index 1
				// removed, slot 1 gets the old third user, and null is then passed for slot 2.
				while (i < m_Users.size()) {
					m_BacPrefs.saveUserToPrefs(m_Users.get(i), i);
					i++;
				}
				m_BacPrefs.saveUserToPrefs(null, m_Users.size());
			}
			break;
		case ProfileActivity.RESULT_UPDATE_USER:
			Bundle updateBundle = result.getExtras();
			if (updateBundle != null) {
				int iUserIndex = updateBundle.getInt(BacConstants.USER_NUMBER_KEY);
				User user = (User) updateBundle.getSerializable(BacConstants.USER_KEY);
				// The returned index is checked against the current list before it is used.
				if (user != null && iUserIndex < m_Users.size()) {

					synchronized (m_Adapter) {
						m_Users.set(iUserIndex, user);
						m_Adapter.setItem(iUserIndex, user);
						m_BacPrefs.saveUserToPrefs(user, iUserIndex);
					}
				}
			}
			break;
		default:
			break;
		}// end switch
	}// end onActivityResult

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The menu is built only after onLongClick has recorded which row was pressed.
		if (m_iLongClickUser == -1) {
			return;
		}

		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(m_Users.get(m_iLongClickUser).getName());
		// Both items carry the row's view id, so the handler below tells them apart by title.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Remove User");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Settings");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Remove User" && m_iLongClickUser != -1) {
			synchronized (m_Adapter) {
				Toast.makeText(
						getApplicationContext(),
						"Removed "
								+ m_Users.get(m_iLongClickUser).getName(),
						Toast.LENGTH_SHORT).show();
				m_Adapter.removeItem(m_iLongClickUser);
				setListAdapter(m_Adapter);
				// Same slot shift as the profile removal path: later users move down one slot,
				// then null goes to the slot one past the new end.
				for (int i = m_iLongClickUser; i < m_Users.size(); ++i) {
					m_BacPrefs.saveUserToPrefs(m_Users.get(i), i);
				}
				m_BacPrefs.saveUserToPrefs(null, m_Users.size());
				m_iLongClickUser = -1;
			}
		} else if (item.getTitle() == "Settings" && m_iLongClickUser != -1) {
			// Opens the edit dialog for an existing user, since the index is below the list size.
			displayConfigurationDialog(m_iLongClickUser);
			m_iLongClickUser = -1;
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Caches a row's text views so that rebinding a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView drinkCount;
		public TextView bac;
		public TextView hours;
		public TextView minutes;
	}

	/**
	 * Presents m_Users and is also the only code path that adds or removes users, each change
	 * followed by notifyDataSetChanged.
	 */
	private class CustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CustomAdapter() {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final User user) {
			m_Users.add(user);
			notifyDataSetChanged();
		}

		public void setItem(final int index, final User user) {
			m_Users.set(index, user);
			notifyDataSetChanged();
		}

		/**
		 * After the last user is removed the add dialog opens at once, so the screen always shows
		 * a user or that dialog.
		 */
		public void removeItem(final int index) {
			m_Users.remove(index);
			notifyDataSetChanged();
			if (m_Users.size() == 0) {
				displayConfigurationDialog(0);
			}
		}

		/**
		 * The number of items in the list is determined by the number of
		 * users.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return m_Users.size();
		}

		/**
		 * Returns the user at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public User getItem(int position) {
			return m_Users.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Ids are plain positions, so they shift when a user above is removed.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public LinearLayout getView(int position, View convertView,
				ViewGroup parent) {

			User user = m_Users.get(position);

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertView
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main, null);

				// Creates a ViewHolder and store references to the
				// children views we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.drinkCount = (TextView) convertView
						.findViewById(R.id.drink_count);
				holder.bac = (TextView) convertView.findViewById(R.id.bac);
				holder.hours = (TextView) convertView
						.findViewById(R.id.hours_count);
				holder.minutes = (TextView) convertView
						.findViewById(R.id.minutes_count);
			} else {
				// The holder is attached with setTag at the end of every bind, so any row that was
				// bound before has one.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder
			synchronized (convertView) {
				MyLinearLayout ll;
				MyScrollView sv;

				// The first row carries the ad banner
				if (position == 0) {
					// A view can have only one parent, so the banner is first detached from
					// whichever row held it before being added here.
					if (m_AdView.getParent() != null) {
						((LinearLayout) m_AdView.getParent())
								.removeView(m_AdView);
					}
					((LinearLayout) convertView).addView(m_AdView, 0);
					m_AdView.loadAd(m_AdRequest);
				}

				// One child means no banner, so the scroll view is child 0. With the banner
				// inserted at index 0, the scroll view is child 1.
				if (((LinearLayout) convertView).getChildCount() == 1) {
					sv = ((MyScrollView) ((LinearLayout) convertView)
							.getChildAt(0));
					ll = (MyLinearLayout) sv.getChildAt(0);
				} else {
					sv = ((MyScrollView) ((LinearLayout) convertView)
							.getChildAt(1));
					ll = (MyLinearLayout) sv.getChildAt(0);
				}

				// Rows are recycled across positions, so the current index is stored on the view
				// and read back by the click handlers when they fire.
				ll.setUserNumber(position);
				registerForContextMenu(ll);

				ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						synchronized (v) {
							OpenProfile(((MyLinearLayout) v).getUserNumber());
						}
					}
				});
				// Records the row's index before opening the context menu, since
				// onCreateContextMenu and onContextItemSelected read it.
				ll.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						synchronized (v) {
							m_iLongClickUser = ((MyLinearLayout) v)
									.getUserNumber();
							openContextMenu(v);
							return true;
						}
					}
				});

				// The scroll view gets the user's BAC and colour for its own drawing.
				sv.setBac(user.getActualBac());
				sv.setColor(user.getColorCode());

				holder.name.setText(user.getName());
				holder.drinkCount.setText(String.valueOf(user.getDrinkCount())
						+ " Drinks");
				holder.bac.setText("BAC " + user.getBacString());
				holder.hours.setText(user.getHoursString());
				holder.minutes.setText(user.getMinutesString());

				convertView.setTag(holder);

				return (LinearLayout) convertView;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drop the queued refresh and keep run() from rescheduling itself after destruction.
		m_Handler.removeCallbacks(this);
		m_bForeground = false;
	}

}
