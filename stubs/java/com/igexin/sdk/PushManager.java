// Stand-in for the Getui push SDK's PushManager: initialize only logs, as the push service cannot be reached here.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.i("PushManager", "initialize (stand-in): push service not started");
	}
}
