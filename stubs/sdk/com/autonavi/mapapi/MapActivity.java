// Stand-in for the AutoNavi map SDK's MapActivity (the SDK jar cannot be had): a plain Activity
// with no map behaviour.
package com.autonavi.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
