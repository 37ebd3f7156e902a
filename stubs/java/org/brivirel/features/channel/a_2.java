// Stand-in for the quick-app channel SDK entry point org.brivirel.features.channel.a_2 (not served
// by any registry; its real member names are unknown, so the obfuscated ones the app calls are
// kept): a() gives the channel, c(Context) opens it for the app, e(listener) sets who answers the
// cards' requests. call(...) is the card side of the channel: a host stand-in or a test hands a
// card's request in through it and gets the app's answer.
package org.brivirel.features.channel;

import android.content.Context;
import android.os.Bundle;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Context context;
    private ChannelListener listener;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void c(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void e(ChannelListener listener) {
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
