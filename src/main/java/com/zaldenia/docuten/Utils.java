/*
 * Reports whether the device has an active network that is connected or connecting; a missing
 * ConnectivityManager or no active network counts as offline.
 */
package com.zaldenia.docuten;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {

	

	public static boolean isInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		return (manager.getActiveNetworkInfo() != null && manager
				.getActiveNetworkInfo().isConnectedOrConnecting());
	}
	
}
