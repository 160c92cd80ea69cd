/*
 * Checks that StringLookup returns text from its pools interned, so repeated lookups give the same
 * String instance as the pool's value after intern().
 */
package com.galvivo.core

import app.lookup.StringLookup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreStringLookupTest {

    @Test
    fun lookupTextReturnsTheInternedResultOfItsPoolCall() {
        val fresh = textpool.Page.text(-1466439776)
        // The pool builds a new String on every call, so any shared identity below can only come
        // from interning.
        assertNotSame(fresh, textpool.Page.text(-1466439776))

        val text = StringLookup.lookupText1()
        assertEquals(fresh, text)
        assertSame(fresh.intern(), text)
        assertSame(text, StringLookup.lookupText1())
        // A second lookup, backed by another pool, follows the same rule.
        assertSame(textstore.Leaf.text(876871580).intern(), StringLookup.lookupText64())
    }
}
