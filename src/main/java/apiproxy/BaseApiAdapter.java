package apiproxy;

import android.content.Context;
import android.os.Bundle;

import com.oplus.pantanal.drasaria.base.logger.OALog;

import app.drasaria.params.ParamConverter;
import app.drasaria.params.ParamDispatcher;
import app.drasaria.params.ParamHandler;

import adaptercontext.BaseContext;
import adaptercontext.ResultCode;

/**
 * Base class for all API adapters.
 *
 * Responsibility:
 *   Provide shared reply-building logic for adapter implementations.
 *
 * Reply flow:
 *   1. Adapter writes result code and message back into the context.
 *   2. Adapter adds the biz code and message when a result code and a non-empty message are given.
 *   3. Adapter converts the response params (or failed response params) into a `Bundle`.
 *   4. Final reply bundle is stored in the context, which is handed to its `ParamHandler`, if any.
 *
 * Design notes:
 *   - `buildReply` centralizes context write-back and final handler invocation.
 *   - `formatOutParams` is the main place where output parameter payloads are assembled.
 */
public abstract class BaseApiAdapter implements ParamDispatcher {
    protected Context context;

    /**
     * Bundle keys under which createErrorBundle stores the biz code and message.
     */
    private final String bizCodeKey = "apiproxy_biz_code";
    private final String bizMessageKey = "apiproxy_biz_message";
    private final String okMessage = "ok from ApiProxy.BaseApiAdapter";
    private final String failMessage = "fail from ApiProxy.BaseApiAdapter";

    public BaseApiAdapter(final Context ctx) {
        context = ctx;
    }

    /**
     * Order matters: code and message go into the context first, then out params are built, and
     * the handler runs last so it sees the finished reply. With no handler the reply is only
     * stored.
     */
    public final void buildReply(BaseContext context,
                                 boolean success,
                                 ResultCode resultCode,
                                 String resultMessage,
                                 Bundle params) {
        context.setResultCode(resultCode);
        context.setMessage(resultMessage);
        // A null resultCode is passed on as null, so no biz entries are added.
        context.setBundleOut(formatOutParams(context, success,
                resultCode != null ? Integer.valueOf(resultCode.getCode()) : null,
                resultMessage, params));
        ParamHandler handler = context.getParamHandler();
        if (handler != null) {
            handler.handle(context);
        }
    }

    /**
     * Later putAll calls overwrite earlier keys: error entries, then parsed response, then params.
     * For example, an "apiproxy_biz_code" in params replaces the computed code. When resultCode is
     * non-null, resultMessage must be non-null.
     */
    public final Bundle formatOutParams(BaseContext protocol,
                                        boolean success,
                                        Integer resultCode,
                                        String resultMessage,
                                        Bundle params) {
        OALog.d("USIP:BaseApiAdapter", OALog.INSTANCE
                .handleLongLog("protocol.response = " + protocol.getResponse()
                        + " protocol.failedResponse = " + protocol.getFailedResponse()));
        Bundle bundle = new Bundle();
        // An empty message drops both biz entries, even when a code is given.
        if (resultCode != null && resultMessage.length() > 0) {
            // Error info goes in first, so the values below may override it
            bundle.putAll(createErrorBundle(resultCode.intValue(), resultMessage));
        }
        if (success) {
            // For successful requests, parse the regular response.
            bundle.putAll(ParamConverter.INSTANCE.fromPTParams(protocol.getResponse()));
        } else {
            // For failed requests, parse only failed response.
            bundle.putAll(ParamConverter.INSTANCE.fromPTParams(protocol.getFailedResponse()));
        }
        if (params != null) {
            bundle.putAll(params);
        }
        return bundle;
    }

    /**
     * The same reply with no extra params.
     */
    public final void buildReply(BaseContext context, boolean success, ResultCode resultCode, String resultMessage) {
        buildReply(context, success, resultCode, resultMessage, null);
    }

    public final String getOkMessage() {
        return okMessage;
    }

    public final String getFailMessage() {
        return failMessage;
    }

    public final Bundle createErrorBundle(int code, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt(bizCodeKey, code);
        bundle.putString(bizMessageKey, errorMessage);
        return bundle;
    }

}
