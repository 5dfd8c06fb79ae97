package com.ralrilia.montraitementlite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class Alarme {
	
	Calendar alarme; // Valeur de retour de la classe. Renvoie l'alarme
	AlarmManager am; // Le gestionnaire d'alarme d'Android
	long diff; // la difference en millisecondes entre l'alarme a venir et l'heure actuelle
	Calendar calendrier;
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm"); // format user friendly d'entrée
	SimpleDateFormat relatif = new SimpleDateFormat("dd HH:mm"); // format user friendly relatif
	protected Context mContext; // context où est déclaré cette classe
	String[] heures = new String[38]; // contient les libelles des heures/medicaments
	int NB_HEURES_TOTAL = 8, NB_MEDIC_TOTAL = 2; // Déclarations du nombre de medicaments et d'heures
	/**
	 * Each day holds at most NB_HEURES_TOTAL entries; more active labels on one day overflow its
	 * row.
	 */
	HeurePrise Heures[][] = new HeurePrise[7][NB_HEURES_TOTAL]; // Contient chaque heure
	int[] pos = new int[7]; // nombre d'heures du tableau Heures pour chaque jour de la semaine
	int jour, cejour, index; // jour actuel, jour courant, index actuelle
	/**
	 * Column 0 holds a day mask, column 1 an alarm mask; sized for 38 labels, so the label
	 * resource must not be longer.
	 */
	int [][] pat_alarm = new int[heures.length][2];
	int version;	
	final String nom_Pattern = "MonTraitementPatternLite.dat";	
	/**
	 * Hour/minute pairs from 6:00 to 23:00 every half hour; selection n uses entries 2n and 2n+1,
	 * so n=3 gives 7:30.
	 */
	final int[] heuresINT = {6,0,6,30,7,0,7,30,8,0,8,30,9,0,9,30,10,0,10,30,11,0,11,30,12,0,12,30
							 ,13,0,13,30,14,0,14,30,15,0,15,30,16,0,16,30,17,0,17,30,18,0,18,30,19,0,19,30,20,0,20,30
							 ,21,0,21,30,22,0,22,30,23,0};	
		
	/**
	 * Retourne l'index de l'heure du traitement
	 */
	public int get_Index() {
		return index;
	}
	
	/**
	 * Retourne l'alarme calculée
	 */
	public Calendar getAlarme() {
		return alarme;
	}
	
	public Alarme(Context context, Calendar alarme){
		mContext=context;
		this.alarme=alarme;
		active_alarme(alarme, 0, 0);
		index = 0;
		jour = 0;
		heures = context.getResources().getStringArray(R.array.heures_array);
	}
	
	public Alarme(Context context, Calendar alarme, int jour, int index){
		mContext=context;
		this.alarme=alarme;
		this.index = index;
		this.jour = jour;
		heures = context.getResources().getStringArray(R.array.heures_array);
		active_alarme(alarme, jour, index);
	}
	

	public Alarme(Context context){
		
		mContext = context;
		heures = context.getResources().getStringArray(R.array.heures_array);
		Boolean ok=false;	
		int total=0;
		int index_total=0;
		
		load_pattern();
			
		attribue_pattern();
		
		Calendar refTime = Calendar.getInstance();						
		alarme = (Calendar) refTime.clone();
		
		//calcul du jour de la semaine
		jour = refTime.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;
		if(jour==-1) jour=6;
		
		// calcul du nombre d'heures totales
		for(int i=0;i<7;i++){
			
			total+=pos[i];
		}
		
		while(ok==false){
			
			/*
			 * calcul de l'heure de l'alarme correspondant à un index et un jour donné
			 * (un jour sans heure prévue n'a pas d'alarme)
			 */
			Boolean is_alarme = false;
			if(index<pos[jour]){
				int heure_al = heuresINT[2*Heures[jour][index].getNumSel()];
				int min_al = heuresINT[2*Heures[jour][index].getNumSel()+1];
				is_alarme = (Heures[jour][index].getAlarme());
								
				alarme.set(Calendar.HOUR_OF_DAY, heure_al);
				alarme.set(Calendar.MINUTE, min_al);
			}
			/*
			 * Test de la validité de l'alarme :
			 * Si l'alarme est passée ou non prévue, on passe à l'index suivant,
			 * puis au jour suivant après le dernier index de la journée
			 */
			if (!(alarme.after(refTime)==true && is_alarme==true && !sdf.format(alarme.getTime()).equals(sdf.format(refTime.getTime())))){
				
				// An entry in the current minute formats the same as now and so counts as passed.
				index++;
				
				if(index>=pos[jour]){
										
					index=0;
					jour++;
					if(jour==7)jour=0;
					// Only the date moves; hour and minute keep their last values until the next
					// entry sets them. A day without entries is skipped in one step.
					alarme.add(Calendar.DAY_OF_MONTH, 1);				
				}				
			}
			/*
			 * Si l'alarme passe à la condition, elle est fixée
			 */
			else{
				
				ok=true;
				
			}
			
			index_total++;	
			
			/*
			 * Sécurité contre les boucles infinies
			 */
			if(index_total==total+20){
				
				// Every step counts, so with 5 entries the search stops after 25 steps; a null
				// alarm only cancels and warns.
				alarme=null;
				ok=true;
			}
			
		}
		
		if(alarme!=null){
		// diff stays 0 when no alarm is found.
		diff = alarme.getTimeInMillis()-refTime.getTimeInMillis();
		}

		active_alarme(alarme, jour, index);
				
	}
	
	public int get_jour(){
		
		return jour;
		
	}
	
	public String get_heure_alarme(){
		
		// Valid only when jour and index point to a filled entry.
		return Heures[jour][index].getHeure();
		
	}
	
	public void attribue_pattern(){
		
		for(int i=0;i<heures.length;i++){
			for(int j=0;j<7;j++){
				// Day j uses bit j+1: mask 6 means Monday and Tuesday, and bit 0 is unused. Labels
				// are added in order, so each day stays sorted.
				int actif = pat_alarm[i][0] & 2<<j ;
				if(actif==2<<j){
					Heures[j][pos[j]] = (new HeurePrise(true, i, heures[i],false));
					if((pat_alarm[i][1] & 2<<j) ==2<<j){
						Heures[j][pos[j]].setAlarme(true);
					}
					pos[j]++;					
				}							
			}				
		}		
	}
	
	public void active_alarme(Calendar alarme, int jour, int index){
		
		am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		int alarmType = AlarmManager.RTC_WAKEUP;
		 
        Intent intent_alarme = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, intent_alarme, 0);
        // Same request code and intent, so any earlier alarm is replaced, even when alarms are now
        // switched off.
        am.cancel(pending);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String al_active = pref.getString("AlarmeMonTraitementLite", "non");
        
        if(alarme!=null && al_active.equals("oui"))
        {
        	am.set(alarmType, alarme.getTimeInMillis(), pending);
        	// Stored only when an alarm is set, for AlarmReceiver to read.
        	pref.edit().putInt("Jour", jour).commit();
			pref.edit().putInt("Index", index).commit();
			
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.prochaine_al) +" "+ sdf.format(alarme.getTime()), Toast.LENGTH_LONG).show();
        }
        else if(alarme==null && al_active.equals("oui")){
        	
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.pas_alarme), Toast.LENGTH_LONG).show();
        }
        else if(alarme!=null && !al_active.equals("oui")){
        	Toast.makeText(mContext, mContext.getResources().getString(R.string.alarme_desactivee), Toast.LENGTH_LONG).show();
        }
	}
	
	
	/**
	 * File layout: one version byte, then for each label its day mask byte and alarm mask byte. A
	 * missing file leaves every mask 0; missing bytes read as -1, which sets every bit.
	 */
	protected void load_pattern(){

		try {
			
			FileInputStream fichier;						
			fichier = mContext.openFileInput(nom_Pattern);
			
			version = fichier.read();
			for(int i=0;i<heures.length;i++)
			{
				for(int j=0;j<2;j++){
					
					pat_alarm[i][j]=fichier.read();					
				}
				
			}
			
			fichier.close();	
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}					

	}

}
