/*
 * Checks the typed address on the main thread, sends it with the application name as a JSON POST
 * on a background thread, then returns to the main thread to show a toast and closes only on
 * success. The nested SubscribeRequest builds the request, and it returns the processed reply as
 * is, which the screen does not use.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welberex.biglib.R;
import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.data.RequestData;
import com.welberex.f2p.network.RequestProcessor;
import com.welberex.f2p.network.StringsResponseProccesor;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The subscribe screen: an e-mail field and a Subscribe button, titled with the "Application Name"
 * extra. A good address is posted to the subscription server, then the screen closes.
 */
public class SubscriberActivity extends Activity {
	public static final String EXTRA_APPLICATION_NAME = "Application Name";
	private static final String SUBSCRIBE_URL = "https://subscribe.welberex.example/subscribe";

	private EditText emailField;
	private String applicationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriber);
		// Read once here and reused both as the title and as the application field of every
		// request.
		applicationName = getIntent().getStringExtra(EXTRA_APPLICATION_NAME);
		setTitle(applicationName);
		emailField = findViewById(R.id.subscribe_email);
		findViewById(R.id.subscribe_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that leading or trailing spaces do not fail the address check.
				subscribe(emailField.getText().toString().trim());
			}
		});
	}

	private void subscribe(final String email) {
		// A bad address marks the field with an error and sends nothing.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailField.setError(getString(R.string.subscribe_bad_email));
			return;
		}
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean subscribed;
				try {
					JSONObject body = new JSONObject().put("email", email).put("application", applicationName);
					RequestProcessor.sendRequest(SubscriberActivity.this, new SubscribeRequest(body.toString()));
					subscribed = true;
				} catch (Exception e) {
					subscribed = false;
				}
				final boolean done = subscribed;
				// The toast and finish must run on the UI thread, so the outcome is posted back to
				// it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SubscriberActivity.this, done ? R.string.subscribe_thanks : R.string.subscribe_failed,
								Toast.LENGTH_SHORT).show();
						if (done) {
							finish();
						}
					}
				});
			}
		});
	}

	private static class SubscribeRequest extends RequestData<ArrayList<String>, ArrayList<String>> {
		SubscribeRequest(String body) throws Exception {
			// Posts the JSON body with a JSON content type; StringsResponseProccesor turns the
			// reply into a list of strings.
			setData(new URL(SUBSCRIBE_URL), body, Method.POST, new StringsResponseProccesor(), true);
		}

		@Override
		public ArrayList<String> getResult(ArrayList<String> lines) {
			return lines;
		}
	}
}
