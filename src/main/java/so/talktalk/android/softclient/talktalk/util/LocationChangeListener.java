/*
 * Single-method callback that receives a LocationEntitiy after a change.
 */
package so.talktalk.android.softclient.talktalk.util;

import so.talktalk.android.softclient.talktalk.entitiy.LocationEntitiy;

public interface LocationChangeListener {

    void onAfterChange(LocationEntitiy locationEntitiy);
}
