/*
 * Runs each send on its own HandlerThread. The bind, the timeout and the reply Handler all use
 * that thread's looper, while the platform delivers the ServiceConnection callbacks on the main
 * thread. Exchange is both the ServiceConnection and the holder of bound and done. Because finish
 * is synchronized and checks done, whichever of reply, timeout, disconnect or error arrives first
 * decides the answer and quits the thread.
 */
package messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.oplus.pantanal.drasaria.base.logger.OALog;

import adaptercontext.ResultCode;

/**
 * Sends one request to a service that answers through a Messenger: binds the service, sends a
 * Message (what, version in arg1, params as data, replyTo set), waits for the reply and unbinds.
 * The reply's arg1 is its result code (0 = OK), its data the out params, and its data's "message"
 * the result message. A service that cannot be bound, a send that fails or no reply within
 * TIME_OUT_MS ends the exchange with an error answer. The listener hears exactly once.
 */
public final class ResponseRouter {
    private static final String TAG = "USIP:ResponseRouter";
    /**
     * The timer starts only after a successful bind. It is never cancelled, but once finish has
     * quit the thread, quitSafely drops it, and done would ignore it anyway.
     */
    private static final long TIME_OUT_MS = 10000L;

    private ResponseRouter() {
    }

    public static void send(ServiceResponse request, Context context, ResponseListener listener) {
        HandlerThread thread = new HandlerThread("ResponseRouter");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // The application context is preferred so the binding does not keep a short-lived context
        // alive; the given context is used only when it has no application context.
        Exchange exchange = new Exchange(request, context.getApplicationContext() != null ? context.getApplicationContext() : context, listener, thread);
        // start runs on the new thread, not the caller's.
        handler.post(() -> exchange.start(handler));
    }

    private static final class Exchange implements ServiceConnection {
        private final ServiceResponse request;
        private final Context context;
        private final ResponseListener listener;
        private final HandlerThread thread;
        private boolean bound;
        private boolean done;

        Exchange(ServiceResponse request, Context context, ResponseListener listener, HandlerThread thread) {
            this.request = request;
            this.context = context;
            this.listener = listener;
            this.thread = thread;
        }

        void start(Handler handler) {
            Intent intent = new Intent();
            if (request.action != null) {
                intent.setAction(request.action);
            }
            intent.setPackage(request.packageName);
            if (request.className != null) {
                intent.setClassName(request.packageName, request.className);
            }
            try {
                // BIND_AUTO_CREATE starts the service if it is not already running.
                bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                finish(ResultCode.PERMISSION_DENIED, null, e.getMessage());
                return;
            }
            // bindService returns false when no service matches the intent; that ends at once with
            // ERROR, and no timeout is posted.
            if (!bound) {
                finish(ResultCode.ERROR, null, "bind service failed: " + request.packageName);
                return;
            }
            handler.postDelayed(() -> finish(ResultCode.TIME_OUT, null, "no reply from " + request.packageName), TIME_OUT_MS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The reply Handler lives on the exchange's own thread, so a reply is handled there
            // and not on the main thread.
            Messenger replyTo = new Messenger(new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    // Any arg1 other than OK's code maps to ERROR. Example: a service answering 3
                    // gives ERROR, and its data is still passed on as outParams.
                    ResultCode code = msg.arg1 == ResultCode.OK.getCode() ? ResultCode.OK : ResultCode.ERROR;
                    finish(code, data, data != null ? data.getString("message") : null);
                }
            });
            Message message = Message.obtain(null, request.what);
            // Outbound, arg1 carries the request version; inbound, it carries the result code.
            message.arg1 = request.version;
            // A null params Bundle is replaced by an empty one, so the service always receives
            // data.
            message.setData(request.params != null ? request.params : new Bundle());
            message.replyTo = replyTo;
            try {
                new Messenger(service).send(message);
            } catch (RemoteException e) {
                // A failed send leaves the binding in place; finish removes it because bound is
                // true.
                finish(ResultCode.ERROR, null, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Fires when the bound service's process dies. If the reply has already come, done
            // turns this into a no-op.
            finish(ResultCode.ERROR, null, "service disconnected");
        }

        /**
         * The first caller wins and later callers return at once. The binding is released before
         * the listener runs, and the request object itself is filled in and handed back as the
         * answer.
         */
        private synchronized void finish(ResultCode code, Bundle outParams, String message) {
            if (done) {
                return;
            }
            done = true;
            if (bound) {
                try {
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                    OALog.w(TAG, "unbind failed " + e.getMessage());
                }
            }
            // quitSafely lets the current message finish and discards delayed messages still
            // pending, such as the timeout.
            thread.quitSafely();
            request.resultCode = code;
            request.outParams = outParams;
            request.resultMessage = message;
            listener.onResponse(request);
        }
    }
}
