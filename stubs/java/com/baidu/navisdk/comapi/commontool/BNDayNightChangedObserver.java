// Stand-in for the Baidu navigation SDK's BNDayNightChangedObserver: told when the map switches between day and night.
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {

	void update(BNSubject subject, int type, int event, Object arg);
}
