// Stand-in for the Baidu navigation SDK's BNMapController: keeps the map style mode it is given.
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static final BNMapController INSTANCE = new BNMapController();

	private int styleMode;

	private BNMapController() {
	}

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public void setStyleMode(int styleMode) {
		this.styleMode = styleMode;
	}
}
