/*
 * Checks that starting the launcher arms the next alarm from a saved hour pattern, reports it in a
 * toast and records its day and index, and that the fired alarm opens the alarm screen. Before
 * each test, pattern writes a pattern where 8h00 rings only tomorrow and 23h00 is active without
 * an alarm. The expected alarm is therefore tomorrow 8h00, whatever the current time. ecrit also
 * writes AlarmeSonneTest's data files.
 */
package com.ralrilia.montraitementlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher arms the next alarm of the saved pattern, which starts the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	ShadowAlarmManager alarmes = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Minute-level format, so the seconds of the current time do not affect comparisons.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");
	Calendar demain = Calendar.getInstance();
	int jour_demain; // Monday = 0

	/** Writes a data file as the treatment editor would: bytes, and names as their length then their chars. */
	static void ecrit(Context context, String nom, Object... contenu) throws IOException {
		FileOutputStream fichier = context.openFileOutput(nom, Context.MODE_PRIVATE);
		for (Object o : contenu) {
			if (o instanceof String) {
				fichier.write(((String) o).length());
				for (char c : ((String) o).toCharArray()) fichier.write(c);
			} else if (o instanceof int[]) {
				for (int b : (int[]) o) fichier.write(b);
			} else {
				fichier.write((Integer) o);
			}
		}
		fichier.close();
	}

	/** Pattern with 8h00 active every day, its alarm set only tomorrow, and 23h00 active every day with no alarm. */
	@Before
	public void pattern() throws IOException {
		demain.add(Calendar.DAY_OF_MONTH, 1);
		demain.set(Calendar.HOUR_OF_DAY, 8);
		demain.set(Calendar.MINUTE, 0);
		// Calendar counts Sunday as 1 and Saturday as 7; adding 5 modulo 7 maps Monday (2) to 0
		// and Sunday (1) to 6.
		jour_demain = (demain.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] heures = new int[70];
		// 0xFE sets bits 1 to 7, one per day.
		heures[2 * 4] = 0xFE;
		// Only tomorrow's bit: for a Wednesday, (4 + 5) % 7 = 2 and 2 << 2 = 8, bit 3.
		heures[2 * 4 + 1] = 2 << jour_demain;
		// 23h00 is active every day but its alarm byte stays 0, so it is not armed even when still
		// ahead today.
		heures[2 * 34] = 0xFE;
		ecrit(context, "MonTraitementPatternLite.dat", 1, heures);
	}

	@Test
	public void startArmsTheNextDueHourAndSaysSo() {
		pref.edit().putString("AlarmeMonTraitementLite", "oui").commit();
		// setup creates MainActivity, which builds Alarme and finishes.
		Robolectric.buildActivity(MainActivity.class).setup();

		String attendue = sdf.format(demain.getTime());
		assertEquals(attendue, sdf.format(alarmes.getNextScheduledAlarm().getTriggerAtMs()));
		// One alarm only, since getNextScheduledAlarm removed the one read above.
		assertTrue(alarmes.getScheduledAlarms().isEmpty());
		assertEquals(context.getString(R.string.prochaine_al) + " " + attendue, ShadowToast.getTextOfLatestToast());
		assertEquals(jour_demain, pref.getInt("Jour", -1));
		// Index 0, the 8h00 entry of the day.
		assertEquals(0, pref.getInt("Index", -1));
	}

	@Test
	public void startArmsNothingWhileAlarmsAreOff() {
		// No AlarmeMonTraitementLite preference is set here, which counts as off.
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(alarmes.getScheduledAlarms().isEmpty());
		assertEquals(context.getString(R.string.alarme_desactivee), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firedAlarmStartsTheAlarmScreen() throws Exception {
		pref.edit().putString("AlarmeMonTraitementLite", "oui").commit();
		Robolectric.buildActivity(MainActivity.class).setup();

		// Fires the alarm's PendingIntent; idling the main looper delivers it before the check.
		alarmes.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent demarre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmeSonne.class.getName(), demarre.getComponent().getClassName());
		// Started from the receiver rather than an activity, so the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((demarre.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
