/*
 * Holds one public string constant, "TAB", shared by other code.
 */
package com.rensara.ftpserver;

public abstract class GlobalConsts
{
    public static final String INTENT_EXTRA_TAB = "TAB";

}
