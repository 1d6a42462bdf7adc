/*
 * Stand-in for the Newland SDK enum com.newland.mtype.module.common.printer.PrinterStatus.
 */
package com.newland.mtype.module.common.printer;

public enum PrinterStatus {
    NORMAL
}
