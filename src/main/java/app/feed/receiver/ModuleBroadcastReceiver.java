package app.feed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each module-update broadcast to its listener. */
public class ModuleBroadcastReceiver extends BroadcastReceiver {
    private final ModuleBroadcastListener listener;

    public ModuleBroadcastReceiver(ModuleBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onModuleBroadcast(intent);
    }
}
