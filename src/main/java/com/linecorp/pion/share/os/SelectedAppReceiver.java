/*
 * Receives the broadcast the system chooser sends after the user picks a target and passes the
 * chosen package name, or null when no component is attached, to the callback it was built with.
 */
package com.linecorp.pion.share.os;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SelectedAppReceiver extends BroadcastReceiver {

    private final SelectAppCallback selectAppCallback;

    public SelectedAppReceiver(SelectAppCallback selectAppCallback) {
        this.selectAppCallback = selectAppCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is supplied by the chooser only from API 22, so on older
        // versions, or with no extras, the callback is not called.
        if (intent.getExtras() != null && Build.VERSION.SDK_INT >= 22) {
            ComponentName selectedComponentName =
                    (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);

            if (selectAppCallback != null) {
                selectAppCallback.onSelect(selectedComponentName != null ? selectedComponentName.getPackageName() : null);
            }
        }
    }
}
