// Stand-in for the analytics module's install-referrer receiver (com.linecorp.trident.interop.growthy,
// which is not part of this project). LGBB3ReferrerCatcher hands it the Play store's INSTALL_REFERRER
// broadcast; with no analytics service here, it only logs the referrer it was given.
package com.linecorp.trident.interop.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TridentGrowthyInstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TridentGrowthy", "install referrer: " + intent.getStringExtra("referrer"));
    }
}
