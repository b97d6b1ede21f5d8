/*
 * Lets the user change greenhouse settings on a server: the notification preference, the critical
 * temperature and humidity limits, the actuator counts for each greenhouse, and the account
 * password. onCreateView wires three text views to dialogs. The limit and actuator paths first
 * open greenHousePickingDialog, which lists greenhouses from the local database and then opens
 * boundaryDialog or actuatorsDialog for the chosen ID. Those dialogs fetch the current values from
 * /api/get-settings/ on a background thread and fill their fields on the main thread. On submit
 * they hand the typed text to setBoundaries or setActuators, which post it to /api/set-settings/,
 * and every network result is reported with a Toast posted to a main-looper Handler.
 */
package com.synevo.watergy.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.adapters.GridViewGreenhouseSelectionBaseAdapter;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.utilities.POSTRequest;
import com.synevo.watergy.views.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Keeps no per-dialog state in fields; each dialog captures its views and greenhouse id in final
 * locals that its listeners close over.
 */
public class SettingsFragment extends Fragment {

    /**
     * Static, so every instance of the fragment shares one handle; onCreateView overwrites both
     * fields each time a view is created.
     */
    public static SQLiteDatabase database;
    public static DatabaseHandler dbHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The handler is opened and its database captured before any dialog can run;
        // greenHousePickingDialog opens it again itself before querying.
        dbHandler = new DatabaseHandler(getActivity().getWindow().getContext());
        dbHandler.open();
        database = dbHandler.getDatabase();

        TextView pass = rootView.findViewById(R.id.password);
        TextView actuatorCount = rootView.findViewById(R.id.actuatorsCount);
        TextView boundry = rootView.findViewById(R.id.boundry);
        TextView notif_text = rootView.findViewById(R.id.want_notifs_text);
        AppCompatCheckBox notif = rootView.findViewById(R.id.want_notifs_check_box);
        notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // Saved locally first in the "Default" preferences file, the same file read when
                // the view is built, so the box keeps its state across views whatever the server
                // call does.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Default", Context.MODE_PRIVATE).edit();
                editor.putBoolean("want_notifs", isChecked);
                editor.apply();

