/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIColor, the old capitalised
 * package names the app imports). The library is not served by any registry here, and it is a
 * renderer, so this version keeps nothing.
 */
package com.highsoft.highcharts.Common;

/**
 * A colour given as a hex string without the leading '#', for example "ffcc00".
 */
public class HIColor {

    private HIColor() {
    }

    public static HIColor initWithHexValue(String hex) {
        return new HIColor();
    }
}
