/*
 * Robolectric tests of PayWebViewActivity and the easypermissions helpers. They drive the page's
 * WebViewClient and its click and invoke entry points with app-scheme links, payment links,
 * encrypted share payloads and storage-permission results. They then check which intents start,
 * which dialogs or toasts appear and whether the page finishes. The last tests run
 * AppSettingsDialog through its holder activity and check how permission results are routed to
 * callbacks and to PermissionGrantedHandler methods.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.pay.easypermissions.AppSettingsDialog;
import sdk.pay.easypermissions.AppSettingsDialogHolderActivity;
import sdk.pay.easypermissions.EasyPermissions;
import sdk.pay.easypermissions.PermissionGrantedHandler;
import sdk.pay.utils.AesUtil;
import sdk.pay.utils.PayFlow;

@RunWith(RobolectricTestRunner.class)
public class PayWebViewActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Takes the page through setup with the "url" extra, the same extra PayUtilTest finds on the
     * intents PayUtil starts.
     */
    private PayWebViewActivity startPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    }

    /**
     * Consumes the next recorded start, so repeated calls walk through the starts in order and
     * return null once none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean overrideUrl(PayWebViewActivity page, String url) {
        // Takes the WebView to be the first child of the content view. The shadow returns the
        // WebViewClient the activity installed.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void pageLinksGoToTheirApps() {
        PayWebViewActivity page = startPage("https://pay.test/page");
        assertTrue(overrideUrl(page, "weixin://wap/pay?prepayid=42"));
        assertEquals("weixin://wap/pay?prepayid=42", nextStarted().getDataString());
        assertTrue(page.isFinishing());

        page = startPage("https://pay.test/page");
        // A tenpay link goes to the package asserted below as plain text, URL-decoded first, so
        // %20 arrives as a space.
        assertTrue(overrideUrl(page, "https://myun.tenpay.com/pay?u=a%20b"));
        Intent qq = nextStarted();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals("https://myun.tenpay.com/pay?u=a b", qq.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes starts of unresolvable activities fail. The tenpay link then
        // ends in the "can't be found" toast, while a weixin link is still claimed and still
        // finishes the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page = startPage("https://pay.test/page");
        overrideUrl(page, "https://myun.tenpay.com/pay");
        assertEquals("QQ can't be found!", ShadowToast.getTextOfLatestToast());
        page = startPage("https://pay.test/page");
        assertTrue(overrideUrl(page, "weixin://wap/pay?prepayid=43"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageClickHandsTheUrlToPayWebView() throws Exception {
        PayWebViewActivity page = startPage("https://pay.test/page");
        page.click("alipays://platformapi/startapp?order=C1");
        // The idle runs whatever the click queued on the main looper before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alipays://platformapi/startapp?order=C1", nextStarted().getDataString());

        // a page of another origin gets no bridge
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Reporting a page start on another host is enough to shut off both click and invoke, so
        // neither call below starts anything.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.test/page", null);
        page.click("alipays://platformapi/startapp?order=C2");
        page.invoke(payload("1", "https://other.test/x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        // With unresolvable starts failing, a click on an app URL that no app handles must leave
        // the page open instead of finishing it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page = startPage("https://pay.test/page");
        page.click("alipays://platformapi/startapp?order=C3");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void backKeyStopsTheCountdown() throws Exception {
        PayWebViewActivity page = startPage("https://pay.test/page");
        // payFlow is private, so reflection shortens its countdown to 1 so that a timeout falls
        // due within the wait below.
        Field field = PayWebViewActivity.class.getDeclaredField("payFlow");
        field.setAccessible(true);
        ((PayFlow) field.get(page)).setTimeLeft(1);
        // The back key must cancel the countdown: over about three seconds of idling no "pay time
        // out" toast may appear.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("error: pay time out", ShadowToast.getTextOfLatestToast());
    }

    private static String payload(String type, String url) throws Exception {
        // paramList is a JSON string nested inside an outer JSON object, not a nested object,
        // before the outer text is encrypted with AesUtil.
        String paramList = new JSONObject().put("url", url).put("type", type).toString();
        byte[] data = AesUtil.encrypt(new JSONObject().put("paramList", paramList).toString(), "", "");
        // Base64 without line wraps, then made URL-safe by mapping + to -, / to _ and = to ~, so
        // "ab+/=" becomes "ab-_~".
        return Base64.encodeToString(data, Base64.NO_WRAP).replace("+", "-").replace("/", "_").replace("=", "~");
    }

    private static void assertStorageRequested(PayWebViewActivity page) {
        // Under Robolectric the permission request shows up as a start-for-result carrying the
        // request code and the requested permission names.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // 1 is FileUtil.REQUEST_STORAGE.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // The same start is also recorded on the application, so it is consumed here to keep
        // nextStarted from returning it later.
        nextStarted();
    }

    /** invoke(payload) asks for storage (code 1); the grant lets the share go on. */
    private Intent share(String type, String url) throws Exception {
        // Storage is denied first so that invoke must ask for it. The grant then arrives through
        // onRequestPermissionsResult with code 1, which lets the share go on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        PayWebViewActivity page = startPage("https://pay.test/page");
        page.invoke(payload(type, url));
        assertStorageRequested(page);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        page.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return nextStarted();
    }

    @Test
    public void shareByPayloadType() throws Exception {
        // Type 3 saves the QR image into the external qrcode folder under a _scan.jpg name and
        // starts the scanner activity with the shortcut extra.
        Intent scanner = share("3", "https://pay.test/qr/S1");
        assertEquals("com.tencent.mm.ui.LauncherUI", scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        // Exactly one saved file is expected, since this is the first share in the test.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "qrcode").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].endsWith("_scan.jpg"));

        Intent image = share("4", "https://pay.test/qr/S2");
        assertEquals("image/*", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sdk.pay.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("_share.jpg"));

        // Type 1 shares the URL as text after URL-decoding it, so %3A%2F%2F becomes ://.
        Intent text = share("1", "https%3A%2F%2Fpay.test%2Fpage%3Fo%3DS3");
        assertEquals("https://pay.test/page?o=S3", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permanentlyDeniedStorageShowsTheSettingsDialog() throws Exception {
        // Storage is not granted at start. The test treats this denial as permanent: the storage
        // settings dialog appears and nothing is shared.
        PayWebViewActivity page = startPage("https://pay.test/page");
        page.invoke(payload("3", "https://pay.test/qr/D1"));
        assertStorageRequested(page);
        page.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请设置存储权限", shadowOf(dialog).getTitle().toString());
        assertNull(nextStarted());
    }

    @Test
    public void appSettingsDialogThroughItsHolder() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // show starts the holder activity for a result with the given code 7, so the answer
        // returns to the caller under that code.
        new AppSettingsDialog("存储权限", "请打开存储权限", 7).show(caller);
        ShadowActivity.IntentForResult holderIntent = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, holderIntent.requestCode);

        // The holder, built from that same intent, shows the dialog itself.
        ActivityController<AppSettingsDialogHolderActivity> holder =
                Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, holderIntent.intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in settings. When that returns, the
        // holder passes RESULT_OK back and finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(holder.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + caller.getPackageName(), settings.intent.getDataString());
        shadowOf(holder.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(holder.get()).getResultCode());
        assertTrue(holder.get().isFinishing());

        // A second holder checks that the negative button sets RESULT_CANCELED and finishes.
        holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, holderIntent.intent).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(holder.get()).getResultCode());
        assertTrue(holder.get().isFinishing());
    }

    /**
     * Records every callback in order, so the test can check both what EasyPermissions routed and
     * in which sequence.
     */
    static class Receiver implements EasyPermissions.PermissionCallbacks {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            calls.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            calls.add("denied " + requestCode + " " + perms);
        }

        /**
         * Handlers are matched by request code. Code 5 is expected to run only when every
         * requested permission is granted, and code 6 must never run for a code-5 result.
         */
        @PermissionGrantedHandler(requestCode = 5)
        void allGranted() {
            calls.add("handler 5");
        }

        @PermissionGrantedHandler(requestCode = 6)
        void otherCode() {
            calls.add("handler 6");
        }
    }

    @Test
    public void permissionResultsReachTheReceivers() {
        Receiver receiver = new Receiver();
        // Mixed result: granted and denied permissions are each reported in their own list, and
        // the handler does not run.
        EasyPermissions.onRequestPermissionsResult(5, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, receiver);
        assertEquals(Arrays.asList("granted 5 [a]", "denied 5 [b]"), receiver.calls);

        receiver.calls.clear();
        // All granted: onPermissionsGranted gets both names, and then the code-5 handler runs.
        EasyPermissions.onRequestPermissionsResult(5, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, receiver);
        assertEquals(Arrays.asList("granted 5 [a, b]", "handler 5"), receiver.calls);
        assertFalse(receiver.calls.contains("handler 6"));
    }
}
