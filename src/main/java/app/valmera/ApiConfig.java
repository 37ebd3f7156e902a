/*
 * Immutable holder of three strings, each set once in the constructor and read through the
 * getters. Nothing here checks the arguments, so any of them may be null.
 */
package app.valmera;

/**
 * One capability request that DrasariaManager can send: the capability name, the package that
 * asks for it and the JSON definition (protocol template) to run it with.
 */
public class ApiConfig {
    private final String apiName;
    private final String packageName;
    private final String protocolConfig;

    public ApiConfig(String apiName, String packageName, String protocolConfig) {
        this.apiName = apiName;
        this.packageName = packageName;
        this.protocolConfig = protocolConfig;
    }

    public String getApiName() {
        return apiName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProtocolConfig() {
        return protocolConfig;
    }
}
