package com.norderia.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.norderia.Log;
import com.norderia.alipay.AlipayHelperImpl;

import java.util.HashMap;
import java.util.Map;

public class Network {

	public static Network network = null;
	
	private String result = "start";
	private int time = 0;
	
	public static Network sharedNetwork() {
		if (null == network) {
			network = new Network();
		}
		return network;
	}
	
	public void initNetwork(final Activity act, final String https) {
		NetworkHelper.sharedNetwork().initNetworkHelper(https);
	}

	public void getPaymentConfig(final String type, final INetworkListener listener) {
		AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type);
				map.put("check", "");
				map.put("salt", "");
				return NetworkHelper.sharedNetwork().dopost(AlipayHelperImpl.getAlipayrConfigUrl(), map, 0);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				NetworkHelper.sharedNetwork().checkResult(result, listener);
			}
		};
		at.execute();
	}

	
	public void getPaymentStatus(final String uid, final String gid, final INetworkListener listener) {
		//串行
		// "start" marks the poller idle; any other value means a poll is running, so a second call
		// returns here and its listener is never called.
		if (!("start".equals(this.result))) {
			return;
		}
		this.result = "";
		time = 0;
		AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", uid);
				map.put("game_id", gid);
				
				
				final String url = AlipayHelperImpl.getRedisUrl();
				// poll once per second until a result arrives or the attempts run out
				while (Network.this.result.equals("")){
					Log.d("Network", "result = null ---- redis = " + url + " --- params = " + map.toString() + "time = " + time);
					Network.this.result = NetworkHelper.sharedNetwork().doGet(url, map, 0);
					// Gives up on the 302nd request (when time was 301), about five minutes at one
					// request per second; "failed" then ends the loop after the sleep.
					if (time++ > 300) {
						Network.this.result = "failed";
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Trimmed before logging and before checkResult sees it.
				Network.this.result = Network.this.result.trim();
				Log.d("Network", "result = " + Network.this.result);
		
				return Network.this.result;
			}
			
			@Override
			protected void onPostExecute(String value) {
				super.onPostExecute(Network.this.result);
				NetworkHelper.sharedNetwork().checkResult(Network.this.result, listener);
				// Reset only after checkResult, so the next getPaymentStatus call can start a new
				// poll.
				Network.this.result = "start";
			}
		};
		// The poll may wait for minutes, so it keeps off the serial executor that other tasks share.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			at.execute();
		}
	}
}
