/*
 * Shows a confirm dialog built from fixed strings plus a description from CardHelper, and finishes
 * the activity from either button.
 */
package com.oplus.obteRo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import V2.CardHelper;

public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this, R.style.ThemeDialog);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setDescription(CardHelper.getDialogMessage(this));
        builder.setMessage(getString(R.string.dialog_message));

        // Confirm sends the user to the home screen. FLAG_ACTIVITY_NEW_TASK lets the launcher
        // start in its own task, and finishing keeps this activity from staying behind it.
        builder.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, false);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Outside taps cannot close the dialog, so the usual way out is one of the two buttons,
        // each of which finishes the activity.
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }
}
