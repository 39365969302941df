/*
 * Screen that asks for a user name and requests a password reset for it. Submit checks that the
 * field is not empty, then starts ForgotPasswordTask. The task calls
 * DeviceServiceClient.forgotPassword on a background thread and reports the result with a toast on
 * the UI thread. Success closes the screen and failure leaves it open. Cancel and the action bar
 * Up button both just finish the activity.
 */
package com.zalnotec.android.client;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnotec.android.service.device.DeviceServiceClient;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ForgotPasswordActivity extends BaseRtmServiceActivity {
  
  private EditText userNameEditText;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    
    // Setup the action bar for this activity.
    setupActionBar();
    
    // Setup the interface
    userNameEditText = (EditText) findViewById(R.id.edit_view_user_name);
    findViewById(R.id.button_forgot_password_submit).setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    submitResetPasswordRequest();
                  }
                });
    findViewById(R.id.button_forgot_password_cancel).setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    finish();
                  }
                });
  }

  /** Set up the {@link android.app.ActionBar}. */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setupActionBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }
  
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        // This ID represents the Home or Up button; close this activity.
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }
  
  private void submitResetPasswordRequest(){
    final String userName = userNameEditText.getText().toString();
    // Only an empty string is refused; a name made only of spaces passes and is sent as typed.
    if (!userName.isEmpty()){
      // Notify the user and kick off a background task to request
      // the password reset.
      Toast.makeText(getApplicationContext(), "Submitting password reset", Toast.LENGTH_SHORT).show();
      ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask();
      // No input is passed to the task; it reads the name from the field itself.
      forgotPasswordTask.execute((Void)null);
    }
    else{
      // Flag the user name as a required field
      userNameEditText.setError(getString(R.string.error_field_required));
    }
  }
  
  /**
   * Represents an asynchronous task used to send a password reset request
   */
  private class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

    @SuppressLint("NewApi")
    @Override protected Boolean doInBackground(Void... params) {
      boolean result = false;
      // The name is read from the field again on the background thread, not taken from the value
      // checked before the task started.
      String userName = userNameEditText.getText().toString();
      // The client is built from the stored user and API credentials; the name whose password is
      // reset is passed separately to forgotPassword.
      DeviceServiceClient client = new DeviceServiceClient(getUserName(), getPassword(), getApiUserName(), getApiPassword());
      try {
        client.forgotPassword(userName);    
        result = true;
      } catch (ClientProtocolException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Throwable e) {
        // Any failure, including errors caught as Throwable, is printed and leaves result false,
        // which onPostExecute reports as an error.
        e.printStackTrace();
      }
      return result;
    }

    @Override protected void onPostExecute(final Boolean success) {
        // On failure the screen stays open, so the user can correct the name and submit again.
        if (success) {
          Toast.makeText(getBaseContext(), "Password reset email has been sent", Toast.LENGTH_SHORT).show();
          finish();
        } else {
          Toast.makeText(getBaseContext(), "There was an error sending the password reset email", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(success);
    }
  }
}
