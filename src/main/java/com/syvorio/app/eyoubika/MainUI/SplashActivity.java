/*
 * Shows a splash screen while startup work runs off the main thread, then opens MainActivity. The
 * background task checks connectivity, starts the version check on a separate thread, loads the
 * exchange list from a raw resource into Global, and then waits for the check. If the user agrees
 * to update, the process exits. Otherwise the screen is held until at least SHOW_TIME_MIN
 * milliseconds have passed since the check started. The version check uses mQueue, which is
 * stopped in onDestroy.
 */
package com.syvorio.app.eyoubika.MainUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvorio.app.eyoubika.Lib.Handler.ExchangeHandler;
import com.syvorio.app.eyoubika.Lib.Helper.AppManager;
import com.syvorio.app.eyoubika.Lib.Helper.Constants;
import com.syvorio.app.eyoubika.Lib.Helper.Global;
import com.syvorio.app.eyoubika.Lib.Helper.NetworkChecker;
import com.syvorio.app.eyoubika.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{

	private RequestQueue mQueue;
	/**
	 * Minimum splash time in milliseconds, compared with differences of System.currentTimeMillis.
	 */
	private static final int SHOW_TIME_MIN = 2000;
	/**
	 * SUCCESS, FAILURE and OFFLINE are results of loadingCache, while UPDATE and CANCEL are
	 * results of the version-check task.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int OFFLINE = 2;
	private static final int UPDATE = 10;
	private static final int CANCEL = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_splash);

		mQueue = Volley.newRequestQueue(this);

		new AsyncTask<Void,Void,Integer>() {
			// This is run on a background thread.
			@Override
			protected Integer doInBackground(Void... params) {
				// load initialized data.
				int result = loadingCache();
				long onCreateTime = System.currentTimeMillis();

				// check update.
				Callable<Integer> task = checkAppUpdate();
				FutureTask<Integer> ft = new FutureTask<Integer>(task);
				// The check runs on its own thread because it may prepare a Looper and block in it
				// while a dialog is shown, and exchange data loads in the meantime.
				new Thread(ft).start();

				// load exchanges' data from local file.
				initExchangeData();

				try {
					// Blocks until the check returns. An exception from it is printed and treated
					// as no update.
					if(ft.get() == UPDATE) {
						System.exit(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				long onResumeTime = System.currentTimeMillis();
				long loadingTime = onResumeTime - onCreateTime;

				// Pads the wait: if loading took 500 ms, the thread sleeps another 1500 ms.
				if(loadingTime < SHOW_TIME_MIN)
					try {
						Thread.sleep(SHOW_TIME_MIN - loadingTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				return result;
			}
			// This is in Main thread
			@Override
			protected void onPostExecute(Integer result) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} 
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads once the screen is gone.
		mQueue.stop();
	}

	private int loadingCache() {
		if(!NetworkChecker.isNetworkConnected(this)){
			return OFFLINE;
		}
		return SUCCESS;
	}

	private void initExchangeData() {
		InputStream in = this.getResources().openRawResource(R.raw.exchanges);
		Global.getInstance().setExchangeArrayList(ExchangeHandler.getExchangeArrayFromFileStream(in));
	}

    private Callable<Integer> checkAppUpdate() {
		Callable<Integer> task = new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// The future serves as both success and error listener, so the response or the
				// error arrives through future.get.
				RequestFuture<String> future = RequestFuture.newFuture();
				String url  = Constants.httpBaseAddress + "sys/getSystemInfoByName" + Constants.SUFFIX;
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", "0");
						params.put("name", "androidVersion");
						return params;
					}
				};
				mQueue.add(stringRequest);
				try {
					// One-element array that lets the button handlers record the choice that call
					// returns after the Looper quits.
					final int[] selectionResult = new int[1];
					// Waits at most two seconds. A timeout, a Volley error or bad JSON falls
					// through to the catches and gives CANCEL.
					String response = future.get(2, TimeUnit.SECONDS);
					JSONObject jsonObject = new JSONObject(response);
					// Only ret equal to "1" counts as success. data.value holds the server's
					// version name, which must equal the installed one exactly.
					if(jsonObject.getString("ret").equals("1")) {
						JSONObject data = jsonObject.getJSONObject("data");
						final String version = data.getString("value");
						String currentVersion = AppManager.getAppVersionName(SplashActivity.this);

						if(!version.equals(currentVersion)){
							// This worker thread has no Looper, so one is prepared to let the
							// dialog be shown from it. loop blocks until a button handler calls
							// quit, and since the dialog is not cancelable, only the buttons end
							// it.
							Looper.prepare();
							AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
							dialog.setTitle("版本更新");
							dialog.setMessage("发现最新版本V" + version + "，是否立即更新？");
							dialog.setCancelable(false);
							dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectionResult[0] = UPDATE;
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									// For example, version 1.2 opens the download base address
									// plus app_1.2.apk in a viewer.
									Uri content_url = Uri.parse(Constants.httpDownloadBaseAddress
											+ "app_" + version + ".apk");
									intent.setData(content_url);
									startActivity(intent);
									Looper.myLooper().quit();
								}
							});
							dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectionResult[0] = CANCEL;
									Looper.myLooper().quit();
								}
							});
							dialog.show();
							Looper.loop();
						}
						// When the versions match, no dialog runs and the array still holds 0,
						// which is neither UPDATE nor CANCEL, so startup continues.
						return selectionResult[0];
					} else {
						return CANCEL;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return CANCEL;
			}
		};
		return task;
	}

}
