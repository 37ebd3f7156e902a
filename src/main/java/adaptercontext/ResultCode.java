/*
 * Pairs each outcome with a fixed int returned by getCode: 0 for OK, then -1 to -10, one value per
 * kind of failure, each set once in the constructor.
 */
package adaptercontext;

/**
 * Outcome of a capability call. OK is 0 (callers test code == 0); failures are negative, and
 * BaseApiAdapter reports the code as it is as the biz code.
 */
public enum ResultCode {
    OK(0),
    ERROR(-1),
    INVALID_ARGUMENT(-2),
    INVALID_API_TYPE(-3),
    CAPABILITY_DEFINITION_NOT_FOUND(-4),
    API_QUERY_ERROR(-5),
    TIME_OUT(-6),
    PROVIDER_CLIENT_NULL(-7),
    CONTENT_RESOLVER_CANCELLED(-8),
    ACTIVITY_NOT_FOUND(-9),
    PERMISSION_DENIED(-10);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
