package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

/**
 * Day/night observer that applies the new map style mode and passes the
 * day/night state on to the navigator.
 */
class BNavigatorClosure4 implements BNDayNightChangedObserver {
  final BNavigator navigator;

  BNavigatorClosure4(BNavigator navigator) {
    this.navigator = navigator;
  }

  @Override
  public void update(BNSubject o, int type, int event, Object arg) {
    if (type == 1) {
      BNMapController.getInstance().setStyleMode(event);
      if (2 == event) {
        BNavigator.access$2300(this.navigator, true);
      } else if (3 == event) {
        BNavigator.access$2300(this.navigator, false);
      }
    }
  }
}
