/*
 * Empty holder for navigation resource ids; this class declares no members.
 */
package com.briravo.eflib;

public final class R$navigation {
}
