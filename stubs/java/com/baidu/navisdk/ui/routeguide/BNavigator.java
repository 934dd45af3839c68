// Stand-in for the Baidu navigation SDK's BNavigator: only the compiler-named accessor access$2300 that
// BNavigatorClosure4 calls, which here records whether the navigator is in night mode.
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {

	private boolean night;

	static void access$2300(BNavigator navigator, boolean night) {
		navigator.night = night;
	}
}
