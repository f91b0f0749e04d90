/*
 * A FlagSet that adds no flag constants or properties of its own.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.common.FlagSet

@Keep
class PersonalFlags(supplier: () -> Int, consumer: (Int) -> Unit) : FlagSet(supplier, consumer)
