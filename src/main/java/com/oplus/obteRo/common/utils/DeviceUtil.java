/*
 * Reads ROM version, region, carrier and brand information from system properties through the
 * wrapper SystemProperties class. The brand and domestic results are cached in static fields after
 * the first read. The brand constants are decoded from Base64 in init, which getDeviceBrand runs
 * on its first call, so every brand check goes through getDeviceBrand before it compares anything.
 * The version check parses a display string such as V13.1 into major and minor numbers.
 */
package com.oplus.obteRo.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.oplus.wrapper.os.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class DeviceUtil {

    private static final String PROP_ROM_VERSION = "ro.build.version.oplusrom";

    private static final String PROP_ROM_VERSION_DISPLAY = "ro.build.version.oplusrom" + ".display";

    /**
     * Carrier ids that isLatinAmerica treats as Latin America; only a whole-string match counts.
     */
    private static final List<String> LATIN_AMERICA_NV_List = List.of("10011111",
            "01111011");

    public static final String DOMESTIC = "domestic";

    private static final String EXCEPTION = "";

    private static String sPhoneBrand;

    private static String BRAND_RM;

    private static String BRAND_O;

    private static String BRAND_OP;

    private static Boolean sIsDomestic;

    /**
     * Prefers the display property and falls back to the plain version property when that is
     * empty; the result is trimmed, or is the EXCEPTION default if both are unset.
     */
    public static String getColorOSVersionString() {

        String systemVersion = SystemProperties.get(PROP_ROM_VERSION_DISPLAY, EXCEPTION);

        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = SystemProperties.get(PROP_ROM_VERSION, EXCEPTION);
        }

        if (!TextUtils.isEmpty(systemVersion)) {
            systemVersion = systemVersion.trim();
        } else {
            systemVersion = EXCEPTION;
        }

        return systemVersion;
    }

    public static String getDeviceBrand() {
        // The first call decodes the constants and caches the brand; when the sub-brand property
        // matches BRAND_RM, that constant replaces Build.BRAND.
        if (TextUtils.isEmpty(sPhoneBrand)) {
            init();
            sPhoneBrand = isRMBand() ? BRAND_RM : Build.BRAND;
        }

        return sPhoneBrand;
    }

    public static String getNvCarrier() {
        return SystemProperties.get("ro.build.oplus_nv_id", "");
    }

    /**
     * The three brand fields stay null until this runs, and it is only reached through
     * getDeviceBrand.
     */
    private static void init() {
        BRAND_O = new String(Base64.decode("T1BQTw==", Base64.DEFAULT), StandardCharsets.UTF_8);
        BRAND_OP = new String(Base64.decode("T25lUGx1cw==", Base64.DEFAULT), StandardCharsets.UTF_8);
        BRAND_RM = new String(Base64.decode("cmVhbG1l", Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * check if current os version is newer or equal than the given version
     *
     * @param checkVersion check version
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean isColorOSVersionAtLeast(int checkVersion, int checkMinorVersion) {
        // For example, "V13.1.0" becomes "13.1.0" and then major 13, minor 1: a check for (13, 1)
        // returns true, (13, 2) false and (12, 5) true.
        String curOsVersionName = getColorOSVersionString();

        if (TextUtils.isEmpty(curOsVersionName)) {
            return false;
        }

        if (curOsVersionName.toUpperCase().startsWith("V")) {
            curOsVersionName = curOsVersionName.substring(1).trim();
        }

        String[] sysVersions = curOsVersionName.split("\\.");
        // A bare major version such as "13" has no minor part, so it counts as not reaching any
        // version.
        if (sysVersions.length < 2) {
            return false;
        }


        try {
            int curMainVersion = Integer.parseInt(sysVersions[0].trim());
            int curMinorVersion = Integer.parseInt(sysVersions[1].trim());

            return curMainVersion > checkVersion || (curMainVersion == checkVersion && curMinorVersion >= checkMinorVersion);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Check whether current is the domestic rom
     *
     * @return true if current is the domestic rom
     */
    public static boolean isDomestic() {
        // A boxed Boolean, so null means the property has not been read yet; after that it is read
        // only once per process.
        if (sIsDomestic == null) {
            String type = SystemProperties.get("ro.oplus.image.system_ext.area", "");
            Log.d("rider_mode", "build type is " + type);
            sIsDomestic = "domestic".equals(type);
        }
        return sIsDomestic;
    }

    private static boolean isRMBand() {
        // Reads the sub-brand property, not Build.BRAND, and is only called after init has set
        // BRAND_RM.
        String deviceBand = SystemProperties.get("ro.product.brand.sub", "");

        return BRAND_RM.equalsIgnoreCase(deviceBand);
    }

    public static boolean isLatinAmerica() {
        String nvId = getNvCarrier();
        return LATIN_AMERICA_NV_List.contains(nvId);
    }

    /**
     * Goes through getDeviceBrand, so the constants are decoded before BRAND_O is compared;
     * isOPDevice and isRMDevice work the same way.
     */
    public static boolean isODevice() {
        String deviceBand = getDeviceBrand();

        return BRAND_O.equalsIgnoreCase(deviceBand);
    }

    public static boolean isOPDevice() {
        String deviceBand = getDeviceBrand();

        return BRAND_OP.equalsIgnoreCase(deviceBand);
    }

    public static boolean isRMDevice() {
        String deviceBand = getDeviceBrand();

        return BRAND_RM.equalsIgnoreCase(deviceBand);
    }
}
