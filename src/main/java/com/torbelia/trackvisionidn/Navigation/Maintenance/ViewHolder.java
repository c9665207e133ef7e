/*
 * Holds two text views, date and dateType, and has no methods.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.widget.TextView;

class ViewHolder {
    TextView date;
    TextView dateType;
}
