/*
 * The Builder fills the six final request fields once, through the private constructor, and is
 * reached via ServiceResponse.Companion.builder(). The three answer fields are public and mutable
 * and stay null until ResponseRouter writes them just before calling the listener. The same object
 * serves as both request and answer, so a caller reads the result off the instance it built.
 */
package messenger;

import android.os.Bundle;

import adaptercontext.ResultCode;

/**
 * One messenger exchange: the target service and message (filled by the builder), and the answer
 * (resultCode, outParams, resultMessage), filled by ResponseRouter.
 */
public final class ServiceResponse {
    /**
     * The single entry point for building, since the constructor is private.
     */
    public static final Companion Companion = new Companion();

    public final String packageName;
    public final String action;
    public final String className;
    /**
     * Sent as the message's what; version travels separately in arg1.
     */
    public final int what;
    public final int version;
    /**
     * May be null; ResponseRouter then sends an empty Bundle.
     */
    public final Bundle params;

    /**
     * Null until the exchange ends; afterwards it is OK, ERROR, TIME_OUT or PERMISSION_DENIED.
     */
    public ResultCode resultCode;
    public Bundle outParams;
    public String resultMessage;

    private ServiceResponse(Builder builder) {
        this.packageName = builder.packageName;
        this.action = builder.action;
        this.className = builder.className;
        this.what = builder.what;
        this.version = builder.version;
        this.params = builder.params;
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder builder() {
            return new Builder();
        }
    }

    public static final class Builder {
        private String packageName;
        private String action;
        private String className;
        private int what;
        /**
         * Unset ints default to 0, and unset strings and params to null; build does not check any
         * of them.
         */
        private int version;
        private Bundle params;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder className(String className) {
            this.className = className;
            return this;
        }

        public Builder what(int what) {
            this.what = what;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder params(Bundle params) {
            this.params = params;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can produce several independent
         * requests.
         */
        public ServiceResponse build() {
            return new ServiceResponse(this);
        }
    }
}
