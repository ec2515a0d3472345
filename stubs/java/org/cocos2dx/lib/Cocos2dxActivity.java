package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine's host activity). It shows the view that
 * onCreateView() gives; as there is no GL thread here, GL tasks run on the main looper.
 */
public abstract class Cocos2dxActivity extends FragmentActivity {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable task) {
		glHandler.post(task);
	}

	public void showDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton("OK", null).show();
			}
		});
	}
}
