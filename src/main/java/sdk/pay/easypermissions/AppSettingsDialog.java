/*
 * A settings prompt that travels as a Parcelable. show starts AppSettingsDialogHolderActivity with
 * this object as an extra; showDialog builds the alert, and onClick opens the app details screen.
 * Only title, rationale and requestCode are parcelled. Context, host and click listener therefore
 * have to be set on the received copy before showDialog or onClick use them.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

/**
 * 引导用户去应用详情页打开权限的对话框，由 AppSettingsDialogHolderActivity 显示并把结果交回调用方
 */
public class AppSettingsDialog implements Parcelable, DialogInterface.OnClickListener {

    private final String title;
    private final String rationale;
    private final int requestCode;

    private Context context;
    private Object host;
    private DialogInterface.OnClickListener clickListener;

    public AppSettingsDialog(String title, String rationale, int requestCode) {
        this.title = title;
        this.rationale = rationale;
        this.requestCode = requestCode;
    }

    private AppSettingsDialog(Parcel in) {
        // Reads in the order writeToParcel writes: two strings, then the int.
        this(in.readString(), in.readString(), in.readInt());
    }

    /**
     * 启动 AppSettingsDialogHolderActivity 显示本对话框，结果以 requestCode 交回 activity
     */
    public void show(Activity activity) {
        Intent intent = new Intent(activity, AppSettingsDialogHolderActivity.class);
        intent.putExtra("extra_app_settings", this);
        // The same requestCode is used again for the settings screen, so the caller sees one code
        // for both.
        activity.startActivityForResult(intent, requestCode);
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setHost(Object host) {
        this.host = host;
    }

    void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    AlertDialog showDialog() {
        // Not cancelable, so it closes only through a button. The positive button calls onClick
        // below; the negative one calls the supplied listener.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton("去设置", this)
                .setNegativeButton("取消", clickListener)
                .show();
    }

    /**
     * 确定按钮：通过 host 打开应用详情设置页并等待结果
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // host is cast to Activity, so it has to be one. The settings result comes back to it
        // under requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        ((Activity) host).startActivityForResult(intent, requestCode);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(rationale);
        dest.writeInt(requestCode);
    }

    /**
     * Android uses this to rebuild the object from the intent extra.
     */
    public static final Creator<AppSettingsDialog> CREATOR = new Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel in) {
            return new AppSettingsDialog(in);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };
}
