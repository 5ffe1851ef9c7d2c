package sdk.pay.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity which holds an {@link AppSettingsDialog} as it displays,
 * catches the result, and returns it to the calling activity.
 */
public class AppSettingsDialogHolderActivity extends Activity implements DialogInterface.OnClickListener {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra key must match the one the dialog was put under; a missing extra gives null
        // and the next line throws.
        AppSettingsDialog ad = getIntent().getParcelableExtra("extra_app_settings");
        ad.setContext(this);
        ad.setHost(this);
        // Any button on the dialog lands in onClick, which finishes this activity as cancelled.
        ad.setClickListener(this);    //点击对话框按钮时直接finish当前activity
        dialog = ad.showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the destroyed activity's window.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A button press reports cancel; only a result from the started settings screen is passed
        // on unchanged.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Pass the result back to the caller.
        setResult(resultCode, data);
        finish();
    }
}
