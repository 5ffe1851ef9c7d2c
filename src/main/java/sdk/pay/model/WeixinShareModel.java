/*
 * Decodes an encrypted payload carried in the request URL and hands the result to WeChat in one of
 * three ways. setLeaveCallback drives the whole flow. decodePayData turns the URL-safe Base64 text
 * into bytes and decrypts them with AesUtil, which yields JSON whose paramList string holds a
 * second JSON object with url and type. Type "3" draws a QR code, saves it to the qrcode folder on
 * external storage and opens WeChat's launcher with a scan extra. Type "4" shares the QR code as
 * an image, and any other type shares the URL-decoded text. Each path that reaches startWeixin
 * ends with notifyLeave, while earlier failures are only logged.
 */
package sdk.pay.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.request.AbstractPayRequest;
import sdk.pay.utils.AesUtil;
import sdk.pay.utils.CloseUtil;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.DateFormatUtil;
import sdk.pay.utils.FileUtil;
import sdk.pay.utils.Logger;
import sdk.pay.utils.QrCodeUtil;
import sdk.pay.utils.ToastUtil;

public class WeixinShareModel extends AbstractPayRequest {

    /**
     * Logged and written through CrashHandler when the scan QR bitmap cannot be created.
     */
    private final String qrCodeErrorMessage = "create qrcode failed!";

    /**
     * Suffixes are appended to DateFormatUtil.today() so share and scan images get different names
     * in the same qrcode folder.
     */
    private final String shareImageSuffix = "_share.jpg";

    private final String scanImageSuffix = "_scan.jpg";

    public WeixinShareModel(String url, Activity rootActivity) {
        super(url, rootActivity);
    }

