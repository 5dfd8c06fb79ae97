/*
 * Reacts to the scheduled alarm broadcast by opening the AlarmeSonne screen and passing along the
 * broadcast's AlarmID. It reads the stored day and slot index only for logging.
 */
package com.ralrilia.montraitementlite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class AlarmReceiver extends BroadcastReceiver {
	
	Dialog alarmeBox;
	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Alarme.active_alarme stores these keys when it schedules an alarm. Both default to 0
			// if never written.
			int jour = pref.getInt("Jour", 0);
			int index = pref.getInt("Index", 0);
			
			Log.d("ALarmeREceiver - OnReceive -- jour :",jour+" -- Index : "+ index);
			Intent alarmIntent = new Intent(context, AlarmeSonne.class);
			// A receiver's context has no activity task, so NEW_TASK is required to start an
			// activity from here.
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	
			// The ID is -1 when the broadcast carries no AlarmID.
			alarmIntent.putExtra("AlarmID", intent.getIntExtra("AlarmID", -1));

			context.startActivity(alarmIntent);				
		}
		catch(Exception e){
			// Any failure shows a short toast instead of letting the exception escape onReceive.
			Toast.makeText(context, "Erreur.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		
	}				



}
