/*
 * Shared activity base whose onCreate styles the system bars, calls initView, adds the instance to
 * the static activities list, and then runs initData, loadData and initListener in that order.
 * onResume records the resumed activity. When the clipboard holds a URL, onResume clears it and
 * sends it to the API with parseUrlObserver, which offers to open the returned link in a dialog.
 * onBackPressed needs two presses within two seconds on MainActivity, and
 * onRequestPermissionsResult routes request code 1 to permissionHandler.
 */
package com.quatafen.tt.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.ParseUrlResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.observe.BaseObserver;
import app.util.AppUtils;
import app.util.ClickGuard;
import callback.PermissionCallback;

public abstract class BaseActivityMain extends AppCompatActivity implements Observer {

	Context hostContext;
	
    Observer parseUrlObserver = new Observer() {
		@Override
		public void update(Observable observable, Object arg) {
			// hostContext is nulled in onDestroy, so results arriving after the activity is gone
			// are dropped instead of building a dialog on a dead context.
			if (observable == null) return;
			if (hostContext == null) return;
			
			BaseObserver b = (BaseObserver)observable;
			if (b.getState() == 1) {
				final Object ob = b.result;
				if (ob instanceof ParseUrlResult) {
					final ParseUrlResult result = (ParseUrlResult)ob;
					if (result == null) return;
					// Only state 1 carrying a ParseUrlResult with status "2000" shows the dialog.
					// The message shows the clipboard text sent as the "url" param, while the
					// positive button opens the URL from the result.
					if ("2000".equals(result.getStatus())) {
						String url = (String)b.params.get("url");
						new AlertDialog.Builder(hostContext)
								.setMessage(MyApp.getInstance().getResources().getString(R.string.parse_url_mem_alert_pre) + url)
								.setPositiveButton(R.string.go_url, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(result.getUrl()));
									        // The activity is launched from the application
									        // context rather than an activity, which requires
									        // FLAG_ACTIVITY_NEW_TASK; a failure such as no app to
									        // view the URL is only logged.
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

	public abstract void initView();
	public void initData () {}
	public abstract void loadData ();
	public void initListener() {}

	public static List<Activity> activities = new LinkedList<>();

	public static void setStatusBar(Activity host) {
		setStatusBarWithDialog(host, null);
	}

	public static void setStatusBarWithDialog(Activity host, Dialog host_d) {
		applyStatusBar(host, host_d);
	}

	static void applyStatusBar(Activity host, Dialog host_d) {
		if (host == null) return;

		// When ClickGuard.isFastClick() reports true the bar styling is skipped, but the API 28+
		// divider color below is still applied.
		if (!ClickGuard.isFastClick()) {
			ImmersionBar immersionBar = host_d == null ? ImmersionBar.with(host) : ImmersionBar.with(host, host_d);

			immersionBar.statusBarColor(R.color.colorStatusGrey).navigationBarColor(R.color.white)
					.statusBarAlpha(0.3f).navigationBarAlpha(.4f)
					.autoDarkModeEnable(true).autoStatusBarDarkModeEnable(true, 0.2f)
					.autoNavigationBarDarkModeEnable(true, .2f)
					.flymeOSStatusBarFontColor(R.color.white).hideBar(BarHide.FLAG_SHOW_BAR).fitsSystemWindows(true)
					.statusBarColorTransform(R.color.tab_text_select).navigationBarColorTransform(R.color.white).navigationBarEnable(true).navigationBarWithKitkatEnable(true).navigationBarWithEMUI3Enable(true)
					.keyboardEnable(true)
					.keyboardMode(16)
					.addTag("tag").getTag("tag").init();
		}

		if (Build.VERSION.SDK_INT >= 28){
			host.getWindow().setNavigationBarDividerColor(host.getResources().getColor(R.color.colorNavBarDiv));
		}
	}

	@Override
	public AppCompatDelegate getDelegate() {
		return SkinAppCompatDelegateImpl.get(this, this);
	}
	
	private static long lastBackPressTime;
	private static Activity resumedActivity;
	
	@Override
	public void onBackPressed() {
		// Exit from MainActivity needs a second press within 2000 ms. For example, a first press
		// at t=10000 only records the time, a press at t=11500 (gap 1500) passes through, and one
		// at t=12500 (gap 2500) just records again.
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

		// Window features must be requested before content is added, so this call comes before
		// setStatusBar and initView.
		supportRequestWindowFeature(1);
		
		setStatusBar(this);
		initView();
        // activities is a static list shared by every instance, so adds and removes lock on it.
        synchronized (activities) {
            activities.add(this);
        }
		
        initData();
        loadData();
        initListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumedActivity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        synchronized (activities) {
            activities.remove(this);
        }
		hostContext = null;
	}
	
	public PermissionCallback permissionHandler;
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Hand on callback.
		if (requestCode == 1) {
			// An empty grantResults calls neither callback. Otherwise permissions and grantResults
			// are read pairwise by index, so [A, B] with [granted, denied] gives onDenied([B]).
			if (grantResults.length > 0) {
				List<String> denied = new ArrayList<>();
				for (int i = 0; i < grantResults.length; i++) {
					int grantResult = grantResults[i];
					String permission = permissions[i];
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						denied.add(permission);
					}
				}
				if (denied.isEmpty()) {
					permissionHandler.onGranted();
				} else {
					permissionHandler.onDenied(denied);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedActivity = this;
		// Check clipboard.
		String clipboardThis = AppUtils.getClipboardUrl(this);
		if (clipboardThis != null) {
			// The clipboard is cleared before the request so the same text is not sent again on
			// the next resume.
			AppUtils.clearClipboard(this);
			MyApp.getInstance().api.parseUrl(clipboardThis, parseUrlObserver);
		}
	}
}
