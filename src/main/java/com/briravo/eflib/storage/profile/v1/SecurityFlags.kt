/*
 * Flag set over an Int reached through the given getter and setter lambdas.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.common.FlagSet

@Keep
class SecurityFlags(
    supplier: () -> Int,
    consumer: (Int) -> Unit
) : FlagSet(supplier, consumer) {
}
