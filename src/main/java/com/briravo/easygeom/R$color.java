/*
 * Empty holder for color resource ids; this class declares no members.
 */
package com.briravo.easygeom;

public final class R$color {
}
