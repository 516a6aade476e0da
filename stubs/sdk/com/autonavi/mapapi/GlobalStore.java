// Stand-in for the AutoNavi map SDK's GlobalStore (the SDK jar cannot be had): only the
// "map engine running" flag PeriodicTick reads. No map engine runs here.
package com.autonavi.mapapi;

final class GlobalStore {
	private static boolean running = false;

	static boolean issIsRuning() {
		return running;
	}
}
