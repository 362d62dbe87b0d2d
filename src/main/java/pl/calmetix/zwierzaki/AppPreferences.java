/*
 * Opens the game's private SharedPreferences file "zwierzaki" once; AnimalAttackGame reads and
 * writes every saved value through it.
 */
package pl.calmetix.zwierzaki;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's preferences store: the saved game and the service settings.
 */
final class AppPreferences {
	final SharedPreferences preferences;

	AppPreferences(Context context) {
		preferences = context.getSharedPreferences("zwierzaki", Context.MODE_PRIVATE);
	}
}
