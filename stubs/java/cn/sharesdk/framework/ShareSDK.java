// Stand-in for ShareSDK's ShareSDK: initSDK only logs, as the share service itself cannot be reached here.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK (stand-in)");
	}
}
