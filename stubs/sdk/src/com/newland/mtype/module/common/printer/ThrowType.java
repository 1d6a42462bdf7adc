/*
 * Stand-in for the Newland SDK enum com.newland.mtype.module.common.printer.ThrowType.
 */
package com.newland.mtype.module.common.printer;

public enum ThrowType {
    BY_LINE
}
