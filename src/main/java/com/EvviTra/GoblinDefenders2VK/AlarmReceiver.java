/*
 * Turns an alarm broadcast into a system notification for the game. The broadcast carries the
 * message text in the "str" extra and a numeric notification id in "id". Nothing is shown while
 * GoblinDefendersApplication reports the activity as visible, and tapping the notification opens
 * GoblinDefenders.
 */
package com.EvviTra.GoblinDefenders2VK;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	// Shows a notification when the alarm fires and the game is not visible
    @Override
    public void onReceive(Context context, Intent intent) {
		try {
	    	// Check if already running in activity
	    	if(!GoblinDefendersApplication.isActivityVisible())
	    	{
	    		// Both extras are read without null checks; a missing or non-numeric "id" makes
	    		// parseInt throw below, and the catch turns that into a log line.
	    		String str = intent.getStringExtra("str");
	    		String id = intent.getStringExtra("id");
		    	
	    		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    		
		    	NotificationCompat.Builder mBuilder =
	    		        new NotificationCompat.Builder(context)
	    		        .setSmallIcon(R.drawable.icon)
	    		        .setContentTitle(context.getString(R.string.app_name))
	    		        .setContentText(str)
	    		        .setSound(soundUri)
	    		        .setTicker(str);
		    	
		    	Intent resultIntent = new Intent(context, GoblinDefenders.class);
	    		
	    		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
	    		// this activity and creates a fresh one.
	    		PendingIntent resultPendingIntent = PendingIntent.getActivity(
	    				context,
	    				0,
	    				resultIntent,
	    				PendingIntent.FLAG_CANCEL_CURRENT
	    				);
	    		
	    		mBuilder.setContentIntent(resultPendingIntent);
	    		NotificationManager mNotificationManager =
	    		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    		
	    		// The parsed id is the notification id, so two alarms both carrying "7" leave one
	    		// notification, the second replacing the first.
	    		mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());
	    	}
		}
		catch(Exception ex)
		{
			Log.d("error", "error creating notification");
			ex.printStackTrace();
		}
    }
}
