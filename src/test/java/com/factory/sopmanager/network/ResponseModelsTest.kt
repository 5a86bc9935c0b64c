/*
 * Parses JSON bodies that leave out some keys with a plain Gson, and expects the missing fields to
 * hold the model's declared defaults rather than null.
 */
package com.factory.sopmanager.network

import com.factory.sopmanager.network.model.SopCheckoutResult
import com.factory.sopmanager.network.model.SopQueryMaterial
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** Answers parsed with the plain Gson that the app's converter uses. */
class ResponseModelsTest {
    @Test
    fun keysThatTheServerLeavesOutTakeTheDeclaredDefaults() {
        // The body has no key for the already-checked-out list, so that field must come back as an
        // empty list.
        val checkout = Gson().fromJson("""{"recorded":1,"checked_out_materials":["A1"]}""", SopCheckoutResult::class.java)
        assertEquals(emptyList<String>(), checkout.alreadyCheckedOut)

        val material = Gson().fromJson("""{"material_no":"A1","outstanding_count":0}""", SopQueryMaterial::class.java)
        // Only the number and count are given, so the status and records must fall back to their
        // defaults.
        assertEquals("returned" to emptyList<Any>(), material.currentStatus to material.records)
    }
}
