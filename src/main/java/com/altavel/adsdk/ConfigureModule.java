package com.altavel.adsdk;

import android.content.Context;

import com.altavel.adsdk.api.AltavelAdAPI;

public class ConfigureModule {
	/**
	 * Configure altavel ad SDK for the given app; errors are ignored.
	 * 
	 * @param context
	 *            The android context.
	 * @param appId
	 *            The appId of your App in Altavel Ad platform.
	 */
	public static void configure(Context context, String appId) {
		try {
			AltavelAdAPI.getInstance().fetchHqConfig(context, appId);
		} catch (Throwable t) {
		}
	}
}
