package com.oplus.obteRo.workbench.utils

import androidx.annotation.Keep

import com.oplus.obteRo.common.utils.ORiderLog

import pinyin.PinyinHelper

import java.util.Locale

/**
 * Pinyin conversion and multi-dimensional fuzzy matching utility.
 *
 * Supports three search modes:
 * - Original text match: directly match the raw input string (case-sensitive when enabled)
 * - Full pinyin match: match by complete pinyin representation
 * - Short letters match: match by the first letter of each character's pinyin
 */
object PinyinUtils {

    /**
     * Configuration for search text fuzzy matching.
     *
     * @param matchOriginal Whether to match against the original text.
     * @param matchFullPinyin Whether to match using the full pinyin string.
     * @param matchShortLetters Whether to match using the first letters of pinyin characters.
     * @param caseSensitive Whether matching respects case; when `false`, input and target are uppercased first.
     */
    @Keep
    data class MatchConfig(
        val matchOriginal: Boolean = true,
        val matchFullPinyin: Boolean = true,
        val matchShortLetters: Boolean = true,
        val caseSensitive: Boolean = true
    )

    /**
     * Convert a Chinese string to both full pinyin and short letter (first letter) representations.
     *
     * Non-Chinese characters are uppercased in both representations, as [toPinyin] does.
     *
     * @param str Input string containing Chinese characters.
     * @return Pair of the full pinyin string and the short-letter string (first letters).
     */
    private fun toPinyinPair(str: String?): Pair<String, String> {
        if (str.isNullOrEmpty()) {
            return Pair("", "")
        }

        val charArray = str.toCharArray()
        val fullPinyinBuilder = StringBuilder()
        val shortLetterBuilder = StringBuilder()

        /**
         * Each Chinese char becomes one pinyin syllable, and its first letter is added to the
         * short form. Any other char is uppercased into both forms, so lengths differ only where
         * Chinese chars occur.
         */
        for (c in charArray) {
            if (PinyinHelper.isChineseChar(c)) {
                val pinyin = PinyinHelper.getPinyin(c)
                fullPinyinBuilder.append(pinyin)
                shortLetterBuilder.append(pinyin.toCharArray()[0])
            } else {
                fullPinyinBuilder.append(c.toString().uppercase(Locale.ROOT))
                shortLetterBuilder.append(c.toString().uppercase(Locale.ROOT))
            }
        }

        /**
         * The log call runs only for its side effect; its result is discarded and the full pinyin
         * string is returned.
         */
        return Pair(
            ORiderLog.d(
                "PinyinUtils",
                "getPinyinStr, str: $str, builder: $fullPinyinBuilder, short:$shortLetterBuilder"
            ).let { fullPinyinBuilder.toString() },
            shortLetterBuilder.toString()
        )
    }

    /**
     * Convert a Chinese string to its pinyin representation.
     *
     * Non-Chinese characters are uppercased; a null or empty string yields "".
     *
     * @param str Input string containing Chinese characters.
     * @return Pinyin string with Chinese characters replaced by their pinyin.
     */
    private fun toPinyin(str: String?): String {
        if (str.isNullOrEmpty()) {
            return ""
        }
        val charArray = str.toCharArray()

        val stringBuilder = StringBuilder()
        // As in toPinyinPair, non-Chinese chars are uppercased here even when caseSensitive is
        // true, so the pinyin dimensions compare upper case on both sides (pinyin is upper case).
        for (c in charArray) {
            if (PinyinHelper.isChineseChar(c)) {
                stringBuilder.append(PinyinHelper.getPinyin(c))
            } else {
                stringBuilder.append(c.toString().uppercase(Locale.ROOT))
            }
        }

        // The log runs first; the builder's string is what is returned.
        return ORiderLog.d("PinyinUtils", "getPinyinStr, str: $str, builder: $stringBuilder")
            .let { stringBuilder.toString() }
    }

    /**
     * Match [targetStr] against the search text [input] across three dimensions:
     *
     * 1. Original text — [input] against [targetStr]
     * 2. Full pinyin — [fullPinyinInput] against the full pinyin of [targetStr]
     * 3. Short letters — [fullPinyinInput] against the first letters of [targetStr]'s pinyin
     *
     * Each mode is gated by its respective [MatchConfig] flag. The first successful hit returns immediately.
     *
     * @param input The normalized search text (used for original-text matching).
     * @param fullPinyinInput The pinyin form of [input].
     * @param targetStr The text to search within. Used directly when
     *     [MatchConfig.caseSensitive] is `true`, or uppercased otherwise.
     * @param config Match configuration.
     * @return `true` if any active dimension produces a match.
     */
    private fun matchPinyin(
        input: String,
        fullPinyinInput: String,
        targetStr: String,
        config: MatchConfig
    ): Boolean {
        val normalizedTarget = if (config.caseSensitive) {
            targetStr
        } else {
            targetStr.uppercase(Locale.ROOT)
        }

        // Target pinyin is computed on every call before any check, even when the original-text
        // match would succeed.
        val targetPinyinPair = toPinyinPair(normalizedTarget)
        val fullPinyinTarget: String = targetPinyinPair.first
        val shortLetterTarget: String = targetPinyinPair.second

        // 1. Original text match.
        if (config.matchOriginal && normalizedTarget.contains(input)) {
            return true
        }

        // 2. Full pinyin match.
        if (config.matchFullPinyin && fullPinyinTarget.contains(fullPinyinInput)) {
            return true
        }

        // 3. Short letters match (first letter of each pinyin syllable).
        return config.matchShortLetters && shortLetterTarget.contains(fullPinyinInput)
    }

    /**
     * Fuzzy match a target string against a search query using the given [config].
     *
     * @param input The search query; an empty query never matches.
     * @param targetStr The string to match against (e.g. app label, class name).
     * @param config Match configuration including mode and case-sensitivity.
     * @return `true` if the query matches any enabled dimension.
     */
    fun matches(
        input: String,
        targetStr: String,
        config: MatchConfig
    ): Boolean {
        // Without this guard, contains("") would make every target match.
        if (input.isEmpty()) {
            return false
        }

        val normalizedSearchText = if (config.caseSensitive) {
            input
        } else {
            input.uppercase(Locale.ROOT)
        }

        // The query is converted once per call; callers matching many targets repeat this
        // conversion each time.
        val fullPinyinInput = this.toPinyin(normalizedSearchText)

        return this.matchPinyin(
            normalizedSearchText,
            fullPinyinInput,
            targetStr,
            config
        )
    }
}
