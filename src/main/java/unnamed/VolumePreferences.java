package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The stream player's own volume, 0..1 (1 until set), kept across players and launches. */
public class VolumePreferences {

	private SharedPreferences prefs;

	public VolumePreferences(Context ctx) {
		prefs = ctx.getSharedPreferences("volume", Context.MODE_PRIVATE);
	}

	public float getVolume() {
		return prefs.getFloat("volume", 1f);
	}

	public void setVolume(float volume) {
		prefs.edit().putFloat("volume", volume).commit();
	}
}
