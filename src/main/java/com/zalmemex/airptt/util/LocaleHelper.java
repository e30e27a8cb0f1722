/*
 * Returns the given context unchanged when no language is set; otherwise returns a new context
 * built from a copy of its configuration.
 */
package com.zalmemex.airptt.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zalmemex.airptt.service.PlayerService;

import java.util.Locale;

/**
 * Gives an activity a context in the app's language (PlayerService.lang).
 */
public class LocaleHelper {

	public static Context wrap(Context context) {
		if (PlayerService.lang == null || PlayerService.lang.length() == 0)
			return context;
		// The copy keeps every other setting of the caller and leaves the caller's own
		// configuration untouched.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(new Locale(PlayerService.lang));
		return context.createConfigurationContext(config);
	}
}
