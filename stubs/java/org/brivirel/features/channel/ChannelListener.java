// Stand-in for the listener type of the quick-app channel SDK (org.brivirel.features.channel,
// not served by any registry): what the app registers to answer the requests a quick-app card
// sends over the channel.
package org.brivirel.features.channel;

import android.os.Bundle;

public interface ChannelListener {
    /**
     * Answers one request of a card; null when the method is not known.
     */
    Bundle onCall(String method, String arg, Bundle extras);
}
