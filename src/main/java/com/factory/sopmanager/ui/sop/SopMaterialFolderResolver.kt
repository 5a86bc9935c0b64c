/*
 * Sorts material numbers into folders: the main code (the text before the first hyphen) is checked
 * against an ordered rule list, and the first range or prefix rule that accepts it supplies the
 * folder key, title and order, with an unmatched folder as fallback. Range bounds are codes made
 * of letters, an optional number and an optional letter suffix, compared by prefix, then numeric
 * value, then suffix, so T999 sorts before T3006. The same comparison orders material numbers,
 * with the whole normalized text breaking ties between equal main codes.
 */
package com.factory.sopmanager.ui.sop

import java.util.Locale

object SopMaterialFolderResolver {
    private const val UNMATCHED_KEY = "folder:unmatched"
    private const val UNMATCHED_TITLE = "未匹配"

    /**
     * 根据物料号规则推断所属文件夹。
     * 按主物料号（第一个 '-' 之前的部分）依次匹配规则，取第一条命中的规则。
     */
    fun resolve(materialNo: String): SopMaterialFolder {
        val mainCode = extractMainCode(materialNo)
        // Rules overlap, so list order decides: "T3019A" starts with "T3019" and is taken by the
        // series rule at order 3 before the range starting at T3019A is tried, while "T3010-01"
        // lands in key "folder:1" with order 1; codes no rule accepts get the unmatched key and
        // Int.MAX_VALUE as order.
        val rule = rules.firstOrNull { it.matches(mainCode) }
            ?: return SopMaterialFolder(
                sectionKey = UNMATCHED_KEY,
                title = UNMATCHED_TITLE,
                order = Int.MAX_VALUE,
                mainCode = mainCode
            )
        return SopMaterialFolder(
            sectionKey = "folder:${rule.label}",
            title = rule.label.toDisplayTitle(rule.rangeText),
            order = rule.order,
            mainCode = mainCode
        )
    }

    /**
     * Trims and uppercases before cutting at the first '-', then trims again, so " t3010a -02"
     * gives "T3010A"; input without a hyphen is kept whole, and empty input gives "".
     */
    fun extractMainCode(materialNo: String): String =
        materialNo.trim().uppercase().substringBefore('-').trim()

    fun compareMaterialNos(left: String, right: String): Int {
        val mainCodeCompare = compareCodes(extractMainCode(left), extractMainCode(right))
        if (mainCodeCompare != 0) return mainCodeCompare
        // Equal main codes, such as "T3010-10" and "t3010-9", fall back to plain string order, so
        // the part after the hyphen compares character by character and "-10" sorts before "-9".
        return left.trim().uppercase().compareTo(right.trim().uppercase())
    }

    private fun String.toDisplayTitle(rangeText: String): String {
        // Purely numeric labels such as "1" get a numbered folder title, while other labels, like
        // the T3048C series, show only their range text.
        return if (all { it.isDigit() }) {
            "文件夹 $this · $rangeText"
        } else {
            rangeText
        }
    }

    /**
     * The end bound is normalized against the start, so an end written without letters borrows the
     * start's prefix and ("T3006", "3015") becomes T3006..T3015.
     */
    private fun rangeRule(order: Int, label: String, start: String, end: String, rangeText: String): FolderRule.Range =
        FolderRule.Range(
            order = order,
            label = label,
            rangeText = rangeText,
            start = start.normalizeCode(start),
            end = end.normalizeCode(start)
        )

    private fun seriesRule(order: Int, label: String, seriesPrefix: String, rangeText: String): FolderRule.Series =
        FolderRule.Series(
            order = order,
            label = label,
            rangeText = rangeText,
            prefix = seriesPrefix.uppercase()
        )

    // 以数字开头的边界值沿用起始值的字母前缀，例如 "3015" -> "T3015"
    private fun String.normalizeCode(base: String): String =
        trim().uppercase().let { code ->
            if (code.firstOrNull()?.isDigit() == true) {
                // If the base does not fit the code pattern, the prefix is empty and the digits
                // are kept unchanged.
                val prefix = base.parseCode()?.prefix.orEmpty()
                "$prefix$code"
            } else {
                code
            }
        }

    private fun compareCodes(left: String, right: String): Int {
        val leftCode = left.parseCode()
        val rightCode = right.parseCode()
        // A code outside the pattern, such as "3010" or "T3010A1", is compared as plain text.
        if (leftCode == null || rightCode == null) return left.compareTo(right)
        val prefixCompare = leftCode.prefix.compareTo(rightCode.prefix)
        if (prefixCompare != 0) return prefixCompare
        val leftNumber = leftCode.number
        val rightNumber = rightCode.number
        if (leftNumber != null && rightNumber != null) {
            val numberCompare = leftNumber.compareTo(rightNumber)
            if (numberCompare != 0) return numberCompare
        } else if (leftNumber != rightNumber) {
            return left.compareTo(right)
        }
        // Suffixes compare as strings, so an empty suffix sorts first: T3019 < T3019A < T3019B,
        // while T3020 > T3019A because the number is checked before the suffix.
        return leftCode.suffix.compareTo(rightCode.suffix)
    }

