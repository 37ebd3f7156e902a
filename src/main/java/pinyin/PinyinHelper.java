/*
 * Thin static wrapper around pinyin4j for one char at a time. A single output format is configured
 * once in the static block and shared by every call; readings() is the only place pinyin4j is
 * called, and both public methods interpret its result. A format error counts the same as no
 * reading.
 */
package pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of single Chinese characters for the app search, handed on to pinyin4j: upper case,
 * without tones ("中" gives "ZHONG"); a character with several readings gives its first one.
 */
public final class PinyinHelper {
    /**
     * Shared by all calls; it is only configured in the static block below and never changed
     * after, so concurrent reads see the same settings.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as V, so "女" gives "NV" instead of a ü spelling.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinHelper() {
    }

    public static boolean isChineseChar(char c) {
        // Cheap range check first: only the CJK Unified Ideographs block and its Extension A are
        // looked up; anything else, such as Latin letters or digits, is false without asking
        // pinyin4j.
        if (c < '\u3400' || c > '\u9fff') {
            return false;
        }
        // Inside the range a char still counts only if pinyin4j knows a reading for it.
        String[] readings = readings(c);
        return readings != null && readings.length > 0;
    }

    /** The character itself when it has no pinyin. */
    public static String getPinyin(char c) {
        // No range check here, so a letter such as 'a' comes back as "a" when pinyin4j has no
        // reading.
        String[] readings = readings(c);
        if (readings == null || readings.length == 0) {
            return String.valueOf(c);
        }
        return readings[0];
    }

    private static String[] readings(char c) {
        try {
            // pinyin4j returns one string per reading, in its own order; index 0 is what getPinyin
            // uses.
            return net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
