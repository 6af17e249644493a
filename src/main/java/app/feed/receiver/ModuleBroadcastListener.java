package app.feed.receiver;

import android.content.Intent;

public interface ModuleBroadcastListener {
    void onModuleBroadcast(Intent intent);
}
