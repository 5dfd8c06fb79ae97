/*
 * Drives the alarm screen through Robolectric for the 18h00 entry of day 2, from data files and
 * preferences written before each test. donnees writes an 8h00 alarm for every day and a treatment
 * of three medications over three hours, then registers both ringtone URIs with the shadow media
 * player. ouvre sets Jour and Index, may write the sound, vibrate and voice toggles, then builds
 * the screen. Each test checks one behaviour through the dialog, the ringtone, the vibrator,
 * speech or alarm shadows, or the saved files. The files are written with MainActivityTest's
 * ecrit, so both tests share one byte layout.
 */
package com.ralrilia.montraitementlite;

import static com.ralrilia.montraitementlite.MainActivityTest.ecrit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** The alarm screen of day 2 at 18h00, as the receiver starts it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmeSonneTest {

	/**
	 * The Robolectric application; every file and preference below is written and read through it.
	 */
	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Shadow of the alarm manager, used to read the alarms the screen schedules.
	 */
	ShadowAlarmManager alarmes = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	ShadowVibrator vibreur = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
	/**
	 * The system default ringtone, expected when no ringtone was picked; choisie is the URI the
	 * picker test returns.
	 */
	Uri defaut = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	Uri choisie = Uri.parse("content://media/internal/audio/media/7");
	/**
	 * Index into the day's hour list 4, 24, 34 written in donnees: 1 selects 24, shown as 18h00,
	 * and one test sets 2 for 23h00.
	 */
	int heure = 1;
	/**
	 * Full phrase the voice is expected to speak for the Doliprane line at 18h00, shared by two
	 * tests.
	 */
	String DOLIPRANE = "Doliprane 500 milligrammes un et demi comprimé";
	/**
	 * Kept so a test can destroy the screen it opened.
	 */
	ActivityController<AlarmeSonne> ecran;

	@Before
	public void donnees() throws IOException {
		// Alarms are on only when this preference holds "oui"; MainActivityTest shows nothing is
		// armed without it.
		pref.edit().putString("AlarmeMonTraitementLite", "oui").commit();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Two bytes per hour slot: the days it is active, then the days its alarm rings; 0xFE sets
		// bits 1 to 7, one per weekday.
		int[] pattern = new int[70];
		pattern[2 * 4] = pattern[2 * 4 + 1] = 0xFE; // 8h00 every day, with its alarm
		ecrit(context, "MonTraitementPatternLite.dat", 1, pattern);
		// 8h00, 18h00 and 23h00; doses per medication per hour, 0 = none
		ecrit(context, "MonTraitementSauvegardeLite2.dat", 1, 3, 3, 4, 24, 34,
				"Doliprane 500 mg", "Aspirine", "Levothyrox",
				3, 4, 0, 0, 2, 0, 1, 0, 0, new int[7]);
		// The shadow media player plays only data sources it has info for, so both ringtones get a
		// 1000 ms duration and no preparation delay.
		for (Uri uri : new Uri[] {defaut, choisie})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens the screen of the hour heure (index in the day's file); each opening arms the next alarm, which moves Jour and Index. */
	AlarmeSonne ouvre(int... sonne_vibre_voix) throws IOException {
		// Rewritten before each opening because the previous opening moved Jour and Index on to
		// the next alarm.
		pref.edit().putInt("Jour", 2).putInt("Index", heure).commit();
		// The file holds a leading 1 then the sound, vibrate and voice toggles, as param_alarm
		// reads back; with no arguments it is not written.
		if (sonne_vibre_voix.length > 0) ecrit(context, "Param_Alarm.dat", 1, sonne_vibre_voix);
		// setup runs create, start and resume and shows the screen, so the dialog, sound and
		// vibration are already running when this returns.
		ecran = Robolectric.buildActivity(AlarmeSonne.class).setup();
		return ecran.get();
	}

	/**
	 * Depth-first collection of the trimmed text of every TextView under v, in layout order;
	 * buttons count too, being TextViews.
	 */
	static List<String> textes(View v, List<String> liste) {
		if (v instanceof TextView) liste.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i), liste);
		return liste;
	}

	/**
	 * Raw bytes the screen last saved for the toggles, for example {1, 0, 1, 0} once sound is
	 * switched off.
	 */
	byte[] param_alarm() throws IOException {
		return context.openFileInput("Param_Alarm.dat").readAllBytes();
	}

	@Test
	public void screenListsTheDosesDueAtThatHourAndTheNextAlarm() throws IOException {
		AlarmeSonne a = ouvre(0, 0, 0);

		Calendar prochaine = Calendar.getInstance();
		// The pattern rings at 8h00 every day, so the next alarm is today before 8h00 and tomorrow
		// from then on; seconds drop out in the minute-level format.
		if (prochaine.get(Calendar.HOUR_OF_DAY) >= 8) prochaine.add(Calendar.DAY_OF_MONTH, 1);
		prochaine.set(Calendar.HOUR_OF_DAY, 8);
		prochaine.set(Calendar.MINUTE, 0);
		assertEquals("Traitement de 18h00", ((TextView) a.alarmeBox.findViewById(android.R.id.title)).getText().toString());
		// Dialog body texts in order: name then dose for each medication due, then the next-alarm
		// line.
		List<String> lignes = textes(a.alarmeBox.findViewById(R.id.layout_dialog), new ArrayList<String>());
		// At index 1 Doliprane's dose value is 4 and Aspirine's 2, shown as "1 ½" and "½";
		// Levothyrox has 0 there and is checked as absent below.
		assertEquals(Arrays.asList("Doliprane 500 mg", "1 ½", "Aspirine", "½",
				"Prochaine alarme : " + new SimpleDateFormat("dd-MM-yy HH:mm").format(prochaine.getTime())),
				lignes.subList(0, 5));
		assertFalse(lignes.contains("Levothyrox"));
	}

	@Test
	public void soundAndVibrateRunUntilTheirTogglesSwitchThemOff() throws IOException {
		// Sound and vibrate on, voice off.
		AlarmeSonne a = ouvre(1, 1, 0);

		assertEquals(defaut, a.ringtone.getUri());
		assertTrue(a.ringtone.isPlaying());
		assertTrue(vibreur.isVibrating());
		// A repeat index of 0 loops the vibration pattern from its start, so it stops only when
		// cancelled.
		assertEquals(0, vibreur.getRepeat());

		// Each toggle stops its own output and rewrites Param_Alarm.dat, flipping only its own
		// byte.
		a.params[0].performClick();
		assertFalse(a.ringtone.isPlaying());
		assertArrayEquals(new byte[] {1, 0, 1, 0}, param_alarm());
		a.params[1].performClick();
		assertFalse(vibreur.isVibrating());
		assertArrayEquals(new byte[] {1, 0, 0, 0}, param_alarm());
		a.params[2].performClick();
		assertArrayEquals(new byte[] {1, 0, 0, 1}, param_alarm());
	}

	@Test
	public void pickedRingtoneIsSavedAndRingsAtTheNextAlarm() throws IOException {
		AlarmeSonne a = ouvre(); // no Param_Alarm.dat: sound on
		// A long click on the sound toggle opens the system ringtone picker for a result.
		a.params[0].performLongClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// A picked URI is stored as its string under RingtoneMonTraitement.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, choisie));

		assertEquals(choisie.toString(), pref.getString("RingtoneMonTraitement", null));
		// A result without a picked URI leaves the saved choice in place.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()); // silent: no URI
		assertEquals(choisie.toString(), pref.getString("RingtoneMonTraitement", null));
		// The next opening plays the saved preference instead of the default ringtone.
		AlarmeSonne suivante = ouvre();
		assertEquals(choisie, suivante.ringtone.getUri());
		assertTrue(suivante.ringtone.isPlaying());
	}

	/**
	 * Calls the last engine's init listener with SUCCESS, as a ready engine would; the spoken
	 * texts checked afterwards depend on this call.
	 */
	ShadowTextToSpeech voixInitialisee() {
		ShadowTextToSpeech voix = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		voix.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return voix;
	}

	@Test
	public void voiceReadsTheHourAndTheDosesOrThatNothingIsDue() throws IOException {
		// Reports the default locale as available to the shadow engine before the screen opens.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		ouvre(0, 0, 1);
		// Spoken in order: the hour, then one phrase per medication due.
		assertEquals(Arrays.asList("Il est 18 heures 00", DOLIPRANE, "Aspirine un demi comprimé"),
				voixInitialisee().getSpokenTextList());

		// Index 2 is 23h00, where every dose value is 0.
		heure = 2;
		ouvre(0, 0, 1);
		assertEquals(Arrays.asList("Il est 23 heures 00", "Pas de traitement à cette heure"),
				voixInitialisee().getSpokenTextList());
	}

	@Test
	public void tapReadsTheMedicationOnceTheVoiceCheckPasses() throws IOException {
		AlarmeSonne a = ouvre(0, 0, 0);
		ShadowTextToSpeech voix = voixInitialisee();
		// The view with this id speaks DOLIPRANE when tapped, as the last check shows.
		View doliprane = a.alarmeBox.findViewById(2700);

		// The first tap only starts a voice data check for a result and speaks nothing.
		doliprane.performClick();
		assertNull(voix.getLastSpokenText());
		ShadowActivity.IntentForResult verification = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, verification.intent.getAction());
		// Once the check returns CHECK_VOICE_DATA_PASS, later taps speak the medication.
		shadowOf(a).receiveResult(verification.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		doliprane.performClick();
		assertEquals(DOLIPRANE, voix.getLastSpokenText());
	}

	/**
	 * Shared end check: ringtone and vibrator stopped and the screen finishing.
	 */
	void arreteEtFerme(AlarmeSonne a) {
		assertFalse(a.ringtone.isPlaying());
		assertFalse(vibreur.isVibrating());
		assertTrue(a.isFinishing());
	}

	/**
	 * First view of the dialog window showing the given string; throws IndexOutOfBoundsException
	 * when none does.
	 */
	View action(AlarmeSonne a, int texte) {
		ArrayList<View> vues = new ArrayList<View>();
		a.alarmeBox.getWindow().getDecorView().findViewsWithText(vues, a.getString(texte), View.FIND_VIEWS_WITH_TEXT);
		return vues.get(0);
	}

	@Test
	public void snoozeArmsTheSameHourTenMinutesAheadAndCloses() throws IOException {
		AlarmeSonne a = ouvre(1, 1, 0);
		// Times taken around the click bound the expected trigger, 600000 ms (ten minutes) after
		// it.
		long avant = System.currentTimeMillis();
		action(a, R.string.post_alarme).performClick();
		long apres = System.currentTimeMillis();

		long declenche = alarmes.getNextScheduledAlarm().getTriggerAtMs();
		assertTrue(declenche >= avant + 600000 && declenche <= apres + 600000);
		// getNextScheduledAlarm removes the alarm it returns, so an empty list means exactly one
		// alarm was pending.
		assertTrue(alarmes.getScheduledAlarms().isEmpty());
		// Day 2, index 1 again, so the snoozed alarm reopens the 18h00 screen.
		assertEquals(2, pref.getInt("Jour", -1));
		assertEquals(1, pref.getInt("Index", -1));
		arreteEtFerme(a);
	}

	@Test
	public void okOrLeavingTheScreenStopsRingtoneAndVibrator() throws IOException {
		AlarmeSonne a = ouvre(1, 1, 0);
		action(a, R.string.ok).performClick();
		arreteEtFerme(a);

		a = ouvre(1, 1, 0);
		// Destroying the screen without pressing any button must also silence both outputs.
		ecran.destroy();
		assertFalse(a.ringtone.isPlaying());
		assertFalse(vibreur.isVibrating());
	}

	@Test
	public void stopAlarmsTurnsThemOffDisarmsAndCloses() throws IOException {
		AlarmeSonne a = ouvre(1, 1, 0);
		action(a, R.string.annule_alarme).performClick();

		// Stopping switches the preference to "non" and leaves no alarm pending.
		assertEquals("non", pref.getString("AlarmeMonTraitementLite", null));
		assertTrue(alarmes.getScheduledAlarms().isEmpty());
		assertEquals(a.getString(R.string.alarme_desactivee), ShadowToast.getTextOfLatestToast());
		arreteEtFerme(a);
	}
}
