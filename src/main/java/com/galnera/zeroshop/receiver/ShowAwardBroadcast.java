/*
 * Opens AwardActivity on every broadcast received; NEW_TASK is needed to start an activity from a
 * receiver's context, and SINGLE_TOP reuses an instance already on top.
 */
package com.galnera.zeroshop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnera.zeroshop.activity.AwardActivity;

public class ShowAwardBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent broadcast) {
		Intent intent = new Intent(context, AwardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

}
