/*
 * Answers a status-request broadcast with a reply broadcast that describes the camera connection;
 * any other action is only logged.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;

public class DinoReceiver extends BroadcastReceiver {

    private static final String TAG = "DINO";

    /**
     * deviceConn and mode are "1" only when the camera connection state is Wi-Fi, and only then is
     * the current device's serial added as deviceId; otherwise both are "0". The reply uses the
     * default category and a text/plain type.
     */
    @Override
    public void onReceive(Context context, Intent receive) {
        String action = receive.getAction();

        Intent intent = new Intent();

        Log.v(TAG, "receive? action : " + action);

        if ("com.talvatia.service.req.status".equals(action)) {

            intent.setAction("com.dinnoplus.service.res.status");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.setType("text/plain");

            boolean conn = LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI;
            intent.putExtra("deviceConn", conn ? "1" : "0");

            if (conn) {
                intent.putExtra("deviceId", LitePreference.getCurrentDevice(context).getSerial());
                intent.putExtra("mode", "1");
                context.sendBroadcast(intent);
            } else {
                intent.putExtra("mode", "0");
                context.sendBroadcast(intent);
                Log.v(TAG, "return broadcast");
            }
        }
    }
}