    private fun String.parseCode(): ParsedCode? =
        codeRegex.matchEntire(trim().uppercase())?.let { match ->
            ParsedCode(
                prefix = match.groupValues[1],
                number = match.groupValues[2].takeIf { it.isNotBlank() }?.toIntOrNull(),
                suffix = match.groupValues[3]
            )
        }

    /**
     * This regex must be declared before rules, because building the rules calls parseCode through
     * normalizeCode, and object properties initialize in declaration order.
     */
    private val codeRegex = Regex("""^([A-Z]+)(\d+)?([A-Z]*)$""")

    /**
     * The DT and TDT series share label "17" and order 18, so both resolve to key "folder:17"; the
     * RTA..RTG range works on prefixes alone, because "RTC" parses with prefix "RTC", which falls
     * between them.
     */
    private val rules: List<FolderRule> = listOf(
        rangeRule(1, "1", "T3006", "3015", "T3006-3015"),
        rangeRule(2, "2", "T3017", "T3018", "T3017-T3018"),
        seriesRule(3, "3", "T3019", "T3019系列"),
        rangeRule(4, "4", "T3019A", "T3020", "T3019A-T3020"),
        rangeRule(5, "5", "T3020A", "T3020C", "T3020A-T3020C"),
        seriesRule(6, "T3048C系列", "T3048C", "T3048C系列"),
        rangeRule(7, "6", "T3030", "T3032G", "T3030-T3032G"),
        rangeRule(8, "7", "T3034", "T3040", "T3034-T3040"),
        rangeRule(9, "8", "T3041", "3041C", "T3041-3041C"),
        rangeRule(10, "9", "T3043", "T3051A", "T3043-T3051A"),
        seriesRule(11, "10", "T3052", "T3052系列"),
        rangeRule(12, "11", "T3053", "T3064A", "T3053-T3064A"),
        rangeRule(13, "12", "T3068", "T3130A", "T3068-T3130A"),
        rangeRule(14, "13", "T3135", "T4010", "T3135-T4010"),
        rangeRule(15, "14", "T4031", "T4053", "T4031-T4053"),
        rangeRule(16, "15", "T4055", "T5401", "T4055-T5401"),
        rangeRule(17, "16", "F2003", "F2029", "F2003-F2029"),
        seriesRule(18, "17", "DT", "DT系列"),
        seriesRule(18, "17", "TDT", "DT系列"),
        rangeRule(19, "18", "RTA", "RTG", "RTA-RTG"),
        rangeRule(20, "22", "T3007", "T3041D", "T3007-T3041D"),
        rangeRule(21, "23", "T3060", "T3071C", "T3060-T3071C"),
        rangeRule(22, "24", "T3071D", "T3074", "T3071D-T3074"),
        rangeRule(23, "25", "T3091", "T3113", "T3091-T3113"),
        rangeRule(24, "26", "T3118", "T4043S", "T3118-T4043S"),
        rangeRule(25, "27", "T4047", "T5371", "T4047-T5371"),
        rangeRule(26, "28", "T5372", "T6009", "T5372-T6009"),
        seriesRule(27, "29", "RA", "RA系列")
    )

    private data class ParsedCode(
        val prefix: String,
        val number: Int?,
        val suffix: String
    )

    private sealed class FolderRule(
        val order: Int,
        val label: String,
        val rangeText: String
    ) {
        abstract fun matches(mainCode: String): Boolean

        class Range(
            order: Int,
            label: String,
            rangeText: String,
            private val start: String,
            private val end: String
        ) : FolderRule(order, label, rangeText) {
            override fun matches(mainCode: String): Boolean {
                val code = mainCode.parseCode()
                val startCode = start.parseCode()
                val endCode = end.parseCode()
                // Main codes outside the pattern never fall inside a range, so only series rules
                // can place them.
                if (code == null || startCode == null || endCode == null) return false
                return compareCodes(mainCode, start) >= 0 && compareCodes(mainCode, end) <= 0
            }
        }

        class Series(
            order: Int,
            label: String,
            rangeText: String,
            private val prefix: String
        ) : FolderRule(order, label, rangeText) {
            /**
             * A plain prefix test on the uppercased main code, so "DT" accepts any longer code
             * beginning with DT, with or without digits.
             */
            override fun matches(mainCode: String): Boolean = mainCode.startsWith(prefix)
        }
    }
}
