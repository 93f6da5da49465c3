package com.symetor.screen.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenControlBroadcast extends BroadcastReceiver{
	private String op = "on";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only "off" turns the screen off; a missing extra or any other value turns it on.
		this.op = intent.getStringExtra("screen");
		WakeAndLock wl = new WakeAndLock(context);
        if ("off".equals(op)) {
			wl.screenOff();
		}else{
			wl.screenOn();
		}
	}
}
