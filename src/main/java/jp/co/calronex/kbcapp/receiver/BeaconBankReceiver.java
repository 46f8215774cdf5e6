/*
 * Receives broadcasts, returning at once when the intent is null and otherwise comparing its
 * action with the boot-completed action.
 */
package jp.co.calronex.kbcapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeaconBankReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        }
    }
}
