/*
 * Shows a sign-up form and sends it to a registration service. Clicking register checks that the
 * email and both passwords are filled, that the passwords match and that Config accepts the email,
 * then hands the values to doRegister on a worker thread. doRegister posts them, toasts the
 * reply's message through showToast and returns its status. A main-thread callback then acts on
 * that status: on 1 it stores the username, marks the app registered and swaps this activity for
 * MainActivity. The login button only switches the pager tab, and focus listeners tint each
 * field's row.
 */
package com.synevo.watergy.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.RegisterAndLoginActivity;
import com.synevo.watergy.activities.SplashActivity;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.utilities.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {
	/**
	 * Field views and the rows that wrap them, kept as fields so the listeners created in
	 * onCreateView can reach them.
	 */
	private EditText email, firstPass, secondPass, location, mobileNum;
	private LinearLayout emailLL, firstPassLL, secondPassLL,
							locationLL, mobileNumLL;
	private Button registerButton, loginButton;
	private TextView title;
	/**
	 * Static and replaced on each onCreateView; the success path of the register callback uses
	 * these same objects.
	 */
	public static DatabaseHandler dbHandler;
	public static SQLiteDatabase database;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* inflate the fragment layout */
		ScrollView registerRL = (ScrollView) inflater.inflate(R.layout.register, container, false);

		// Opened as soon as the view is built, so the handler is ready when registration succeeds.
		dbHandler = new DatabaseHandler(getActivity().getWindow().getContext());
		dbHandler.open();

		database = dbHandler.getDatabase();

		email = registerRL.findViewById(R.id.edittextEmail);		
		firstPass = registerRL.findViewById(R.id.editTextPass);
		secondPass = registerRL.findViewById(R.id.editTextSecondPass);
		location = registerRL.findViewById(R.id.editTextLocation);
		mobileNum = registerRL.findViewById(R.id.editTextMobile);
		
		title = registerRL.findViewById(R.id.TxtOzvInVaght);
		title.setTypeface(SplashActivity.iranSans);
		
		// Each row's background is recolored by the focus listener of the field inside it.
		emailLL = registerRL.findViewById(R.id.emailLL);		
		firstPassLL = registerRL.findViewById(R.id.firstPassLL);		
		secondPassLL = registerRL.findViewById(R.id.secondPassLL);
		locationLL = registerRL.findViewById(R.id.locationLL);
		mobileNumLL = registerRL.findViewById(R.id.mobileLL);
		
		registerButton = registerRL.findViewById(R.id.button1);
		loginButton = registerRL.findViewById(R.id.button2);
		loginButton.setTypeface(SplashActivity.iranSans);
		registerButton.setTypeface(SplashActivity.iranSans);
		/* login button onClick listener */
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/* switch to the login tab */
				RegisterAndLoginActivity.pager.setCurrentItem(0);
			}
		});
		/* register button onClick listener */
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the email and the two passwords are required; location and mobile may be
				// blank and are then sent as empty strings.
				boolean empty = false;

				if (email.getText().toString().equals("")) {
					empty = true;
				} else if (firstPass.getText().toString().equals("")) {
					empty = true;
				} else if (secondPass.getText().toString().equals("")) {
					empty = true;
				}
				if (empty) {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), "پر کردن فیلدهای قرمز رنگ الزامی است", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else {
					// The order of the checks decides the message: blank fields first, then a
					// password mismatch, then an invalid email, so a single toast names only the
					// first problem found.
					if (firstPass.getText().toString().equals(secondPass.getText().toString())) {
						/* if form input is not empty */
						if (Config.isValidEmailAddress(email.getText().toString()) == false) {
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), "ایمیل وارد شده نامعتبر است.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else {
							/* if entered email is valid */
							// The request blocks, so it runs off the main thread, and its answer is
							// taken back to the main thread.
							final String user = email.getText().toString(), password = firstPass.getText().toString(),
									place = location.getText().toString(), mobile = mobileNum.getText().toString();
							// The text values were copied into finals on the main thread before
							// this thread starts, so the worker never reads the views.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final int res = doRegister(user, password, place, mobile);
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Only status 1 counts as success. Any other value, including the 0
											// returned on failure, leaves the form open, and the server message
											// has already been shown. A screen left meanwhile opens nothing.
											if (res == 1 && getActivity() != null) {
												// Steps run in this order: the username is stored
												// through the handler while the database is still
												// open, the "registered" flag is written to the
												// "Default" preferences, then the database is
												// closed, the activity is finished and MainActivity
												// is started.
												Intent intent = new Intent(getActivity().getApplicationContext(),MainActivity.class);
												dbHandler.insertKeyValue("username", user);
												SharedPreferences sp = getActivity().getSharedPreferences("Default", Context.MODE_PRIVATE);
												SharedPreferences.Editor spE = sp.edit();
												spE.putBoolean("registered", true);
												// apply writes asynchronously, so the flag is in
												// memory at once but may reach disk only after the
												// activity has finished.
												spE.apply();
												database.close();
												getActivity().finish();
												startActivity(intent);
											}
										}
									});
								}
							}).start();
						}
					} else {
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), "گذرواژه های وارد شده تطابق ندارند.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				}
			}
		});
		
		//Change layout color when the field is focused
		
				if (email.isFocused()){
						// Sets the starting tint of the email row only; the other rows get no tint
						// here and change only when their field gains or loses focus.
						emailLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
					}
					else {
						emailLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
				
					// Every field gets the same listener pattern: the first color while focused
					// and the second otherwise, applied to that field's own row.
					email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasfocus) {
							if (hasfocus) {
								emailLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
							}
							else {
								emailLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
							}
						}
					});
					
					
					firstPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasfocus) {
							if (hasfocus) {
								firstPassLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
							}
							else {
								firstPassLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
							}
						}
					});
					
					secondPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasfocus) {
							if (hasfocus) {
								secondPassLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
							}
							else {
								secondPassLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
							}
						}
					});
					
					location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasfocus) {
							if (hasfocus) {
								locationLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
							}
							else {
								locationLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
							}
						}
					});
					
					mobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasfocus) {
							if (hasfocus) {
								mobileNumLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
							}
							else {
								mobileNumLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
							}
						}
					});

		/* return the fragment layout */
		return registerRL;
	}

	/**
	 * Runs off the main thread. Returns the integer "status" from the service reply and shows its
	 * "msg" as a toast. Returns 0, and toasts that the server failed, if the request, the JSON
	 * parse or either key lookup throws.
	 */
	public int doRegister(String email, String password, String location, String mobileNumber) {
		int res;
		try {
			// A relative path; Config.makeHttpPost receives it together with the form map and the
			// application context.
			String uri = "/services/registerUser.php"; /* service uri */
			/* define post data */
			Map<String, String> post_data = new HashMap<String, String>();
			// The email is sent under the key "username", the same value the success path later
			// stores locally.
			post_data.put("username", email);
			post_data.put("password", password);
			post_data.put("location", location);
			post_data.put("mobile", mobileNumber);

			/* get service output */
			String str = Config.makeHttpPost(uri, post_data, getActivity()
					.getApplicationContext(), false);

			/* convert the string into json */
			JSONObject obj = new JSONObject(str);

			/* extract status and msg from the json object */
			res = obj.getInt("status");

			// The message is shown before returning, whatever the status, so failures reported by
			// the server also reach the user.
			showToast(obj.getString("msg"));

			return res;
		} catch (Exception e) {
			e.printStackTrace();
			showToast("ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.");
		}
		return 0;
	}

	/**
	 * Shows a toast of doRegister's on the main thread, while the screen is still there.
	 */
	private void showToast(final String text) {
		// Posted from inside doRegister before it returns, so this runnable is queued ahead of the
		// result callback and the message appears before any switch to MainActivity.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null activity means the fragment was detached while the request ran, and the
				// message is dropped instead of shown.
				if (getActivity() == null)
					return;
				Toast toast = Toast.makeText(getActivity().getApplicationContext(),
						text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
						0, 0);
				toast.show();
			}
		});
	}
}
