/*
 * Reads the action, package, class and foreground flag from the request bundle, builds an explicit
 * or package-scoped intent and starts the service. The outcome goes into the context through
 * buildReply, and every path, including the early return for bad arguments, ends in exactly one
 * buildReply.
 */
package apiproxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.pantanal.drasaria.base.logger.OALog;

import java.util.Objects;

import adaptercontext.AdapterContext;
import adaptercontext.BaseContext;
import adaptercontext.ResultCode;
import app.drasaria.params.ParamConverter;

/**
 * Adapter for ANDROID_START_SERVICE: starts the named service (component, or action within the
 * package) with the call params as extras; runInForeground starts it as a foreground service.
 */
public final class StartServiceAdapter extends BaseApiAdapter {
    private static final String TAG = "USIP:StartServiceAdapter";

    public StartServiceAdapter(Context ctx) {
        super(Objects.requireNonNull(ctx));
    }

    @Override
    public void handle(AdapterContext adapterContext) {
        BaseContext request = (BaseContext) adapterContext;
        Bundle bundle = request.getBundle();
        // A null bundle leaves all three strings null and the flag false, so the check below
        // rejects it as an invalid argument.
        String action = bundle != null ? bundle.getString("action") : null;
        String packageName = bundle != null ? bundle.getString("packageName") : null;
        String className = bundle != null ? bundle.getString("className") : null;
        boolean foreground = bundle != null && bundle.getBoolean("runInForeground", false);
        // The package is always required, plus at least a class or an action. A package with an
        // action only is accepted, while a class without a package is rejected.
        if (TextUtils.isEmpty(packageName) || (TextUtils.isEmpty(className) && TextUtils.isEmpty(action))) {
            buildReply(request, false, ResultCode.INVALID_ARGUMENT, "invalid argument: package, or class and action, empty");
            return;
        }
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.setPackage(packageName);
        if (!TextUtils.isEmpty(className)) {
            // With a class name the component makes the intent explicit. Without one, only the
            // action within the package picks the service.
            intent.setComponent(new ComponentName(packageName, className));
        }
        if (request.getParams() != null) {
            // The call params travel as intent extras, converted by ParamConverter.
            intent.putExtras(ParamConverter.INSTANCE.toBundle(request.getParams()));
        }
        OALog.i(TAG, "start service " + action + " " + packageName + " " + className + " foreground=" + foreground);
        try {
            ComponentName started = foreground ? context.startForegroundService(intent) : context.startService(intent);
            // A null ComponentName means no matching service was found, and it is reported as
            // ERROR rather than thrown.
            if (started == null) {
                buildReply(request, false, ResultCode.ERROR, "service not found");
            } else {
                buildReply(request, true, ResultCode.OK, getOkMessage());
            }
        } catch (SecurityException e) {
            // SecurityException maps to PERMISSION_DENIED and IllegalStateException, such as a
            // refused start from the background, to ERROR. Other exceptions are not caught here.
            buildReply(request, false, ResultCode.PERMISSION_DENIED, String.valueOf(e.getMessage()));
        } catch (IllegalStateException e) {
            buildReply(request, false, ResultCode.ERROR, String.valueOf(e.getMessage()));
        }
    }
}
