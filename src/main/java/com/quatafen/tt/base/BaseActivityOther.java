/*
 * Base for swipe-back activities with the same onCreate order as BaseActivityMain: bars styled,
 * initView, an entry in its own static activities list, then initData, loadData and initListener,
 * after which left-edge swipe-back is enabled. onResume clears and submits any clipboard URL
 * through parseUrlObserver and calls AppUtils.markOnlineStart. onStop hands onlineObserver to
 * AppUtils.reportOnlineDataIfBackground. Its lastBackPressTime and resumedActivity are separate
 * from BaseActivityMain's, so the double-press rule here depends only on the activity recorded by
 * this class.
 */
package com.quatafen.tt.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.AppOnlineResult;
import com.quatafen.tt.modules.ParseUrlResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import app.observe.BaseObserver;
import app.util.SessionManager;
import app.util.AppUtils;

public abstract class BaseActivityOther extends SwipeBackActivity
	implements Observer {

	public void initData() {}
	public abstract void loadData();
	public void initListener() {}
	public abstract void initView();

	// Return true if there are three or more activities running.
	public boolean isStackDeep() {
		// Counts only instances of this class tracked in its own list, not those in
		// BaseActivityMain.activities; three open instances give true.
		if (activities == null) return false;
		return activities.size() >= 3;
	}

	public static List<Activity> activities = new LinkedList<>();

	Context hostContext;
	
	@Override
	public AppCompatDelegate getDelegate() {
		return SkinAppCompatDelegateImpl.get(this, this);
	}
	
	private static long lastBackPressTime;
	private static Activity resumedActivity;
	
	@Override
	public void onBackPressed() {
		// Same two-press rule as BaseActivityMain: a press within 2000 ms of the last one recorded
		// here goes through, and any other press only updates the time.
		if (resumedActivity instanceof MainActivity) {
			// handle back stack and quit twice logic.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = this;

		supportRequestWindowFeature(1);        
		
        BaseActivityMain.setStatusBar(this);
        initView();
        synchronized (activities) {
            activities.add(this);
        }
		
		initData();
        loadData();
        initListener();

        setSwipeBackEnable(true);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // SwipeBackLayout takes the edge size in pixels; a value of 2000 widens the zone where a
        // left-edge swipe can begin.
        mSwipeBackLayout.setEdgeSize(2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        synchronized (activities) {
            activities.remove(this);
        }
		// Cleared only when it still points here, since another activity may already have set
		// itself in its own onResume.
		if (resumedActivity == this) {
			resumedActivity = null;
		}
		hostContext = null;
	}
	
	Observer parseUrlObserver = new Observer () {
		@Override
		public void update(Observable observable, Object arg) {
			if (observable == null) return;
			if (hostContext == null) return;
			
			BaseObserver b = (BaseObserver)observable;
			if (b.getState() == 1) {
				final Object ob = b.result;
				if (ob instanceof ParseUrlResult) {
					final ParseUrlResult result = (ParseUrlResult)ob;
					if (result == null) return;
					// Same dialog flow as BaseActivityMain. Here url is kept as an Object and
					// joined to the message text, so a missing param prints as "null".
					if ("2000".equals(result.getStatus())) {
						Object url = b.params.get("url");
						new AlertDialog.Builder(hostContext)
								.setMessage(MyApp.getInstance().getResources().getString(R.string.parse_url_mem_alert_pre) + url)
								.setPositiveButton(R.string.go_url, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(result.getUrl()));
									        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									        MyApp.getInstance().startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					}
				}
			}
		}
	};
	
    Observer onlineObserver = new Observer () {
		@Override
		public void update(Observable observable, Object arg) {
			if (observable == null) return;
			
			BaseObserver b = (BaseObserver)observable;
			if (b.getState() == 1) {
				final Object ob = b.result;
				if (ob instanceof AppOnlineResult) {
					final AppOnlineResult result = (AppOnlineResult)ob;
					// A successful AppOnlineResult with status "2200" resets the stored run time
					// kept by SessionManager.
					if ("2200".equals(result.getStatus())) {
						SessionManager.getInstance().clearAppRunTime();
					}
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		resumedActivity = this;
		// Check clipboard.
		String clipboardThis = AppUtils.getClipboardUrl(this);
		if (clipboardThis != null) {
			// The clipboard is cleared before the request so the same text is not parsed again on
			// the next resume.
			AppUtils.clearClipboard(this);
			MyApp.getInstance().api.parseUrl(clipboardThis, parseUrlObserver);
		}
		
		// App begins.
		AppUtils.markOnlineStart();
    }

    @Override
    protected void onStop() {
        // Passes onlineObserver so a status "2200" reply resets the run time recorded since
        // markOnlineStart.
        AppUtils.reportOnlineDataIfBackground(onlineObserver);
        super.onStop();
    }

    public SessionManager onlineChecker;

}
