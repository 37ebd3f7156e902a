/*
 * Calls the visibility provider's call method. It checks that getVisibilityAttr answers both item
 * flags as 0 under the default user, while any other method name answers an empty bundle.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisibilityAttrProviderTest {
    private static final Uri URI = Uri.parse("content://com.oplus.obteRo.visibility");

    @Test
    public void theSystemUserGetsTheItemHiddenAndOtherMethodsNothing() {
        Bundle attr = RuntimeEnvironment.getApplication().getContentResolver().call(URI, "getVisibilityAttr", null, null);
        // The default of -1 makes a missing key fail the assertion instead of passing as 0.
        assertEquals(0, attr.getInt("com.oplus.settings.item_visible", -1));
        assertEquals(0, attr.getInt("com.oplus.settings.item_jump", -1));
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().call(URI, "other", null, null).isEmpty());
    }
}
