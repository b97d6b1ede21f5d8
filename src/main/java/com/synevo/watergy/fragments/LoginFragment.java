/*
 * Shows the login form, tints each input row by focus, and trades the entered username and
 * password for a token. The login button requires both fields and calls loginForLowerAPI, which
 * posts to /api/api-token-auth/ through POSTRequest; loginForHigherAPI makes the same exchange
 * through the Retrofit ApiService. On success, both store the username and "Token " plus the token
 * through the static dbHandler, mark the app registered, close the database and replace the
 * current activity with MainActivity. Every failure ends in a centred toast.
 */
package com.synevo.watergy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.synevo.watergy.model.Token;
import com.synevo.watergy.utilities.ApiClient;
import com.synevo.watergy.utilities.ApiService;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.utilities.POSTRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
   private EditText email;
   private EditText pass;
   private LinearLayout emailLL;
   private LinearLayout passLL;
   private Button loginButton, registerButton;
   private TextView textViewForgotPassword;
   private TextView TxtAzTaghvim;

  /**
   * Static and replaced on each onCreateView; both successful login paths close it.
   */
  public static DatabaseHandler dbHandler;
  public static SQLiteDatabase database;

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,Bundle savedInstanceState)
	{
	  // The inflated root is a ScrollView, hence the cast.
	  ScrollView loginRL =  (ScrollView) inflater.inflate(R.layout.login, container, false);

	  dbHandler = new DatabaseHandler(getActivity().getWindow().getContext());
    dbHandler.open();
    database = dbHandler.getDatabase();

	  email = loginRL.findViewById(R.id.editTextEmail);
	  pass = loginRL.findViewById(R.id.editTextPass);
	  emailLL = loginRL.findViewById(R.id.emailLL);
	  passLL = loginRL.findViewById(R.id.passLL);
	  loginButton = loginRL.findViewById(R.id.buttonLogin);
	  registerButton = loginRL.findViewById(R.id.buttonSignUp);
    textViewForgotPassword = loginRL.findViewById(R.id.textViewForgotPassword);
	  TxtAzTaghvim = loginRL.findViewById(R.id.TxtAzTaghvim);

    textViewForgotPassword.setTypeface(SplashActivity.iranSans);
    TxtAzTaghvim.setTypeface(SplashActivity.iranSans);
    loginButton.setTypeface(SplashActivity.iranSans);
    registerButton.setTypeface(SplashActivity.iranSans);

    // Sets the starting tint to match the current focus, because the listener below fires only on
    // later changes; a focused row gets the first colour and an unfocused row the second.
    if(email.isFocused())
    emailLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
    else
    emailLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
    // Uses the same two colours as above, switched on every focus change; the password row follows
    // the same rule.
    email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasfocus) {
        if(hasfocus)
        {
          emailLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
        }
        else
        {
          emailLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
      }
    });
    pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasfocus) {
        if(hasfocus)
        {
          passLL.setBackgroundColor(Color.parseColor("#e9f2fb"));
        }
        else
        {
          passLL.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
      }
    });
    registerButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        // Moves the activity's pager to its page 1.
        RegisterAndLoginActivity.pager.setCurrentItem(1);
      }
    });
    loginButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        boolean emptyValue = false;

        // Email is checked first, and if it is empty the password is not examined. Either empty
        // field gives the same toast and sends no request.
        if (email.getText().toString().equals("")) {
          emptyValue = true ;
        }
        else if (pass.getText().toString().equals("")) {
          emptyValue = true;
        }

        if (emptyValue) {
          Toast badLogin = Toast.makeText(loginButton.getContext(), "لطفاً تمامی فیلدها را پر کنید.", Toast.LENGTH_SHORT);
          badLogin.show();
        } else {

          loginForLowerAPI(email.getText().toString(), pass.getText().toString());
        }
      }
    });

    textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {

        }

    });



	  return loginRL;
	}

  /**
   * Posts username and password as a form map. The callback either logs the user in or posts a
   * toast to the main thread through mHandler.
   */
  public void loginForLowerAPI(final String email , String password){

    Map<String, String> post_data = new HashMap<>();
    post_data.put("username", email);
    post_data.put("password", password);

    final Handler mHandler = new Handler(Looper.getMainLooper());

    final Callback callback = new Callback() {
      @Override
      public void onResponse(Call call, final Response response) throws IOException {

        try {

          // A body that is not JSON and JSON without "token" both throw JSONException and land in
          // the catch below.
          JSONObject obj = new JSONObject(response.body().string());
          String token = obj.getString("token");
          // This runs on OkHttp's thread; a login screen left meanwhile logs nobody in.
          final Activity activity = getActivity();
          if (activity == null)
            return;
          Intent intent = new Intent(activity, MainActivity.class);

          // The token is stored with a "Token " prefix, so a token abc is kept as "Token abc".
          dbHandler.insertKeyValue("username", email);
          dbHandler.insertKeyValue("token", "Token "+token);

          // The steps run in this order: record the login, close the database, finish this
          // activity, then start MainActivity.
          Config.setRegistered(activity, true);
          dbHandler.close();
          activity.finish();
          activity.startActivity(intent);

        } catch (JSONException e) {
          // No token in the response: a 400 answer rejected the credentials, any other answer is
          // the server's own failure.
          final boolean rejected = response.code() == 400;
          mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null)
                  return;
                Toast msg = Toast.makeText(getContext(), rejected ? "نام کاربری یا گذرواژه نادرست است." : "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.", Toast.LENGTH_LONG);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();


            }
          });
        }

      }

      @Override
      public void onFailure(Call call, IOException e) {
        Log.d("LoginFragment", "onFailure: " + e.getMessage());
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (getContext() == null)
              return;
            Toast msg = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();

          }
        });
      }
    };

    POSTRequest pr = new POSTRequest("/api/api-token-auth/", post_data,getContext(), callback, false);
    pr.send();
  }

  /**
   * Retrofit delivers its callbacks on the Android main thread, so the toasts and the activity
   * switch run directly, without a handler.
   */
  public void loginForHigherAPI(final String email , String password) {

      ApiService service = ApiClient.getClient().create(ApiService.class);
      retrofit2.Call<Token> call = service.login(email, password);
      call.enqueue(new retrofit2.Callback<Token>() {
          @Override
          public void onResponse(retrofit2.Call<Token> call, retrofit2.Response<Token> response) {
              // A login screen left meanwhile shows nothing and logs nobody in.
              if (getContext() == null)
                  return;
              // isSuccessful covers any 2xx code. Among the rest, 400 gets the bad-credentials
              // message and every other code the server-problem message.
              if(response.isSuccessful()){
                  Intent intent = new Intent(getContext(), MainActivity.class);

                  dbHandler.insertKeyValue("username", email);
                  dbHandler.insertKeyValue("token", "Token "+response.body().getToken());

                  Config.setRegistered(getActivity(), true);
                  dbHandler.close();
                  getActivity().finish();
                  startActivity(intent);
              }
              else{
                  Toast msg = Toast.makeText(getContext(), response.code() == 400 ? "نام کاربری یا گذرواژه نادرست است." : "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.", Toast.LENGTH_LONG);
                  msg.setGravity(Gravity.CENTER, 0, 0);
                  msg.show();
              }
          }

          @Override
          public void onFailure(retrofit2.Call<Token> call, Throwable t) {
              if (getContext() == null)
                  return;
              Toast msg = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
              msg.setGravity(Gravity.CENTER, 0, 0);
              msg.show();
          }
      });
  }
}
