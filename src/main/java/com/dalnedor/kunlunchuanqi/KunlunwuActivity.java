/*
 * Hosts the Cocos2d-x game, loads the native "game" library when the class loads, and passes its
 * lifecycle events to KunlunwuJni and the Alipay helper. onCreate wires KunlunwuJni's static state
 * before anything else can call into it.
 */
package com.dalnedor.kunlunchuanqi;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.norderia.JniUtilities;
import com.norderia.alipay.AlipayHelper;
import com.dalnedor.kunlunwujni.KunlunwuJni;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KunlunwuActivity extends Cocos2dxActivity { 
	
	private static final String CHANNEL_ID = "ivg";
	
	static {
		System.loadLibrary("game");
	}
	
	RotateAnimation anim = null;
	ImageView imageView = null;
		

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        JniUtilities.handleCreate(this);
        
	    // 增加 此代码可以不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		// setContex has to come before setActivity, because setActivity reads the stored service
		// name to fetch the clipboard manager that copyStr uses.
		KunlunwuJni.setContex(Context.CLIPBOARD_SERVICE);
		KunlunwuJni.setActivity(this);
		KunlunwuJni.setChannelId(CHANNEL_ID);
		KunlunwuJni.initSinaSDK();

	}
	 
	@Override
	protected void onStart(){
		super.onStart();
		KunlunwuJni.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
		KunlunwuJni.onEnd();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	    AlipayHelper.sharedAlipayHelper().onResume();
		KunlunwuJni.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The helpers are torn down before super.onDestroy runs, while the activity is still
		// alive.
		AlipayHelper.sharedAlipayHelper().onDestroy();
		KunlunwuJni.onDestroy();
		
		super.onDestroy();
	}
}
