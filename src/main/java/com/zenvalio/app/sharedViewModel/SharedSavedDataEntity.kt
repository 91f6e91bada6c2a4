/*
 * Holds a keyed data string whose savedDate is computed when omitted.
 */
package com.zenvalio.app.sharedViewModel

import cd.a_2
import cd.b_2
import cd.o_2
import cd.w_2

data class SharedSavedDataEntity (
    val key: String,
    val savedDate: o_2 = b_2.a(a_2.a_3.a, w_2.Companion.a()),
    val data: String
)