                final String uri = "/api/set_notifs_state/";
                // Config.makeHttpPost is called directly here rather than with a callback, so each
                // toggle starts a new plain thread for it, and its result is ignored.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> post_data = new HashMap<>();
                        // The server receives the capitalised strings "True" or "False", not a
                        // JSON boolean.
                        post_data.put("want_notifs", isChecked == true ? "True" : "False");
                        Config.makeHttpPost(uri, post_data, getActivity().getApplicationContext(), true);
                    }
                });
                t.start();

            }
        });
        // The listener is attached before this call. If the stored value (default true) differs
        // from the box's current state, the call runs the listener once, which rewrites the
        // preference and posts it to the server. When the two match, nothing is sent.
        notif.setChecked(getActivity().getSharedPreferences("Default", Context.MODE_PRIVATE).getBoolean("want_notifs", true));

        boundry.setTypeface(MainActivity.iranSans);
        actuatorCount.setTypeface(MainActivity.iranSans);
        pass.setTypeface(MainActivity.iranSans);
        notif_text.setTypeface(MainActivity.iranSans);


        // Limit and actuator editing go through the same picker, and the int tells it which dialog
        // to open after a greenhouse is chosen.
        boundry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                greenHousePickingDialog(0);
            }
        });

        actuatorCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                greenHousePickingDialog(1);
            }
        });

        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passDialog();
            }
        });

        return rootView;
    }


    /**
     * Shows a grid of every greenhouse in the local table. A tap with index 0 leads to
     * boundaryDialog and with 1 to actuatorsDialog for that greenhouse; any other value just
     * closes the picker on a tap.
     */
    public void greenHousePickingDialog(final int index) {
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity().getWindow().getContext(), AlertDialog.THEME_HOLO_LIGHT).create();
        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.gridview_alertdialog, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        // The dialog is shown before its views are looked up, but the layout is already inflated,
        // so later setText and adapter calls still reach the displayed dialog.
        builder.show();

        ImageView closeButton = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);
        title.setText("انتخاب گلخانه");
        title.setTypeface(MainActivity.iranSans);


        final ArrayList<String> tvNames = new ArrayList<>();
        final ArrayList<String> tvTypes = new ArrayList<>();
        final ArrayList<String> tvIDs = new ArrayList<>();

        // With an empty cursor getCount is 0, so the loop never runs and the grid is empty,
        // leaving only the close button.
        dbHandler.open();
        Cursor cursor = dbHandler.selectGreenHouse();
        cursor.moveToFirst();

        // The three lists are filled in step from the same row, so position p in the grid maps to
        // tvIDs.get(p) in the click handler.
        for (int i = 0; i < cursor.getCount(); i++) {
            tvNames.add(cursor.getString(cursor.getColumnIndex("name")));
            tvTypes.add(cursor.getString(cursor.getColumnIndex("type")));
            // The concatenation turns a null column into the text "null" rather than a null list
            // entry.
            tvIDs.add("" + cursor.getString(cursor.getColumnIndex("greenHouse_id")));
            cursor.moveToNext();
        }

        // Cursor and handler are closed once the lists hold the row values, so the grid never
        // reads the cursor.
        cursor.close();
        dbHandler.close();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });


        GridView grid = myAlert.findViewById(R.id.gridview);
        GridViewGreenhouseSelectionBaseAdapter adapter = new GridViewGreenhouseSelectionBaseAdapter(grid.getContext(), tvNames, tvTypes, tvIDs);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Exceptions from opening the next dialog are printed and swallowed, and the
                // picker closes either way.
                try {
                    if (index == 0)
                        boundaryDialog(tvIDs.get(position));

                    if (index == 1)
                        actuatorsDialog(tvIDs.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.dismiss();
            }
        });
    }


    /**
     * Loads and edits five actuator counts for the greenhouse id. The content area stays hidden
     * behind a loader until the fetch finishes, and a failed fetch closes the whole dialog through
     * loadFailed.
     */
    public void actuatorsDialog(final String id) {
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity()).create();
        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.actuators_count_dialog, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        builder.show();

        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);
        title.setText("تعیین تعداد عملگرها");

        TextView pomps = myAlert.findViewById(R.id.textViewPomps);
        TextView fans = myAlert.findViewById(R.id.textViewFans);
        TextView foger = myAlert.findViewById(R.id.textViewFoger);
        TextView wins = myAlert.findViewById(R.id.textViewWins);
        TextView heater = myAlert.findViewById(R.id.textViewHeater);

        title.setTypeface(MainActivity.iranSans);
        pomps.setTypeface(MainActivity.iranSans);
        fans.setTypeface(MainActivity.iranSans);
        foger.setTypeface(MainActivity.iranSans);
        wins.setTypeface(MainActivity.iranSans);
        heater.setTypeface(MainActivity.iranSans);


        final EditText editTextPomps = myAlert.findViewById(R.id.editTextPomps);
        final EditText editTextFan = myAlert.findViewById(R.id.editTextFan);
        final EditText editTextFoger = myAlert.findViewById(R.id.editTextFoger);
        final EditText editTextHitter = myAlert.findViewById(R.id.editTextHitter);
        final EditText editTextWins = myAlert.findViewById(R.id.editTextWins);


        final LinearLayout loader = myAlert.findViewById(R.id.loadingLL);
        final LinearLayout content = myAlert.findViewById(R.id.contentLL);
        loader.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        // Runs on AsyncTask's shared executor because the HTTP call blocks.
        AsyncTask.execute(new Runnable() {
                              @Override
                              public void run() {
                                  try {
                                      final String uri = "/api/get-settings/";
                                      Map<String, String> post_data = new HashMap<>();
                                      post_data.put("greenhouse_id", id);
                                      // Stripping every square bracket turns a one-element array
                                      // such as [{"fans":"2"}] into the object {"fans":"2"}, which
                                      // JSONObject accepts; brackets inside values are removed as
                                      // well.
                                      String json = Config.makeHttpPost(uri, post_data, getActivity().getApplicationContext(), true).replace("[", "").replace("]", "");
                                      JSONObject jobj = new JSONObject(json);
                                      // getString throws JSONException if any of the five keys is
                                      // absent, which lands in the catch and closes the dialog.
                                      final String fans = jobj.getString("fans"), fogs = jobj.getString("fogs"), heats = jobj.getString("heats"),
                                              pomps = jobj.getString("pomps"), wins = jobj.getString("wins");
                                      Handler handler = new Handler(Looper.getMainLooper());

                                      // The fields are views, so they are filled on the main thread.
                                      handler.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              editTextFan.setText(fans);
                                              editTextFoger.setText(fogs);
                                              editTextHitter.setText(heats);
                                              editTextPomps.setText(pomps);
                                              editTextWins.setText(wins);

                                              content.setVisibility(View.VISIBLE);
                                              loader.setVisibility(View.GONE);
                                          }
                                      }, 1000);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                      // Any exception here, whether from the network, from parsing
                                      // or from a missing key, ends in the same message and
                                      // dismissal.
                                      loadFailed(builder);
                                  }
                              }
                          }
        );


        Button taeed = myAlert.findViewById(R.id.submit);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });


        // Submit leaves the dialog open; the outcome is shown only by the Toast from setActuators.
        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pomps = editTextPomps.getText().toString();
                String fans = editTextFan.getText().toString();
                String heats = editTextHitter.getText().toString();
                String fogs = editTextFoger.getText().toString();
                String wins = editTextWins.getText().toString();
                // Field text is passed on as typed, with no check here for empty or non-numeric
                // entries, and the values are not read back from the server afterwards.
                setActuators(pomps, fans, heats, fogs, wins, id);
            }
        };

        taeed.setOnClickListener(submitListener);

    }

    /**
     * Follows the same fetch, fill and submit flow as actuatorsDialog, for the four temperature
     * and humidity limits.
     */
    public void boundaryDialog(final String id) {
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity()).create();
        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.boundry_dialog, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        builder.show();

        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);
        title.setText("تعیین نقاط بحرانی");

        TextView tmp_min = myAlert.findViewById(R.id.textViewTempMin);
        TextView tmp_max = myAlert.findViewById(R.id.textViewTempMax);
        TextView hum_min = myAlert.findViewById(R.id.textViewHumMin);
        TextView hum_max = myAlert.findViewById(R.id.textViewHumMax);

        tmp_min.setTypeface(MainActivity.iranSans);
        tmp_max.setTypeface(MainActivity.iranSans);
        hum_min.setTypeface(MainActivity.iranSans);
        hum_max.setTypeface(MainActivity.iranSans);

        title.setTypeface(MainActivity.iranSans);

        final EditText editTextTempMin = myAlert.findViewById(R.id.editTextTempMin);
        final EditText editTextTempMax = myAlert.findViewById(R.id.editTextTempMax);
        final EditText editTextHumMin = myAlert.findViewById(R.id.editTextHumMin);
        final EditText editTextHumMax = myAlert.findViewById(R.id.editTextHumMax);


        final LinearLayout loader = myAlert.findViewById(R.id.loadingLL);
        final LinearLayout content = myAlert.findViewById(R.id.contentLL);
        loader.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        AsyncTask.execute(new Runnable() {
                              @Override
                              public void run() {
                                  try {
                                      final String uri = "/api/get-settings/";
                                      Map<String, String> post_data = new HashMap<>();
                                      post_data.put("greenhouse_id", id);
                                      String json = Config.makeHttpPost(uri, post_data, getActivity().getApplicationContext(), true).replace("[", "").replace("]", "");
                                      // Logs the body after bracket stripping and before parsing.
                                      Log.i("get-settings", json);
                                      JSONObject jobj = new JSONObject(json);
                                      final String tmpMin = jobj.getString("tmp_min"), tmpMax = jobj.getString("tmp_max"),
                                              humMin = jobj.getString("hum_min"), humMax = jobj.getString("hum_max");

                                      Handler handler = new Handler(Looper.getMainLooper());

                                      // The fields are views, so they are filled on the main thread.
                                      handler.post(new Runnable() {
                                          @Override
                                          public void run() {
                                              editTextTempMin.setText(tmpMin);
                                              editTextTempMax.setText(tmpMax);
                                              editTextHumMin.setText(humMin);
                                              editTextHumMax.setText(humMax);
                                              content.setVisibility(View.VISIBLE);
                                              loader.setVisibility(View.GONE);
                                          }
                                      });
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                      loadFailed(builder);
                                  }
                              }
                          }
        );


        Button taeed = myAlert.findViewById(R.id.submit);
        taeed.setTypeface(MainActivity.iranSans);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });


        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tmp_min = editTextTempMin.getText().toString();
                String tmp_max = editTextTempMax.getText().toString();
                String hum_min = editTextHumMin.getText().toString();
                String hum_max = editTextHumMax.getText().toString();
                // Sends all four values, so a field left blank is submitted as an empty string.
                setBoundaries(tmp_min, tmp_max, hum_min, hum_max, id);
            }
        };

        taeed.setOnClickListener(submitListener);

    }


    /**
     * Reads three fields: the current password, the new password and its repeat. Confirm sends
     * only when checkFields passes, while cancel and close just dismiss.
     */
    public void passDialog() {

        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity()).create();
        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.new_password_fragment, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        builder.show();

        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);
        title.setText("تنظیم گذرواژه امنیتی");
        title.setTypeface(MainActivity.iranSans);

        final EditText editText1 = myAlert.findViewById(R.id.editText1);
        final EditText editText2 = myAlert.findViewById(R.id.editText2);
        final EditText editText3 = myAlert.findViewById(R.id.editText3);

        TextView taeed = myAlert.findViewById(R.id.TextViewTaeid);
        TextView enseraf = myAlert.findViewById(R.id.TextViewLaghv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        enseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        taeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass1 = editText1.getText().toString();
                String pass2 = editText2.getText().toString();
                String pass3 = editText3.getText().toString();

                // The arguments map in order to beforePass, newPass1 and newPass2. Only the first
                // two reach changePassword, because the third only has to match the second.
                if (checkFields(pass1, pass2, pass3) == true) {
                    changePassword(pass1, pass2);
                }

            }
        });
    }

    /**
     * Called off the main thread when a dialog's settings could not be loaded: tells the user on
     * the main thread and closes the dialog, unless the screen has gone meanwhile.
     */
    private void loadFailed(final AlertDialog builder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                Toast.makeText(builder.getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG).show();
                builder.dismiss();
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first problem, showing one pink MyToast for it:
     * empty current, empty new, empty repeat, then mismatch. For inputs "a", "b", "c", all three
     * are non-empty, so the mismatch check fails and the method returns false. The comparison is
     * exact, including case and spaces.
     */
    public boolean checkFields(String beforePass, String newPass1, String newPass2) {
        if (beforePass.equals("")) {
            MyToast.show(getActivity().getWindow().getContext(), "رمز قبلی را وارد کنید.", false, MainActivity.iranSans, getResources().getDrawable(R.drawable.background_pink));
            return false;
        }
        if (newPass1.equals("")) {
            MyToast.show(getActivity().getWindow().getContext(), "رمز جدید را وارد کنید.", false, MainActivity.iranSans, getResources().getDrawable(R.drawable.background_pink));
            return false;
        }
        if (newPass2.equals("")) {
            MyToast.show(getActivity().getWindow().getContext(), "تکرار رمز جدید را وارد کنید.", false, MainActivity.iranSans, getResources().getDrawable(R.drawable.background_pink));
            return false;
        }

        if (!newPass1.equals(newPass2)) {
            MyToast.show(getActivity().getWindow().getContext(), "رمزهای جدید وارد شده تطابق ندارند.", false, MainActivity.iranSans, getResources().getDrawable(R.drawable.background_pink));
            return false;
        }
        return true;
    }



    /**
     * Posts the four limits and the greenhouse id as form fields. No local state changes, and the
     * outcome is only shown to the user.
     */
    private void setBoundaries(String tmp_min, String tmp_max, String hum_min, String hum_max, String greenhouse_id) {
        final Map<String, String> post_data = new HashMap<>();
        post_data.put("tmp_min", tmp_min);
        post_data.put("tmp_max", tmp_max);
        post_data.put("hum_min", hum_min);
        post_data.put("hum_max", hum_max);
        post_data.put("greenhouse_id", greenhouse_id);


        // Each Toast is posted to the main looper, so it runs on the main thread whatever thread
        // the callback arrives on.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable success = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "تنظیمات گلخانه با موفقیت ثبت شد.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable fail = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "اشکال در ثبت اطلاعات", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable connection = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };


        final POSTRequest request = new POSTRequest("/api/set-settings/", post_data, getContext(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure shows the connection message after one second.
                mHandler.postDelayed(connection, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = responseBody.string();
                // The body is not parsed: any non-empty body counts as success, and only an empty
                // body shows the failure message.
                if (result.length() > 0) {
                    mHandler.postDelayed(success, 1000);
                } else {
                    mHandler.postDelayed(fail, 1000);
                }
            }
        }, true);
        request.send();

    }

    /**
     * Same request and reporting as setBoundaries, but with the five actuator counts, so the same
     * endpoint receives a different set of fields.
     */
    private void setActuators(String pomps, String fans, String heats, String fogs, String wins, String greenhouse_id) {
        final Map<String, String> post_data = new HashMap<>();
        post_data.put("pomps", pomps);
        post_data.put("fans", fans);
        post_data.put("heats", heats);
        post_data.put("fogs", fogs);
        post_data.put("wins", wins);
        post_data.put("greenhouse_id", greenhouse_id);


        final Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable success = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "تنظیمات گلخانه با موفقیت ثبت شد.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable fail = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "اشکال در ثبت اطلاعات", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable connection = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };


        final POSTRequest request = new POSTRequest("/api/set-settings/", post_data, getContext(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.postDelayed(connection, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = responseBody.string();
                // Same rule as setBoundaries: a non-empty body is success, and it is also logged
                // before the success Toast is queued.
                if (result.length() > 0) {
                    Log.d("set-actuators", result);
                    mHandler.postDelayed(success, 1000);
                } else {
                    mHandler.postDelayed(fail, 1000);
                }
            }
        }, true);
        request.send();

    }

    /**
     * Neither password is sent as typed. Both go through Config.MD5, and only those results are
     * posted.
     */
    private void changePassword(String oldPassword, String newPassword) {
        String pass = Config.MD5(oldPassword);
        String new_pass = Config.MD5(newPassword);
        final Map<String, String> post_data = new HashMap<>();
        post_data.put("password", pass);
        post_data.put("new_password", new_pass);

        final Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable success = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "گذرواژه تغییر یافت.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable fail = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "گذرواژه نادرست است.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        Runnable connection = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };


        final POSTRequest request = new POSTRequest("/api/change-password/", post_data, getContext(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.postDelayed(connection, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = responseBody.string();
                // Stricter than the settings calls: success needs the body to contain "changed".
                // Any other body, including an empty one, shows the wrong-password message.
                if (result.length() > 0 && result.contains("changed")) {
                    mHandler.postDelayed(success, 1000);
                } else {
                    mHandler.postDelayed(fail, 1000);
                }
            }
        }, true);
        request.send();

    }


}
