/*
 * Installs a process-wide handler for uncaught exceptions. The handler shows a toast, stores and
 * reports the stack trace, and appends crash details to a log file before killing the process.
 * getInstance must run before init, because init installs the static instance and keeps the
 * previous default handler. That earlier handler is used only when handling declines, which
 * happens for a null throwable. Reporting runs on a new thread that prepares its own Looper so
 * that it can show the toast.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
	private static Context appContext;
	private static CrashHandler instance;
	private UncaughtExceptionHandler defaultHandler;
	/**
	 * Each call replaces the shared context, even when the instance already exists.
	 */
	public static CrashHandler getInstance(Context ctx) {
		appContext = ctx;
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// handleException only starts the reporting thread, so the 3-second sleep gives that
		// thread time to toast, report and write the log before the process is killed.
		if (!handleException(ex)) {
			defaultHandler.uncaughtException(thread, ex);
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}

	// 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	private boolean handleException(final Throwable throwable) {
		if (throwable == null) 
			return false;
		new Thread() {
			@Override
			public void run() {
				final ByteArrayOutputStream logStream = new ByteArrayOutputStream();
				final PrintStream ps = new PrintStream(logStream);
				throwable.printStackTrace(ps);
				saveCrashInfo(new String(logStream.toByteArray()));
				try {
					logStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}

	private void saveCrashInfo(String s) {
		String deviceInfo = "build:2024-04-06 11:16:12 " + s;
		String phoneInfo = "brand:"+ Build.BRAND + " model:"+Build.MODEL+"sdk:"+Build.VERSION.SDK_INT;
		// Preparing a Looper lets this background thread show a Toast; the closing Looper.loop
		// keeps the thread alive to display it until the process dies.
		Looper.prepare();
		if(AppUtils.debugMode){
			Toast.makeText(appContext, "exception:"+deviceInfo, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(appContext, R.string.exception_info,
				Toast.LENGTH_LONG).show();
		}

		// Keeps the raw stack trace under KEY_EXCEPTION in the session store.
		SessionManager.getInstance().putString("KEY_EXCEPTION", s);


		MyApp.getInstance().api.reportBug("android","version:"+AppUtils.getVersionNameAndCode(appContext) + " "+ deviceInfo+" "+phoneInfo,null);
		// Appends two CRLF breaks and the stamped trace, GBK-encoded, to exception.log at the
		// external storage root; write failures are only printed.
		File file = new File(Environment.getExternalStorageDirectory() + "/exception.log");
		FileOutputStream o = null;
		try {
			o = new FileOutputStream(file, true);
			o.write(("\r\n" + "\r\n").getBytes("GBK"));
			o.write(deviceInfo.getBytes("GBK"));
			o.flush();
			o.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (o != null) {
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Looper.loop();
	}
	
}
