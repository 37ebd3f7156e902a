package apiproxy;

import android.content.Context;

import com.oplus.pantanal.drasaria.base.logger.OALog;

import java.util.Objects;

import messenger.ResponseListener;
import messenger.ResponseRouter;
import messenger.ServiceResponse;

import app.drasaria.params.ParamConverter;

import adaptercontext.AdapterContext;
import adaptercontext.BaseContext;
import adaptercontext.ResultCode;

import request.RequestParams;

/**
 * Adapter for the messenger API.
 *
 * Runtime flow:
 *   1. Keep the incoming `AdapterContext` as the protocol context.
 *   2. Build the request from the protocol and send it through `ResponseRouter`.
 *   3. On callback, write the result code, out params and message of the response back into the protocol.
 *   4. Reuse `BaseApiAdapter.buildReply(...)` to finish uniformly.
 *
 * Notes:
 *   - A missing result message is replied as an empty string.
 */
public final class MessengerAdapter extends BaseApiAdapter {
    public static final Companion Companion = new Companion();

    /**
     * Set by handle before each request; each ResponseHandler keeps the one it was made for.
     */
    private BaseContext protocol;

    /**
     * The identity hash in the tag tells log lines from separate adapter instances apart.
     */
    private final String tag = "USIP:MessengerAdapter@" + Integer.toHexString(System.identityHashCode(this));

    public MessengerAdapter(Context ctx) {
        super(Objects.requireNonNull(ctx));
    }

    /**
     * Only an IllegalArgumentException from building the request becomes an INVALID_ARGUMENT
     * reply; other exceptions reach the caller of handle.
     */
    private void execute() {
        ServiceResponse serviceResponse;
        try {
            serviceResponse = buildRequest();
        } catch (IllegalArgumentException ex) {
            OALog.e(tag, "invalid argument: " + ex.getMessage(), ex);
            // Reply with the failure right away; nothing is sent.
            buildReply(protocol, false, ResultCode.INVALID_ARGUMENT, String.valueOf(ex.getMessage()), null);
            return;
        }

        // The reply is asynchronous: buildReply runs from ResponseHandler when the router calls
        // back.
        ResponseRouter.send(serviceResponse, context, new ResponseHandler());
    }

    private ServiceResponse buildRequest() {
        RequestParams params = new RequestParams.Builder().build(protocol.getBundle());
        return ServiceResponse.Companion.builder()
                .packageName(params.getPackageName())
                .action(params.getAction())
                .className(params.getClassName())
                .what(params.getWhat())
                .version(params.getVersion())
                .params(ParamConverter.INSTANCE.toBundle(protocol.getParams()))
                .build();
    }

    @Override
    public void handle(AdapterContext context) {
        // Every context passed in must be a BaseContext; any other type throws ClassCastException
        // here.
        protocol = (BaseContext) context;
        execute();
    }

    public final class ResponseHandler implements ResponseListener {
        private final BaseContext protocol = MessengerAdapter.this.protocol;

        @Override
        public void onResponse(ServiceResponse response) {
            // With no handler the response is dropped and the protocol is left unchanged.
            if (protocol.getParamHandler() == null) return;

            // Sync the service response back into the protocol context.
            protocol.setResultCode(response != null ? response.resultCode : null);
            protocol.setBundleOut(response != null ? response.outParams : null);
            protocol.setMessage(response != null ? response.resultMessage : null);
            String resultMessage = protocol.getMessage();
            // Success only when the response code equals OK's code; a null response or null code
            // counts as failure. A null message becomes "", so no biz entries are added.
            buildReply(protocol,
                    response != null && response.resultCode != null
                            && response.resultCode.getCode() == ResultCode.OK.getCode(),
                    protocol.getResultCode(),
                    resultMessage == null ? "" : resultMessage,
                    protocol.getBundleOut());
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
