// Stand-in for the DXbb plug-in library's dialog, which can't be had: its Builder
// builds a plain AlertDialog.
package com.daldato.dxbb.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialerAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
