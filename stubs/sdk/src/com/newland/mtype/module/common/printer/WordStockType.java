/*
 * Stand-in for the Newland SDK enum com.newland.mtype.module.common.printer.WordStockType.
 */
package com.newland.mtype.module.common.printer;

public enum WordStockType {
    PIX_24
}
