/*
 * Robolectric tests that drive ApiProxy end to end. Each test builds a JSON template for one
 * apiType and calls callApi on ApiProxyCompanion.init(app, null). It then pumps the main looper
 * until the returned Future completes. Finally it checks the Result's code and raw params,
 * together with the effects the shadows record, such as sent broadcasts, started services and
 * activities, and settings values.
 */
package apiproxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.oplus.pantanal.drasaria.base.PTParam;
import com.oplus.pantanal.drasaria.base.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import adaptercontext.ResultCode;

@RunWith(RobolectricTestRunner.class)
public class ApiProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Result call(String apiType, String attributes, List<PTParam> params) throws Exception {
        // attributes is pasted verbatim between braces, so it must be valid JSON members or
        // nothing; an empty string yields "attributes": {}.
        String template = "{\"protocol\": {\"type\": \"ApiProxy\", \"apiType\": \"" + apiType
                + "\", \"attributes\": {" + attributes + "}}, \"protocolVariants\": []}";
        Future<Result> result = ApiProxy.ApiProxyCompanion.init(app, null)
                .callApi("test_api", app.getPackageName(), params, template);
        // The main looper runs queued work only when idled, so work the proxy posts there,
        // Messenger handling included, runs inside this loop. The sleep lets other threads
        // progress. After 1000 rounds of 10 ms, about ten seconds, get waits one more second and
        // then throws a TimeoutException.
        for (int i = 0; i < 1000 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void aLocalTemplateReachesItsAdapterAndReturnsItsResult() throws Exception {
        Result provider = call("ANDROID_CONTENT_PROVIDER",
                "\"authority\": \"com.oplus.obteRo.visibility\", \"type\": \"CALL\", \"method\": \"getVisibilityAttr\"",
                Collections.emptyList());
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), provider.getCode());
        // The default of -1 tells a missing key apart from the 0 the visibility call returns.
        assertEquals(0, provider.getRawParams().getInt("com.oplus.settings.item_visible", -1));

