/*
 * Checks how a material number maps to a folder: title, order, section key and matching prefix.
 * Numbers are trimmed and matched without regard to case. Ranges include both of their ends, and
 * the first rule that matches wins. Numbers that match no rule sort last. It also checks the
 * comparison used to sort numbers.
 */
package com.factory.sopmanager.ui.sop

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SopMaterialFolderResolverTest {
    private fun title(materialNo: String) = SopMaterialFolderResolver.resolve(materialNo).title

    @Test
    fun rangesTakeTheStartPrefixAndIncludeBothEnds() {
        // Spaces are trimmed and lower case is matched, giving folder 1 with its prefix T3006.
        assertEquals(SopMaterialFolder("folder:1", "文件夹 1 · T3006-3015", 1, "T3006"), SopMaterialFolderResolver.resolve(" t3006-01 "))
        // T3015, the top of the range, is still in folder 1.
        assertEquals("文件夹 1 · T3006-3015", title("T3015-7"))
        // T3016 is above 3015, so it falls to a later folder's range.
        assertEquals("文件夹 22 · T3007-T3041D", title("T3016"))
        assertEquals("文件夹 5 · T3020A-T3020C", title("T3020C-1"))
    }

    @Test
    fun firstMatchingRuleWins() {
        // T3019A-2 takes folder 3, the first rule that matches it.
        assertEquals("文件夹 3 · T3019系列", title("T3019A-2"))
        // This folder's title has no "文件夹 n ·" part.
        assertEquals("T3048C系列", title("T3048C-05"))
        // DT100 and TDT7 resolve to the same section.
        assertEquals(SopMaterialFolderResolver.resolve("DT100").sectionKey, SopMaterialFolderResolver.resolve("TDT7").sectionKey)
    }

    @Test
    fun unmatchedNumbersSortAfterEveryFolder() {
        val folder = SopMaterialFolderResolver.resolve("X-1")
        assertEquals("未匹配", folder.title)
        // The largest Int as order puts this group after every numbered folder.
        assertEquals(Int.MAX_VALUE, folder.order)
    }

    @Test
    fun materialNumbersCompareByPrefixNumberThenSuffix() {
        val sorted = listOf("T3020C", "T10", "T3006-2", "T9", "T3020A", "T3006-10")
            .sortedWith(SopMaterialFolderResolver::compareMaterialNos)
        // Numbers compare by value, so T9 comes before T10, while suffixes compare as text, so
        // "-10" comes before "-2".
        assertEquals(listOf("T9", "T10", "T3006-10", "T3006-2", "T3020A", "T3020C"), sorted)
        // The letter prefix is compared first, so DT5 sorts before T1.
        assertTrue(SopMaterialFolderResolver.compareMaterialNos("DT5", "T1") < 0)
    }
}
