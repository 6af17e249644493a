package app.feed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each broadcast it receives to its listener. */
public class IntentListenerReceiver extends BroadcastReceiver {
    private final IntentListener listener;

    public IntentListenerReceiver(IntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReceive(intent);
    }
}
