/*
 * Answers brand and area questions from build properties and cached static values. getBrand must
 * run before the brand comparisons because it fills the three brand-name fields from encoded
 * constants, then caches either the sub-brand name or Build.BRAND. The area flag is read once per
 * process.
 */
package app.obtero;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.oplus.wrapper.os.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class DeviceUtils {

    private static final List<String> supportedNvIds = List.of(
            "10011111",
            "01111011"
    );
    /**
     * Null until initBrandNames runs, which only getBrand calls; the comparison methods go through
     * getBrand first for that reason.
     */
    private static String vendorBrand;
    private static String secondVendorBrand;
    private static String subBrand;
    private static String cachedBrand = "";
    private static Boolean domesticCache = null;

    public static String getBrand() {
        // An empty cache triggers the lookup, so if Build.BRAND is empty the lookup repeats on
        // every call.
        if (TextUtils.isEmpty(cachedBrand)) {
            initBrandNames();
            cachedBrand = isSubBrandDevice() ? subBrand : Build.BRAND;
        }
        return cachedBrand;
    }

    public static String getNvId() {
        return SystemProperties.get("ro.build.oplus_nv_id", "");
    }

    private static void initBrandNames() {
        vendorBrand = new String(Base64.decode("T1BQTw==", Base64.DEFAULT), StandardCharsets.UTF_8);
        secondVendorBrand = new String(Base64.decode("T25lUGx1cw==", Base64.DEFAULT), StandardCharsets.UTF_8);
        subBrand = new String(Base64.decode("cmVhbG1l", Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static boolean isDomesticArea() {
        if (domesticCache == null) {
            String area = SystemProperties.get("ro.oplus.image.system_ext.area", "");
            Log.d("rider_mode", "build type is " + area);
            domesticCache = "domestic".equals(area);
        }
        return domesticCache;
    }

    public static boolean isSupportedNvId() {
        String nvId = getNvId();
        // Exact string match against the two listed IDs; a missing property reads as an empty
        // string and never matches.
        return supportedNvIds.contains(nvId);
    }

    public static boolean isVendorBrand() {
        // 先取品牌，确保品牌名称已初始化
        String brand = getBrand();
        return vendorBrand.equalsIgnoreCase(brand);
    }

    public static boolean isSecondVendorBrand() {
        String brand = getBrand();
        return secondVendorBrand.equalsIgnoreCase(brand);
    }

    private static boolean isSubBrandDevice() {
        return subBrand.equalsIgnoreCase(SystemProperties.get("ro.product.brand.sub", ""));
    }

    public static boolean isSubBrand() {
        String brand = getBrand();
        return subBrand.equalsIgnoreCase(brand);
    }
}
