/*
 * Logout confirmation screen. Cancel just closes it; logout calls doLogOut and, if the launching
 * intent named a class under "login", starts that activity with isReload=true before closing.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;

public class LogoutActivity  extends ActivitySupportParent{
	
	private String className;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.layout_logout);
	    className =getIntent().getStringExtra("login");
	}
	
	@Override
	protected void hideTitle() 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void cancel(View v){
		finish();
	}
	
	public void logout(View v){
		doLogOut();
		if(className != null){
    		Intent intent = new Intent();
    		try {
				// The class is resolved with Class.forName; an unknown name only prints a stack
				// trace, and the screen still finishes.
				intent.setClass(mContext.getApplicationContext(), Class.forName(className));
				intent.putExtra("isReload", true);
				mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
		finish();
	}
}
