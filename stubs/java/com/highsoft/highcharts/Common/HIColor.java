/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIColor, the old capitalised
 * package names the app imports). The library is not served by any registry here, and it is a
 * renderer, so this version only keeps the colour it is given.
 */
package com.highsoft.highcharts.Common;

/**
 * A colour given as a hex string without the leading '#', for example "ffcc00".
 */
public class HIColor {

    private final String hexValue;

    private HIColor(String hexValue) {
        this.hexValue = hexValue;
    }

    public static HIColor initWithHexValue(String hex) {
        return new HIColor(hex);
    }
}
