/*
 * Holds fixed values shared across the app.
 */
package com.syvorio.app.eyoubika.Lib.Helper;

import java.text.DecimalFormat;

public class Constants {
    public static final String SUFFIX = ".action";
    public static final String httpBaseAddress = "http://www.market.example/";
    public static final String httpDownloadBaseAddress = "http://www.market.example/android/apk/";
    public static final int refreshPeriod = 2000;
    /**
     * Always two decimals: 3.14159 formats as 3.14, and 5 as 5.00.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
}