        Result settings = call("ANDROID_SETTINGS", "\"settingType\": \"SYSTEM\", \"method\": \"put\"",
                Collections.singletonList(new PTParam("screen_off_timeout", "int32", "60000")));
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), settings.getCode());
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));

        // Only the last recorded broadcast is checked, since the shadow keeps every broadcast the
        // app has sent.
        Result broadcast = call("ANDROID_BROADCAST", "\"action\": \"com.example.PING\"", Collections.emptyList());
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), broadcast.getCode());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.example.PING", sent.get(sent.size() - 1).getAction());

        Result service = call("ANDROID_START_SERVICE", "\"packageName\": \"com.oplus.obteRo\", "
                + "\"className\": \"com.oplus.obteRo.service.ObteRoService\"", Collections.emptyList());
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), service.getCode());
        assertEquals("com.oplus.obteRo.service.ObteRoService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Result activity = call("ANDROID_START_ACTIVITY", "\"packageName\": \"com.oplus.obteRo\", "
                + "\"className\": \"com.oplus.obteRo.MainActivity\"", Collections.singletonList(new PTParam("k", "string", "v")));
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), activity.getCode());
        // getNextStartedActivity removes the intent it returns, so the deep-link check below sees
        // the next start, not this one.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oplus.obteRo.MainActivity", opened.getComponent().getClassName());
        assertEquals("v", opened.getStringExtra("k"));

        Result link = call("ANDROID_DEEPLINK", "\"deepLinkUri\": \"obtero://open\"", Collections.emptyList());
        assertEquals(Integer.valueOf(ResultCode.OK.getCode()), link.getCode());
        assertEquals("obtero", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // A host service that answers through a Messenger.
        Messenger host = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Message reply = Message.obtain(null, message.what);
                // The reply keeps what and puts it before q, so msgWhat 5 and q "x" answer "5x",
                // proving both crossed the Messenger. The reply goes to replyTo, so the proxy must
                // attach a reply Messenger.
                reply.getData().putString("answer", message.what + message.getData().getString("q"));
                try {
                    message.replyTo.send(reply);
                } catch (RemoteException e) {
                    // A failed send is rethrown unchecked, so it fails the test instead of being
                    // lost.
                    throw new IllegalStateException(e);
                }
            }
        });
        // Makes bindService to com.example.host/.Service connect to the host Messenger's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.host", "com.example.host.Service"), host.getBinder());
        Result messenger = call("ANDROID_MESSENGER", "\"packageName\": \"com.example.host\", "
                + "\"className\": \"com.example.host.Service\", \"msgWhat\": 5", Collections.singletonList(new PTParam("q", "string", "x")));
        assertEquals("5x", messenger.getRawParams().getString("answer"));

        // An apiType that no adapter handles still completes the Future, with the INVALID_API_TYPE
        // code.
        Result unknown = call("ANDROID_TELEPATHY", "", Collections.emptyList());
        assertEquals(Integer.valueOf(ResultCode.INVALID_API_TYPE.getCode()), unknown.getCode());
    }

    @Test
    public void aFailedReadRepliesWithTheFailedResponseAndItsSignedCode() throws Exception {
        // no_such_setting is never written, so the get fails and the reply is built from
        // failedResponse. state reads "failed", not "done", and apiproxy_biz_code carries the
        // ERROR code as an int.
        Result missing = call("ANDROID_SETTINGS", "\"settingType\": \"SYSTEM\", \"method\": \"get\", "
                + "\"response\": [{\"key\": \"state\", \"type\": \"string\", \"value\": \"done\"}], "
                + "\"failedResponse\": [{\"key\": \"state\", \"type\": \"string\", \"value\": \"failed\"}]",
                Collections.singletonList(new PTParam("no_such_setting", "string", "")));
        assertEquals(Integer.valueOf(ResultCode.ERROR.getCode()), missing.getCode());
        assertEquals("failed", missing.getRawParams().getString("state"));
        assertEquals(ResultCode.ERROR.getCode(), missing.getRawParams().getInt("apiproxy_biz_code"));
    }

    @Test
    public void aDeepLinkKeepsItsQueryAndEncodesTheParams() throws Exception {
        // The value holds & and a space. Appended unencoded, & would split off a parameter b=c d
        // and q would read "a". Encoded, getQueryParameter decodes it back whole, and the
        // template's from=card survives.
        call("ANDROID_DEEPLINK", "\"deepLinkUri\": \"obtero://open?from=card\"",
                Collections.singletonList(new PTParam("q", "string", "a&b=c d")));
        Uri opened = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("card", opened.getQueryParameter("from"));
        assertEquals("a&b=c d", opened.getQueryParameter("q"));
    }

    @Test
    public void aQueryWithParamsKeepsItsSelectionAndOrder() throws Exception {
        // Registers Rows under com.example.rows so the query reaches it.
        Robolectric.buildContentProvider(Rows.class).create("com.example.rows");
        Result rows = call("ANDROID_CONTENT_PROVIDER", "\"authority\": \"com.example.rows\", \"type\": \"QUERY\", "
                + "\"selection\": \"name = ?\", \"selectionArgs\": [\"maps\"], \"sortOrder\": \"name\"",
                Collections.singletonList(new PTParam("limit", "string", "1")));
        // The response is a list of rows, each a HashMap from column name to value.
        HashMap<?, ?> row = (HashMap<?, ?>) ((List<?>) rows.getRawParams().getSerializable("contentProviderResponse")).get(0);
        // The echo "name = ?" + " [maps]" + " name" shows that the selection, its args and the
        // order reached the provider unchanged despite the limit param.
        assertEquals("name = ? [maps] name", row.get("query"));
    }

    /** A provider of another app that answers each query with the selection and order it got. */
    public static class Rows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"query"});
            // Arrays.toString renders the args as "[maps]", so one row with one column reports
            // exactly what the query received.
            cursor.addRow(new Object[] {selection + " " + Arrays.toString(selectionArgs) + " " + sortOrder});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
