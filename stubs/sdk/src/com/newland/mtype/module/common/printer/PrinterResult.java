/*
 * Stand-in for the Newland SDK result type com.newland.mtype.module.common.printer.PrinterResult
 * (the app only shows its toString()).
 */
package com.newland.mtype.module.common.printer;

public enum PrinterResult {
    SUCCESS
}
