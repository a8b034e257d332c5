/*
 * Launcher entry point that hands off to the host app's main activity when it is installed,
 * passing this plugin's package name under "enable_plugin". Otherwise it shows a dialog offering a
 * download link. It finishes once it has handed off or once the dialog is dismissed.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.plugin.lib.R;

public class MainActivity extends Activity {

    private static final String MAIN_PACKAGE = "com.daldato.dxbb";
    private static final String MAIN_ACTIVITY = "com.daldato.dxbb.DXbbActivity";
    private static final String EXTRA_ENABLE_PLUGIN = "enable_plugin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = new Intent();
        intent.setClassName(MAIN_PACKAGE, MAIN_ACTIVITY);
        // With an explicit component, a null result means no installed activity matches, that is,
        // the host app is absent.
        if (getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) == null) {
            showDownloadDialog();
        } else {
            intent.putExtra(EXTRA_ENABLE_PLUGIN, getPackageName());
            startActivity(intent);
            finish();
        }
    }

    private void showDownloadDialog() {
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(this);
        builder.setTitle(com.daldato.dxbb.plugin.dualsim.huawei.R.string.download_title);
        builder.setMessage(R.string.download_main_app);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(
                                com.daldato.dxbb.plugin.dualsim.huawei.R.string.download_link)));
                // The activity is started from a listener, and NEW_TASK opens the link in its own
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        // Any dismissal, including the one after OK, finishes this activity so no empty screen is
        // left behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });
        dialog.show();
    }
}
