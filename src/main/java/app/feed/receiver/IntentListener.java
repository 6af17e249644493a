package app.feed.receiver;

import android.content.Intent;

/** Receives the broadcasts that an IntentListenerReceiver is registered for. */
public interface IntentListener {
    void onReceive(Intent intent);
}
