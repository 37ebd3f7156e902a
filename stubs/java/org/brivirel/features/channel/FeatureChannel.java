// Stand-in for the quick-app channel SDK entry point (org.brivirel.features.channel, not served by
// any registry): getInstance() gives the channel, init(Context) opens it for the app,
// setChannelListener(listener) sets who answers the cards' requests. call(...) is the card side of
// the channel: a host stand-in or a test hands a card's request in through it and gets the app's
// answer.
package org.brivirel.features.channel;

import android.content.Context;
import android.os.Bundle;

public final class FeatureChannel {
    private static final FeatureChannel INSTANCE = new FeatureChannel();
    private Context context;
    private ChannelListener listener;

    private FeatureChannel() {
    }

    public static FeatureChannel getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void setChannelListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Null until the app has opened the channel and set its listener.
     */
    public Bundle call(String method, String arg, Bundle extras) {
        ChannelListener current;
        synchronized (this) {
            current = context != null ? listener : null;
        }
        return current != null ? current.onCall(method, arg, extras) : null;
    }
}
