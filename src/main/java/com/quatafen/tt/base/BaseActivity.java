/*
 * Closes activities on an app-wide exit request, which can arrive two ways: an EventBus post under
 * exitTag or a local broadcast carrying AppUtils.broadcastExitAppAction. onCreate subscribes to
 * both after the parent setup. onDestroy removes both and clears Glide's memory cache before the
 * parent teardown.
 */
package com.quatafen.tt.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.quatafen.tt.act.MyApp;

import app.util.AppUtils;
import app.util.EventBus;
import io.reactivex.Observable;

/*
 *
 *	Handle exit signal issue.
 */
public abstract class BaseActivity extends BaseActivityOther {
	
	public static String exitTag = "BaseActivity.EXITTAG";
	Observable<Boolean> exitSubscription;

	public static void sendExitBroadcast(Context con) {
		Intent intentFinish = new Intent(AppUtils.broadcastExitAppAction);
		LocalBroadcastManager.getInstance(con).sendBroadcast(intentFinish);
	}
	
	public static void postExitSignal() {
		EventBus.getInstance().post(exitTag, true);
	}
	
	/**
	 * The signal value is ignored, so any post finishes the activity; the isFinishing check keeps
	 * a second signal from calling finish again.
	 */
	private void finishOnExitSignal(Boolean b) throws Exception {
		if (!this.isFinishing()) finish();
	}
	
	BroadcastReceiver exitReceiver;
	void registerExitReceiver() {
		exitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) return;
				String action = intent.getAction();
				if (AppUtils.broadcastExitAppAction.equals(action)) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppUtils.broadcastExitAppAction);
		// Registration is local to this app's process, and sendExitBroadcast reaches each instance
		// still registered here.
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);
	}
	
	void unregisterExitReceiver() {
		if (exitReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
		}
	}
	
	public void backClick(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitSubscription = EventBus.getInstance().subscribe(exitTag);
		exitSubscription.subscribe(b -> finishOnExitSignal(b));
		registerExitReceiver();
	}

	@Override
    protected void onDestroy() {
		unregisterExitReceiver();
		// Passes the Observable stored in onCreate so the bus can match this activity's own
		// subscription.
		EventBus.getInstance().unsubscribe(exitTag, exitSubscription);
     	Glide.get(MyApp.getInstance()).clearMemory();
        super.onDestroy();
    }

}
