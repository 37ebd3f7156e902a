/*
 * Single-method callback that ResponseRouter invokes with the ServiceResponse it has filled in.
 */
package messenger;

/**
 * Hears the answer of a messenger service, or the failure to reach it.
 */
public interface ResponseListener {
    void onResponse(ServiceResponse response);
}