    /**
     * Decoding and dispatch happen here, not in the constructor, so leaveCallback is already in
     * place when startWeixin calls notifyLeave.
     */
    @Override
    public void setLeaveCallback(LeaveCallback leaveCallback) {
        this.leaveCallback = leaveCallback;
        String deCodeStr = decodePayData(getUrl());
        // decodePayData returns null only for an empty or null URL. A failed decryption yields an
        // empty string instead, which new JSONObject rejects with a JSONException that is caught
        // below.
        if (null != deCodeStr) {
            try {
                JSONObject json = new JSONObject(deCodeStr);

                // paramList is itself a JSON string, so it is parsed a second time; getString
                // throws JSONException when a key is missing.
                String paramList = json.getString("paramList");
                JSONObject jsonObject = new JSONObject(paramList);
                String pathUrl = jsonObject.getString("url");
                String payType = jsonObject.getString("type");
                Logger.logDebug("type = " + payType + " url = " + pathUrl);
                // Any type other than "3" or "4" falls through to the URL share. When type or url
                // is empty, nothing is opened and notifyLeave is not called.
                if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(pathUrl)) {
                    if ("3".equals(payType)) {//扫一扫分享
                        showQrCode(pathUrl);
                    } else if ("4".equals(payType)) {//微信好友
                        shareBitmapToWeixin(pathUrl);
                    } else {//url
                        shareUrlToWeixin(pathUrl);
                    }
                } else {
                    Logger.logVerbose("pay type or url is null");
                }
            } catch (JSONException e) {
                Logger.logError("pay json exception reason " + e.getMessage());
                e.printStackTrace();
                CrashHandler.getInstance().log("pay json exception reason " + e.getMessage());
            }

        } else {
            // Reached only when the request URL is empty or null.
            Logger.logVerbose("pay result is null");
        }
    }

    /**
     * 解码字符串
     */
    private String decodePayData(String str) {
        String tmpResult = null;
        if (!TextUtils.isEmpty(str)) {
            //解码
            str = str.replace("-", "+");
            str = str.replace("_", "/");
            str = str.replace("~", "=");
            // A malformed Base64 string makes Base64.decode throw IllegalArgumentException, which
            // is not caught in this class.
            byte[] base64de = Base64.decode(str, Base64.DEFAULT);
            byte[] decryptResult = AesUtil.decrypt(base64de, "", "");
            if (null == decryptResult) {
                Logger.logVerbose("getPayTypes decryptResult exception");
            }
            // A null decryption result becomes an empty string, so the method returns null only
            // when the input was empty.
            tmpResult = new String(decryptResult != null ? decryptResult : new byte[0]);
        }
        Logger.logVerbose(tmpResult);
        return tmpResult;
    }

    private void shareUrlToWeixin(String url) {
        Logger.logVerbose("sendUrlToFriend url = " + url);
        // Percent escapes are decoded, and a '+' in the URL becomes a space.
        String result = URLDecoder.decode(url);
        Intent intent = new Intent();
        // Targets WeChat's share activity directly by component, so no chooser is shown. If WeChat
        // is missing, startActivity throws and startWeixin shows a toast.
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*"); // 纯文本
        intent.putExtra(Intent.EXTRA_TEXT, result);
        startWeixin(intent);
        Logger.logDebug("sendUrlToFriend end");
    }

    private void shareBitmapToWeixin(String url) {
        Logger.logVerbose("sendBitmapToFriend url = " + url);
        // Encodes the URL as a 200x200 QR bitmap and shares that image rather than the link text.
        Bitmap shareBitmap = QrCodeUtil.createQrCode(url, 200, 200);
        if (null != shareBitmap) {
            File shareFile = saveShareImage(shareBitmap);
            if (null != shareFile) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(componentName);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(context, getFileProviderAuthority(), shareFile);
                } else {
                    imageUri = Uri.fromFile(shareFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startWeixin(intent);
            } else {
                Logger.logVerbose("sendBitmapToFriend file not exsit");
            }
        } else {
            Logger.logVerbose("sendBitmapToFriend bitmap not exsit");
        }
    }

    /**
     * Scans the host app's declared providers and returns the authority of the last one whose
     * class is android.support.v4.content.FileProvider. It returns null if none matches or the
     * package lookup fails.
     */
    private String getFileProviderAuthority() {
        String authority = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfos = packageInfo.providers;
            for (ProviderInfo item : providerInfos) {
                String name = item.name;
                if (name.equals("android.support.v4.content.FileProvider")) {
                    authority = item.authority;
                    Logger.logVerbose("getFileProvider auth = " + authority);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logError("getPayTypes onResponse PackageManager.NameNotFoundException = " + e.getMessage());
            CrashHandler.getInstance().log("getPayTypes onResponse PackageManager.NameNotFoundException = " + e.getMessage());
        }
        return authority;
    }

    /**
     * Catches any launch failure, such as ActivityNotFoundException, and shows a toast; the
     * finally block fires notifyLeave whether or not WeChat opened.
     */
    private void startWeixin(Intent shareIntent) {
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Logger.logError("startWeixin reason = " + e.getMessage());
            e.printStackTrace();
            ToastUtil.showToast(context, "WeiXin can't be found!");
            CrashHandler.getInstance().log("startWeixin Exception e = " + e.getMessage());
        } finally {
            notifyLeave();
        }
    }

    /**
     * The scanner is opened even if saving fails, because saveScanImage only logs its errors. A
     * null bitmap skips both steps, and notifyLeave is not called.
     */
    private void showQrCode(String url) {
        Bitmap scanBitmap = QrCodeUtil.createQrCode(url, 200, 200);
        if (null != scanBitmap) {
            saveScanImage(scanBitmap);
            openWeixinScanner();
        } else {
            Logger.logVerbose(qrCodeErrorMessage);
            CrashHandler.getInstance().writeLog(qrCodeErrorMessage);
        }
    }

    /**
     * Starts WeChat's launcher activity in a new task with a boolean extra set. Like the share
     * paths, it goes through startWeixin, so notifyLeave still runs.
     */
    public void openWeixinScanner() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startWeixin(intent);
    }

    private File saveShareImage(Bitmap shareBitmap) {
        // Uses a fixed qrcode folder at the root of external storage, shared with saveScanImage;
        // FileUtil.deleteFiles and ensureDir are applied to it before the image is written.
        File rootFile = new File(Environment.getExternalStorageDirectory(), "qrcode");
        FileUtil.deleteFiles(context, rootFile);
        FileUtil.ensureDir(rootFile);
        String time = DateFormatUtil.today();
        String imageName = time + shareImageSuffix;
        File file = new File(rootFile, imageName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // The share image is written at JPEG quality 100, against 90 for the scan image, and
            // is flushed before the stream is closed in finally.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logError("saveAndGetFile FileNotFoundException = " + e.getMessage());
            CrashHandler.getInstance().log("saveAndGetFile FileNotFoundException = " + e.getMessage());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("saveAndGetFile IOException = " + e.getMessage());
            CrashHandler.getInstance().log("saveAndGetFile IOException = " + e.getMessage());
            return null;
        } finally {
            CloseUtil.closeQuietly(os);
        }
        // Returns null when writing failed, so no missing or partial image is shared.
        return file;
    }

    public void saveScanImage(Bitmap scanBitmap) {
        File rootFile = new File(Environment.getExternalStorageDirectory(), "qrcode");
        FileUtil.deleteFiles(context, rootFile);
        FileUtil.ensureDir(rootFile);
        String time = DateFormatUtil.today();
        Logger.logVerbose("date = " + time);
        String imageName = time + scanImageSuffix;
        File file = new File(rootFile, imageName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            scanBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            // Rebuilds the same path as file so that MediaScannerConnection indexes the new JPEG
            // in the media store, where gallery apps can see it.
            String imageUrl = Environment.getExternalStorageDirectory() + File.separator + "qrcode" +
                    File.separator + imageName;
            MediaScannerConnection.scanFile(context, new String[]{imageUrl}, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logError("saveImageToGallery FileNotFoundException = " + e.getMessage());
            CrashHandler.getInstance().log("saveImageToGallery FileNotFoundException = " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("saveImageToGallery IOException = " + e.getMessage());
            CrashHandler.getInstance().log("saveImageToGallery IOException = " + e.getMessage());
        } finally {
            CloseUtil.closeQuietly(os);
        }
    }
}
