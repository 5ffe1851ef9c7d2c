/*
 * Starts a GatewayStub keyed with ExampleActivity's constants and points every server URL at it.
 * It then runs the activity and polls until the activity reports done and has started another
 * activity, or until ten seconds pass.
 */
package sdk.pay.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gateway.GatewayStub;
import sdk.pay.constant.ServerUrls;

/**
 * Runs ExampleActivity under Robolectric against the gateway stand-in on 127.0.0.1 and prints
 * what came back: mvn -B test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        GatewayStub stub = new GatewayStub(0, ExampleActivity.APP_ID, ExampleActivity.KEY, ExampleActivity.VECTOR);
        // All four entries point at the stub, so the server-list load reaches it whichever URL it
        // tries.
        ServerUrls.firstServerUrl = ServerUrls.secondServerUrl = stub.baseUrl();
        ServerUrls.thirdServerUrl = ServerUrls.fourthServerUrl = stub.baseUrl();
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        Intent opened = null;
        long end = System.currentTimeMillis() + 10000;
        while ((!controller.get().done || null == opened) && System.currentTimeMillis() < end) {
            // Drains tasks queued on the main looper, such as runOnUiThread work, which the test
            // thread has to run itself.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first started activity is kept. If none starts, the loop runs until the
            // ten-second limit.
            if (null == opened) opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("pay opened: " + (null == opened ? null : opened.getDataString()));
        // The activity is destroyed first, so payUtil is released before the stub stops.
        controller.destroy();
        stub.stop();
    }
}
