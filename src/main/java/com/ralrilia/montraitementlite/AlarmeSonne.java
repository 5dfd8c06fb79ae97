/*
 * Shows a dialog when a medication alarm fires. It lists each medication that has a non-zero dose
 * in the current time slot, read from that day's saved treatment file, and starts the sound and/or
 * vibration chosen in a small settings file. The day and slot come from the "Jour" and "Index"
 * default preferences. onCreate loads the settings and the treatment before it builds any row, so
 * those arrays are filled before they are read. Three toggle buttons (sound, vibrate, voice)
 * rewrite the settings file on every press. Text-to-speech reads the dose list once its engine is
 * initialised and voice is on, and bottom buttons close, reschedule ten minutes ahead, or turn
 * alarms off.
 */
package com.ralrilia.montraitementlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmeSonne extends Activity{
	Dialog alarmeBox;
	/**
	 * jour and index pick the day file and the time-slot column; a_jour and a_index keep copies
	 * used when rescheduling ten minutes later.
	 */
	int jour,index,a_jour,a_index;
	/**
	 * Prefix of the per-day treatment file; charger_traitement appends the day and ".dat", so day
	 * 3 opens "MonTraitementSauvegardeLite3.dat".
	 */
	final String nom_Traitement = "MonTraitementSauvegardeLite";
	int version;
	int NB_HEURES,NB_MEDIC;
	int VERSION=1;
	private MediaPlayer mPlayer = null;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yy HH:mm");
	TableRow.LayoutParams param1;
	Calendar prochaine_alarme;
	/**
	 * Fixed-size buffers; charger_traitement fills only the first NB_MEDIC or NB_HEURES entries,
	 * and onCreate replaces heures and prises with resource arrays.
	 */
	String[] medicaments = new String[30];
	String[] heures = new String [38];
	String[] prises = new String[10];
	HeurePrise[] Heures = new HeurePrise[10];
	/**
	 * casesINT[m][h] is an index into prises for medication m at slot h; 0 means no dose in that
	 * slot.
	 */
	int[][] casesINT = new int[30][10];
	int[] jour_sem = new int[7];
	Button[] params = new Button[5];
	private static final int reqAudio = 122333;
	Uri uri;
	Ringtone ringtone;
	Vibrator vibrator;
	/**
	 * Entries 0, 1 and 2 are the sound, vibrate and voice flags (1 = on) read from
	 * Param_Alarm.dat.
	 */
	int[] pat_al = new int[5];
	private static final String TAG = "CreateTTS";
	private TextToSpeech tts;
	private static final int MY_DATA_CHECK_CODE = 1234;
	SharedPreferences preferences,pref;
	/**
	 * Gates speaking; set true when the voice flag is on or when the speech data check reports a
	 * pass.
	 */
	Boolean activation_lecture = false;
	int alarme_id;


	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);

		pref =PreferenceManager.getDefaultSharedPreferences(this);
		// Both values default to 0 when the preferences hold nothing yet.
		this.jour = pref.getInt("Jour",0);
		this.index=pref.getInt("Index", 0);

		a_jour = this.jour;
		a_index = this.index;
		// These flags let the alarm appear over the lock screen and switch the display on.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		alarmeBox = new Dialog(this);
		alarmeBox.dismiss();
		alarmeBox.setContentView(R.layout.dialog_alarme);
		alarmeBox.setTitle(getResources().getString(R.string.titre_alarme_box));
		alarmeBox.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Starts from the dialog's current window attributes and widens them to full width; they
		// are applied after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alarmeBox.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The animation is used only when the preference is "oui", which is also its default.
		if(pref.getString("TransitionsMonTraitement", "oui").equals("oui"))
			lp.windowAnimations = R.style.Animations_SmileWindow;
		alarmeBox.show();
		alarmeBox.getWindow().setAttributes(lp);

		heures = getResources().getStringArray(R.array.heures_array);
		prises = getResources().getStringArray(R.array.posol);
		createTextToSpeech(this, Locale.getDefault());
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		param1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1);
		param1.width = 0;
		charger_traitement(jour);

		alarmeBox.setTitle(getResources().getString(R.string.titre_alarme_box)+" "+Heures[index].getHeure());
		// Sized NB_MEDIC+5 so that index NB_MEDIC is free for the next-alarm label added below the
		// medication rows.
		TableRow[] row = new TableRow[NB_MEDIC+5];
		TextView[] col1 = new TextView[NB_MEDIC+5];
		TextView[] col2 = new TextView[NB_MEDIC+5];
		TextView[] col3 = new TextView[NB_MEDIC+5];
		TableLayout layout = alarmeBox.findViewById(R.id.layout_dialog);
		View ligne = new View(this);
		ligne.setBackgroundColor(getResources().getColor(R.color.ligne_transp));
		layout.addView(ligne,ViewGroup.LayoutParams.MATCH_PARENT,20);

		// Must run before the pat_al checks below and before the toggle buttons take their initial
		// state.
		load_Param_Alarm();
		// With voice on, reading is enabled at once and a speech data check is still requested.
		if(pat_al[2]==1){
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
			activation_lecture=true;
		}
		int i;
		// One row per medication with a dose in this slot; id 2700+i lets the shared listener
		// recover the medication, e.g. id 2703 gives medication 3.
		for (i=0;i<this.NB_MEDIC;i++){
			if(casesINT[i][this.index]!=0){
				row[i] = new TableRow(this);
				row[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
				col1[i] = new TextView(this);
				col2[i] = new TextView(this);
				col1[i].setText(medicaments[i]);
				col1[i].setBackgroundResource(R.drawable.encadrement_titre);
				col1[i].setTextColor(getResources().getColor(R.color.texte_medic));
				col1[i].setId(i+2700);
				col1[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = v.getId()-2700;
						// Until reading is enabled, a tap only launches the data check;
						// onActivityResult enables reading on a pass, and later taps speak the
						// name and dose.
						if(!activation_lecture){
							Intent checkIntent = new Intent();
							checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
							startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
						}
						else{
							String aLire = adapte_str(medicaments[pos]+prises[casesINT[pos][index]]);
							tts.speak(aLire+getResources().getString(R.string.comprime), TextToSpeech.QUEUE_ADD, null);
						}						
					}
				});
				// A long press reads the whole slot rather than one medication.
				col1[i].setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						lit_Traitement();
						return true;
					}
				});
				col1[i].setTextSize(20);
				col2[i].setText("  "+prises[casesINT[i][this.index]]+"  ");
				col2[i].setBackgroundResource(R.drawable.encadrement);
				col2[i].setTextSize(20);
				row[i].addView(col1[i]);
				row[i].addView(col2[i]);
				layout.addView(row[i]);
			}
		}
		View ligne1 = new View(this);
		ligne1.setBackgroundColor(getResources().getColor(R.color.ligne_transp));
		layout.addView(ligne1,ViewGroup.LayoutParams.MATCH_PARENT,30);
		// Alarme(this) yields the next alarm time, shown here as day-month-year hour:minute
		// through sdf2.
		Alarme mon_alarme_proch = new Alarme(this);
		prochaine_alarme = mon_alarme_proch.getAlarme();
		col1[NB_MEDIC] = new TextView(this);
		col1[NB_MEDIC].setBackgroundResource(R.drawable.button_enabled);
		col1[NB_MEDIC].setTextSize(20);
		col2[NB_MEDIC] = new TextView(this);
		String ala = sdf2.format(prochaine_alarme.getTime());
		col1[NB_MEDIC].setText(getResources().getString(R.string.prochaine_alarme)+ala);
		col1[NB_MEDIC].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		col1[NB_MEDIC].setBackgroundResource(R.drawable.encadrement_touslesjour);
		TableRow.LayoutParams param1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param1.setMargins(8, 8, 4, 4);
		col1[NB_MEDIC].setLayoutParams(param1);
		layout.addView(col1[NB_MEDIC]);
		View ligne2 = new View(this);
		ligne2.setBackgroundColor(getResources().getColor(R.color.ligne_transp));
		layout.addView(ligne2,ViewGroup.LayoutParams.MATCH_PARENT,30);
		// Width 0 with weight 1 makes each view take an equal share of its row's weight sum.
		TableRow.LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1);
		param.width = 0;
		param.setMargins(4, 4, 4, 4);
		TableRow param_alarm = new TableRow(this);
		param_alarm.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		param_alarm.setWeightSum(6);		
		// Ids 790 to 792 map back to params[0..2]; the stored flag sets each button's initial
		// activated state and colour.
		for(i=0;i<3;i++){

			params[i] = new Button(this);
			params[i].setEnabled(true);
			params[i].setBackgroundResource(R.drawable.etats_boutons);
			params[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			params[i].setLayoutParams(param);
			params[i].setId(i+790);
			if(pat_al[i]==1){
				params[i].setActivated(true);
				params[i].setTextColor(getResources().getColor(R.color.turquoise));
			}	
			else{
				params[i].setActivated(false);
				params[i].setTextColor(getResources().getColor(R.color.noir));
			}
			params[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching on only changes the look; switching off also stops the matching
					// output (0 ringtone, 1 vibration, 2 speech). Either way all three states are
					// saved.
					if(!v.isActivated()){
						v.setActivated(true);
						int id = v.getId()-790;
						params[id].setTextColor(getResources().getColor(R.color.turquoise));
					}
					else{
						v.setActivated(false);
						int id = v.getId()-790;
						params[id].setTextColor(getResources().getColor(R.color.noir));
						if(id==0 && ringtone !=null)
							ringtone.stop();
						if(id==1 && vibrator !=null)
							vibrator.cancel();
						if(id==2 && tts.isSpeaking()){
							tts.stop();
						}

					}
					save_Param_Alarm();
				}
			});	
			param_alarm.addView(params[i]);
		}


		params[0].setText(getResources().getString(R.string.alarme_sonne));
		params[1].setText(getResources().getString(R.string.alarme_vibre));
		params[2].setText(getResources().getString(R.string.alarme_vocale));

		// A long press on the sound button opens the system ringtone picker; its answer arrives in
		// onActivityResult under reqAudio.
		params[0].setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				startActivityForResult(intent,reqAudio);
				return true;
			}
		});

		layout.addView(param_alarm);

		View ligne3 = new View(this);
		ligne3.setBackgroundColor(getResources().getColor(R.color.ligne_transp));
		layout.addView(ligne3,ViewGroup.LayoutParams.MATCH_PARENT,30);
		TextView post = new TextView(this);
		TextView ok = new TextView(this);
		TextView annule = new TextView(this);
		post.setText(getResources().getString(R.string.post_alarme));
		post.setTextColor(getResources().getColor(R.color.blanc));

		post.setBackgroundResource(R.drawable.encadrement_titre);
		ok.setText(getResources().getString(R.string.ok));
		ok.setTextColor(getResources().getColor(R.color.blanc));
		ok.setBackgroundResource(R.drawable.encadrement_titre);
		annule.setText(getResources().getString(R.string.annule_alarme));
		annule.setTextColor(getResources().getColor(R.color.blanc));
		annule.setBackgroundResource(R.drawable.encadrement_titre);
		TableRow button = new TableRow(this);
		ok.setLayoutParams(param);
		ok.setTextSize(16);
		annule.setTextSize(16);
		post.setTextSize(16);
		ok.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		annule.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		post.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		annule.setLayoutParams(param);
		post.setLayoutParams(param);
		button.setWeightSum(3);
		button.addView(post);
		button.addView(ok);
		button.addView(annule);
		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		layout.addView(button);
		View ligne4 = new View(this);
		ligne4.setBackgroundColor(getResources().getColor(R.color.ligne_transp));
		layout.addView(ligne4,ViewGroup.LayoutParams.MATCH_PARENT,40);

		// Stops ringtone and vibration, then closes the dialog and the activity; the other two
		// buttons end by clicking this one.
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ringtone!=null)
					ringtone.stop();
				if(vibrator!=null)
					vibrator.cancel();
				alarmeBox.dismiss();
				finish();				
			}
		});

		// Schedules an alarm ten minutes from now for the same day and slot (a tap at 08:00 gives
		// 08:10), then closes.
		post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, 10);
				new Alarme(getApplicationContext(),cal, a_jour, a_index);		
				ok.performClick();
			}
		});

		// Stores "non" under AlarmeMonTraitementLite, builds an Alarme from the context, then
		// closes.
		annule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pref.edit().putString("AlarmeMonTraitementLite", "non").commit();
				new Alarme(getApplicationContext());
				ok.performClick();
			}
		});

		// Outputs start only after the whole dialog is built.
		actions_Alarme();
	}


	/**
	 * Turns dose symbols into spoken words. "1 ½" is replaced before "½" so a one-and-a-half dose
	 * is read as one phrase, not as "1" followed by a half.
	 */
	public String adapte_str(String texte){
		texte = texte.replace(" mg", getResources().getString(R.string.milligram));
		texte = texte.replace("1 \u00bd",getResources().getString(R.string.un_et_demi));
		texte = texte.replace("\u00bd", getResources().getString(R.string.un_demi));
		texte = texte.replace("\u00bc", getResources().getString(R.string.un_quart));
		return texte;
	}
	/**
	 * A picked ringtone is saved as a URI string under RingtoneMonTraitement, which actions_Alarme
	 * reads on later alarms; a passing speech data check enables reading.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == reqAudio)
		{
			if (resultCode == RESULT_OK){				
				uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if(uri!=null)
					preferences.edit().putString("RingtoneMonTraitement", uri.toString()).commit();
			}
		}
		if(requestCode == MY_DATA_CHECK_CODE && resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			activation_lecture = true;
	}

	/**
	 * Creates the speech engine. When it initialises, it checks language support: any available
	 * level sets the language and, if voice is on, reads the slot; missing data opens the
	 * installer; no support only logs.
	 */
	public void createTextToSpeech(final Context context, final Locale locale)
	{
		tts = new TextToSpeech(context, new OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS)
				{
					Locale loc = locale;
					if (locale == null)
					{
						loc = Locale.getDefault();
					}
					int result = tts.isLanguageAvailable(loc);
					switch (result)
					{
					case TextToSpeech.LANG_AVAILABLE:
						Log.d(TAG, "SUPPORTED");
						tts.setLanguage(locale);
						if(pat_al[2]==1){
							lit_Traitement();							
						}
						break;
					case TextToSpeech.LANG_COUNTRY_AVAILABLE:
						Log.d(TAG, "SUPPORTED");
						tts.setLanguage(locale);
						if(pat_al[2]==1){
							lit_Traitement();
						}
						break;
					case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
						Log.d(TAG, "SUPPORTED");
						tts.setLanguage(locale);
						if(pat_al[2]==1){
							lit_Traitement();

						}
						break;
					case TextToSpeech.LANG_MISSING_DATA:
						Log.d(TAG, "MISSING_DATA");
						Log.d(TAG, "require data...");
						Intent installIntent = new Intent();
						installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						context.startActivity(installIntent);
						break;
					case TextToSpeech.LANG_NOT_SUPPORTED:
						Log.d(TAG, "NOT SUPPORTED");
						break;
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * File layout is a version byte followed by three flag bytes. With no file, sound is switched
	 * on and the other flags keep their default 0.
	 */
	public void load_Param_Alarm(){
		String nom = "Param_Alarm.dat";
		try {
			FileInputStream fichier = openFileInput(nom);
			this.version=fichier.read();
			for(int i=0; i<3; i++){
				this.pat_al[i] = fichier.read();
			}
			fichier.close();
		} catch (FileNotFoundException e) {
			pat_al[0] = 1;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same layout that load_Param_Alarm reads: VERSION, then 1 or 0 for each of the
	 * three buttons in order.
	 */
	public void save_Param_Alarm(){
		String nom = "Param_Alarm.dat";
		try{
			FileOutputStream fichier = openFileOutput(nom, MODE_PRIVATE);
			fichier.write(this.VERSION);
			for(int i=0; i<3; i++){
				if(params[i].isActivated())
					fichier.write(1);
				else
					fichier.write(0);
			}
			fichier.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads single bytes in order: version, slot count, medication count, one heures index per
	 * slot, then each name as a length byte followed by that many one-byte characters ("Abc" is
	 * 3,'A','b','c'), then doses medication by medication, then seven day bytes. Every count is
	 * therefore 0 to 255.
	 */
	public void charger_traitement(int day) {

		int i,longueur;
		String nom = nom_Traitement+day+".dat";

		try {
			FileInputStream fichier = openFileInput(nom);
			this.version=fichier.read();
			this.NB_HEURES = fichier.read();
			this.NB_MEDIC = fichier.read();
			for(i=0; i<this.NB_HEURES; i++){
				int num_sel=fichier.read();
				Heures[i] = new HeurePrise( true,num_sel, heures[num_sel], false);
			}

			for(i=0; i<this.NB_MEDIC; i++){
				longueur=fichier.read();
				String nom_medic= "";
				for(int j=0;j<longueur;j++)
					nom_medic = nom_medic+(char)fichier.read();
				this.medicaments[i] = nom_medic;
			}

			for(int j =0; j<NB_MEDIC; j++){
				for(i =0; i<NB_HEURES; i++){
					this.casesINT[j][i] = fichier.read();
				}
			}

			for(i=0; i<7; i++)
				this.jour_sem[i] = fichier.read();

			fichier.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Releases any previous MediaPlayer before creating and starting one for the resource.
	 */
	private void playSound(int resId) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(this, resId);
		mPlayer.start();
	}

	/**
	 * Stops any previous MediaPlayer, then plays the URI through a Ringtone kept in the ringtone
	 * field so it can be stopped later.
	 */
	private void playSound(Uri path){
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
		}
		ringtone = RingtoneManager.getRingtone(this, path);
		ringtone.play();
	}

	public void actions_Alarme(){

		if(pat_al[0]==1){
			// Uses the saved ringtone URI, or the system default ringtone when none is saved.
			Uri sonnerie = Uri.parse(preferences.getString("RingtoneMonTraitement", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()));
			playSound(sonnerie);
		}



		if(pat_al[1]==1){
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Waits 0 ms, vibrates 100 ms, pauses 300 ms; repeat index 0 loops the pattern until
			// cancel().
			long[] pattern = new long[3];
			pattern[0] = 0;
			pattern[1] = 100;
			pattern[2] = 300;
			vibrator.vibrate(pattern, 0);
		}
	}

	/**
	 * Queues the hour announcement, with "h" replaced by a spoken word, then each dosed
	 * medication; QUEUE_ADD keeps the phrases in order, and if no medication is dosed a
	 * no-treatment phrase is spoken. If reading is not enabled, it launches the data check
	 * instead.
	 */
	public void lit_Traitement(){
		if(activation_lecture){
			int total=0;
			tts.speak(getResources().getString(R.string.il_est_heure)+ Heures[index].getHeure().replace("h", getResources().getString(R.string.heure)), TextToSpeech.QUEUE_ADD, null);		
			for(int i=0; i<NB_MEDIC;i++){
				String aLire = adapte_str(medicaments[i]+prises[casesINT[i][index]]);
				if(casesINT[i][index]!=0){
					tts.speak(aLire+getResources().getString(R.string.comprime), TextToSpeech.QUEUE_ADD, null);					
					total++;
				}
			}
			if(total==0)
				tts.speak(getResources().getString(R.string.pas_traitement), TextToSpeech.QUEUE_ADD, null);
		}
		else{
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);			
		}
	}

	protected void onStart(){
		super.onStart();
	}

	/**
	 * Releases the player and stops ringtone, vibration and speech when the activity ends.
	 */
	public void onDestroy(){
		super.onDestroy();
		if (mPlayer != null)
			mPlayer.release();
		if(ringtone!=null)
			ringtone.stop();
		if(vibrator!=null)
			vibrator.cancel();
		if(tts!=null){
			tts.stop();
		}
	}
}
