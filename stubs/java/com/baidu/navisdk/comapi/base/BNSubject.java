// Stand-in for the Baidu navigation SDK's BNSubject: the subject a BNDayNightChangedObserver is told about.
package com.baidu.navisdk.comapi.base;

public class BNSubject {
}
