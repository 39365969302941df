package com.zalnotec.android.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zalnotec.android.ActivityResultCode;
import com.zalnotec.android.service.device.DeviceServiceClient;

public class LoginActivity extends BaseRtmServiceActivity {
	
	private EditText emailView;
	private EditText passwordView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.login_menu_item_forgot_password) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void attemptLogin() {
		emailView.setError(null);
		passwordView.setError(null);
		
		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();
		
		boolean cancel = false;
		if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.error_field_required));
			cancel = true;
		}
		if (TextUtils.isEmpty(email)) {
			emailView.setError(getString(R.string.error_field_required));
			cancel = true;
		}
		
		if (!cancel) {
			new UserLoginTask(email, password).execute((Void) null);
		}
	}
	
	/**
	 * Checks the credentials against the device service in the background.
	 */
	private class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		
		private final String email;
		private final String password;
		
		UserLoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return new DeviceServiceClient(email, password, getApiUserName(), getApiPassword()).getUserInfo() != null;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				SharedPreferences.Editor editor = getSharedPreferences(Constants.USER_DEVICE_SETTINGS, MODE_PRIVATE).edit();
				editor.putString(Constants.USER_DEVICE_SETTINGS_USER_NAME, email);
				editor.putString(Constants.USER_DEVICE_SETTINGS_PASSWORD, password);
				editor.apply();
				setResult(ActivityResultCode.LOGIN_SUCCESS);
				finish();
			} else {
				passwordView.setError(getString(R.string.error_incorrect_password));
				passwordView.requestFocus();
			}
		}
	}
}
