package com.ralrilia.montraitementlite;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lancement de l'application : arme la prochaine alarme du traitement enregistré
 */
public class MainActivity extends Activity{

	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		// Alarme does the arming; finish() then closes without ever showing a screen.
		new Alarme(this);
		finish();
	}
}
