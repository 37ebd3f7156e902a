package apiproxy;

import android.content.Context;

import com.oplus.pantanal.drasaria.base.logger.OALog;

import app.drasaria.params.ParamDispatcher;

/**
 * Factory responsible for creating API proxy adapters.
 *
 * Responsibility:
 *   Return the correct adapter implementation according to the
 *   configured API type.
 *
 * Supported API types:
 *   - ANDROID_START_SERVICE    -> StartServiceAdapter
 *   - ANDROID_MESSENGER        -> MessengerAdapter
 *   - ANDROID_SETTINGS         -> SettingsAdapter
 *   - ANDROID_BROADCAST        -> BroadcastAdapter
 *   - ANDROID_CONTENT_PROVIDER -> ContentProviderAdapter
 *   - ANDROID_DEEPLINK         -> DeepLinkAdapter
 *   - ANDROID_START_ACTIVITY   -> StartActivityAdapter
 *
 * Design notes:
 *   - Exposed through a single shared instance.
 *   - Fails fast for unsupported or missing API types.
 */
public final class AdapterFactory {
    /**
     * Single shared instance; the factory keeps no state, so one instance serves every caller.
     */
    public static final AdapterFactory INSTANCE = new AdapterFactory();

    private AdapterFactory() {
    }

    /**
     * Builds a new adapter on every call, bound to ctx; nothing is cached. Matching is exact and
     * case-sensitive, and a null apiType takes the same path as an unknown one.
     */
    public final ParamDispatcher createAdapter(Context ctx, String apiType) {
        if (apiType != null) {
            switch (apiType) {

                case "ANDROID_START_SERVICE":
                    return new StartServiceAdapter(ctx);

                case "ANDROID_MESSENGER":
                    return new MessengerAdapter(ctx);

                case "ANDROID_SETTINGS":
                    return new SettingsAdapter(ctx);

                case "ANDROID_BROADCAST":
                    return new BroadcastAdapter(ctx);

                case "ANDROID_CONTENT_PROVIDER":
                    return new ContentProviderAdapter(ctx);

                case "ANDROID_DEEPLINK":
                    return new DeepLinkAdapter(ctx);

                case "ANDROID_START_ACTIVITY":
                    return new StartActivityAdapter(ctx);

                default:
                    break;
            }
        }
        // Reached for null or any unmatched apiType. The log line is written before throwing, so
        // the failure is recorded even if a caller catches the exception.
        OALog.e("USIP:ApiAdapterFactory", "unsupported apiType " + apiType);
        throw new UnsupportedOperationException("unsupported apiType " + apiType);
    }
}
