// Stand-in for the vendor wrapper com.oplus.wrapper.os.UserHandle (not served by any registry):
// the system user id and the calling user, taken from the platform's android.os.UserHandle.
package com.oplus.wrapper.os;

public final class UserHandle {
    public static final int USER_SYSTEM = 0;

    private UserHandle() {
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }

    public static int getIdentifier(android.os.UserHandle user) {
        return user.getIdentifier();
    }

    public static android.os.UserHandle create(int userId) {
        return android.os.UserHandle.of(userId);
    }
}
