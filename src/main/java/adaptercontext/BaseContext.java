/*
 * Carries one call between ApiProxy, an adapter and the completion handler. The Builder collects
 * the five inputs, and build passes them to the private constructor, so every input is final and
 * any input whose setter was never called stays null. The three outputs start null until the
 * adapter sets them. log also sets message, so the last logged step becomes the reply text unless
 * setMessage is called after it.
 */
package adaptercontext;

import android.os.Bundle;

import com.oplus.pantanal.drasaria.base.PTParam;
import com.oplus.pantanal.drasaria.base.Param;
import com.oplus.pantanal.drasaria.base.logger.OALog;

import java.util.List;

import app.drasaria.params.ParamHandler;

/**
 * One capability call on its way through an adapter. In: the apiType-specific bundle, the call
 * params, the response / failed-response templates and the completion handler. Out: result code,
 * message and the result bundle, filled by the adapter before it calls the handler.
 */
public class BaseContext implements AdapterContext {
    private final Bundle bundle;
    private final List<Param> params;
    private final List<PTParam> response;
    private final List<PTParam> failedResponse;
    private final ParamHandler paramHandler;
    /**
     * The output fields are null until set, so a reader that runs before the adapter has finished
     * sees null.
     */
    private ResultCode resultCode;
    private String message;
    private Bundle bundleOut;

    /**
     * Reachable only through Builder.build. The bundles and lists are stored by reference, so
     * later changes the caller makes to them show through the getters.
     */
    private BaseContext(Builder builder) {
        this.bundle = builder.bundleIn;
        this.params = builder.paramsIn;
        this.response = builder.response;
        this.failedResponse = builder.failedResponse;
        this.paramHandler = builder.paramHandler;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public List<Param> getParams() {
        return params;
    }

    public List<PTParam> getResponse() {
        return response;
    }

    public List<PTParam> getFailedResponse() {
        return failedResponse;
    }

    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Bundle getBundleOut() {
        return bundleOut;
    }

    public void setBundleOut(Bundle bundleOut) {
        this.bundleOut = bundleOut;
    }

    /**
     * Notes a step of the call: the text becomes the message the reply carries and is logged.
     */
    public void log(String msg) {
        // Overwrites any earlier message, including one set through setMessage.
        this.message = msg;
        // String.valueOf turns a null msg into the text "null" for the log line, while message
        // itself stays null.
        OALog.d("USIP:BaseContext", String.valueOf(msg));
    }

    public static final class Builder {
        private Bundle bundleIn;
        private List<Param> paramsIn;
        private List<PTParam> response;
        private List<PTParam> failedResponse;
        private ParamHandler paramHandler;

        public Builder setBundleIn(Bundle bundleIn) {
            this.bundleIn = bundleIn;
            return this;
        }

        public Builder setParamsIn(List<Param> paramsIn) {
            this.paramsIn = paramsIn;
            return this;
        }

        public Builder setResponse(List<PTParam> response) {
            this.response = response;
            return this;
        }

        public Builder setFailedResponse(List<PTParam> failedResponse) {
            this.failedResponse = failedResponse;
            return this;
        }

        public Builder setParamHandler(ParamHandler paramHandler) {
            this.paramHandler = paramHandler;
            return this;
        }

        /**
         * Each build makes a new context from the builder's current values, so the builder can be
         * reused or changed afterwards.
         */
        public BaseContext build() {
            return new BaseContext(this);
        }
    }
}
