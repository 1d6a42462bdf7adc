/*
 * Stand-in for the Newland SDK class com.newland.mtype.module.common.printer.PrintContext.
 */
package com.newland.mtype.module.common.printer;

public class PrintContext {

    private static final PrintContext DEFAULT = new PrintContext();

    private PrintContext() {
    }

    public static PrintContext defaultContext() {
        return DEFAULT;
    }
}
