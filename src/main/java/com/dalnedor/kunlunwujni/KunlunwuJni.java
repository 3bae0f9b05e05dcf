/*
 * Keeps process-wide static state (one Activity, its clipboard and connectivity managers, and a
 * channel id) and exposes static helpers for Flurry analytics, a spinning load indicator, storage
 * and file operations, network type and package version. setContex must run before setActivity,
 * and setActivity must run before any method that dereferences activity, clip or connMgr. Flurry
 * sessions open in onStart and close in onEnd, using a key chosen from the package name rather
 * than from the channel id.
 */
package com.dalnedor.kunlunwujni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.norderia.JniUtilities;
import com.norderia.sinaweibohelper.SinaWeiboHelper;
import com.norderia.ui.IVGUIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class KunlunwuJni
{	

	/**
	 * Null until setActivity runs; the UI, package, storage and Flurry-session helpers all
	 * dereference it.
	 */
	static Activity activity = null;
	static ClipboardManager clip = null;
	static ConnectivityManager connMgr = null;
	/**
	 * Stays "none" until setChannelId is called; getFlurryKeyByChannel does not read it.
	 */
	private static String CHANNEL_ID = "none";
	
	private static final String TAG = "com.dalnedor.kunlunwujni";
	
	/**
	 * Read only once, inside setActivity, to look up the clipboard service.
	 */
	private static String clipboardService;
	private static boolean hasSina = false;
	
	private static final String SPREAD_EVENT = "";
	
	public static native void native_initSinaSDK();
	public static native void native_initWechatSDK();
	
	/**
	 * Shared by startLoadAnimation and stopLoadAnimation, and read or written only inside
	 * runOnUiThread runnables, so all access stays on the UI thread.
	 */
	static RotateAnimation anim = null;
	static ImageView imageView = null;
	
	
	public static void setActivity(Activity act){
		activity = act;
		// The service object is cast to the android.text ClipboardManager, which supplies the
		// setText used by copyStr.
		clip = (ClipboardManager) activity.getSystemService( clipboardService );
		connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The order matters: flurryLazyInit calls getVersionName, which needs activity, so it must
		// run after the assignment above.
		KunlunwuJni.active();		
		IVGUIHelper.sharedIVGUIHelper().initWebViewHelper(act);
		KunlunwuJni.flurryLazyInit();
	}
	
	public static void setContex(String serviceName){
		clipboardService = serviceName;
	}
	
	public static void initSinaSDK(){
		KunlunwuJni.native_initSinaSDK();
		SinaWeiboHelper.sharedSinaWeiboHelper().init();
		hasSina = true;
	}
	
	public static void initWechatSDK(){
		KunlunwuJni.native_initWechatSDK();
	}
	
	
	public static void onResume() {
	}
	
	public static void onDestroy() {
		IVGUIHelper.sharedIVGUIHelper().onDestroy();
	}
	
	public static void onStart() {
		// The session key comes from the package name via getFlurryKeyByChannel, not from
		// CHANNEL_ID.
		FlurryAgent.onStartSession(activity, getFlurryKeyByChannel());
	}

	
	public static void onEnd() {
		FlurryAgent.onEndSession(activity);
	}
	

	public static void flurryLazyInit() {
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setVersionName(getVersionName());
	}
	

	public static void flurryLogEvent(String eventId, boolean bUseTimeEvent) {
		FlurryAgent.logEvent(eventId, bUseTimeEvent);
	}
	
	
	public static void flurryLogEventWithParams(String eventId, String[] keys, String[] values, boolean bUseTimeEvent) {
		// Null arrays throw NullPointerException. When the lengths differ, the event is dropped
		// without logging anything.
		int keysize = keys.length;
		int valuesize = values.length;
		if (keysize == valuesize) {
			// Only the first ten pairs are sent: with 12 keys and 12 values, pairs 0 to 9 are
			// kept. A repeated key keeps its last value.
			if (keysize > 10) keysize = 10;
			Map<String, String> params = new HashMap<String, String>();
			for (int i=0; i<keysize; i++) {
				params.put(keys[i], values[i]);
			}
			FlurryAgent.logEvent(eventId, params, bUseTimeEvent);
		}
		
	}
	
	public static void flurryEndTimeEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}
	
	public static void stopLoadAnimation()
	{
		// Does nothing when startLoadAnimation never ran. The view is hidden, not removed, so a
		// later start can reuse it.
		activity.runOnUiThread(new Runnable() {  
            public void run() {
            	if (imageView != null) {
            		imageView.clearAnimation();
            		imageView.setVisibility(View.GONE);
            	}
            }});
	}
	
	// Shows R.drawable.progressbar spinning in the middle of the activity until stopLoadAnimation.
	public static void startLoadAnimation()
	{
		activity.runOnUiThread(new Runnable() {  
            public void run() {
            	// A new view is built when none exists or when the old one belongs to an earlier
            	// activity instance. Otherwise the existing view and animation are reused.
            	if (imageView == null || imageView.getContext() != activity) {
            		imageView = new ImageView(activity);
            		imageView.setImageResource(R.drawable.progressbar);
            		activity.addContentView(imageView, new FrameLayout.LayoutParams(
            				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            		// A pivot of 0.5 relative to the view turns it about its own centre, one full
            		// turn per 1000 ms, at constant speed, repeating forever.
            		anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            				Animation.RELATIVE_TO_SELF, 0.5f);
            		anim.setDuration(1000);
            		anim.setRepeatCount(Animation.INFINITE);
            		anim.setInterpolator(new LinearInterpolator());
            	}
            	imageView.setVisibility(View.VISIBLE);
            	imageView.startAnimation(anim);
            }});
	}
	
	public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED);
        // Returns "" when external storage is not mounted. Otherwise it returns the app-specific
        // external files directory.
        return sdCardExist ? activity.getExternalFilesDir(null).toString() : "";
	}
	
	public static boolean makeDirectory(String dir) {		
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir  = new File(dir);
			if (sdDir != null) {
				// mkdir creates only the last path component, so it returns false when the parent
				// is missing or the directory already exists.
				return sdDir.mkdir();
			}
		}
		
		return false;
	}
	
	public static final void viewUrl( String url )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		// startActivity throws ActivityNotFoundException when no app handles the URI.
		activity.startActivity( intent );
	}
	
	public static void setChannelId( String channelId )
	{
		CHANNEL_ID = channelId;
	}
	public static String getChannelId( )
	{
		return CHANNEL_ID;
	}
	public static final void copyStr( String text )
	{
		clip.setText( text );
	}
	
	/**
	 * Returns "disconnect" when there is no active network and for types other than mobile or
	 * Wi-Fi. Mobile yields the lowercased extra info string, or "mobile" when there is none.
	 */
	public static String getAPNType()
	{
		String netType = "disconnect";
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null)
		{
			return netType;
		}  
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE)
		{  
			String apnStr = networkInfo.getExtraInfo();        
			netType = apnStr == null ? "mobile" : apnStr.toLowerCase();  
		}  
		else if (nType == ConnectivityManager.TYPE_WIFI)
		{  
			netType =  "wifi";
		}
		return netType;
	}
	
	public static String getVersion()
    {
		return "1.0"; 
    }
	
	public static int getDiffTimeZoneRawOffset(String timeZoneId) {
		// The result is in milliseconds, ignoring daylight saving. With a default zone of UTC+8
		// and "UTC", it returns 28800000 - 0 = 28800000. An unrecognised id resolves to GMT.
		return TimeZone.getDefault().getRawOffset() - TimeZone.getTimeZone(timeZoneId).getRawOffset();
	}
	
	public static String getPackageName()
    {
		return activity.getPackageName();
    }
	
	// Returns the Wi-Fi MAC address, or "" if it cannot be read
	public static String getPhoneIMEI(){
		// The return value stays "" when any exception is thrown while reading Wi-Fi info.
		String s = "";
		try {
			WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			s = info.getMacAddress();
		}
		catch (Exception e) {
		}
		return s;
	}
	
	public static boolean createFile(String fileName)
	{
		boolean flag = true;
		File file = new File(fileName);
		try
		{
			if(file.exists())
			{
				// When the path is a directory, delete removes it only if it is empty. If the path
				// is already a regular file, it is left untouched and true is returned.
				if(!file.isFile()) file.delete();
			}
			if(!file.exists())
			{  
				// Rebuilds the parent path by splitting on "/": "/sdcard/a/b.txt" becomes ["",
				// "sdcard", "a", "b.txt"] and then "/sdcard/a/".
				String[] dir = fileName.split("/");
				String fileDir = "";
				for(int i = 0 ;i < dir.length -1; i++)
				{
					fileDir += dir[i];
					fileDir += "/";
				}
				File dirFile = new File(fileDir);
				if(!dirFile.exists())
				{
					boolean r = dirFile.mkdirs();
					if(!r) System.out.println("Create dir fail! " + fileDir);
				}
				// createNewFile returns false if the file appeared in the meantime.
				flag = file.createNewFile();
				if(flag) System.out.println("create file success");
				else System.out.println("create file fail");
				return flag;
			}
		}
		catch (Exception ex)
		{
			System.out.println("Create File Fail" + fileName);
			flag = false;
			ex.printStackTrace();
		}
		
		// Reached when the path still exists after the checks above, which returns true, or after
		// an exception, which returns false.
		return flag;
	}
	
	public static boolean deleteFile(String fileName)
	{		
		boolean flag = false;
		File file = new File(fileName);
		try
		{
			if(file.exists())
			{
				// Directories are never deleted here, and a missing path returns false.
				if(file.isFile()) flag = file.delete();
				return flag;
			}
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
		}
		
		return flag;
	}
	
	public static boolean switchActivity(){
		return true;
	}
	
	 public static String getVersionName() 
	 { 
	    PackageInfo pi= null; 
	    try { 
	         PackageManager pm = activity.getPackageManager(); 
	         pi = pm.getPackageInfo(activity.getPackageName(), 0); 
	         return pi.versionName;    
	    } catch (PackageManager.NameNotFoundException e) { 
	         e.printStackTrace(); 
	    }    
	    // Returned only when the package manager cannot find this app's own package.
	    return "un_unknown"; 
	 }
	 
	 
	 public static int getVersionCode(){
			PackageInfo pi= null;
			try { 
		         PackageManager pm = activity.getPackageManager(); 
		         pi = pm.getPackageInfo(activity.getPackageName(), 0); 
		         // Returns 0 when the package lookup fails, and active and register pass that
		         // value on.
		         return pi.versionCode;    
		    } catch (PackageManager.NameNotFoundException e) { 
		         e.printStackTrace(); 
		    }    
		    return 0; 
	 }
	 
	public static void active(){
		// JniUtilities.active is reached only when SPREAD_EVENT is non-empty.
		if (!SPREAD_EVENT.equals("")){
			JniUtilities.active("http://stats.example:8081/active.php", 22, getVersionCode(), "");
		}
	}	
	
	public static void register(){
		if (!SPREAD_EVENT.equals("")){		
			JniUtilities.register("http://stats.example:8081/register.php", 22, getVersionCode(), "");
			
			Log.d("KunlunwuJni", "called function register succeed");
		}		
	}
	
	/**
	 * Matches substrings of the package name, not CHANNEL_ID. The first match in HashMap order
	 * wins, so a name holding two keys may get either. "com.dalnedor.kunlunchuanqi" yields
	 * FLURRY_KEY_CHUANQI, and no match falls back to FLURRY_KEY_LUNDAO.
	 */
	public static String getFlurryKeyByChannel(){
		Map<String, String> map = new HashMap<String, String>();
        map.put("lundao", "FLURRY_KEY_LUNDAO");
        map.put("xiuzhen", "FLURRY_KEY_XIUZHEN");
        map.put("chuanqi", "FLURRY_KEY_CHUANQI");
        map.put("tianji", "FLURRY_KEY_TIANJI");
        
        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			if(getPackageName().contains(key)){
				return map.get(key);
			}
        }      
		return "FLURRY_KEY_LUNDAO";
	}
	
}
