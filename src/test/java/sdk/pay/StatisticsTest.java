/*
 * Tests StatisticsUtil and PayFlow timing against the gateway stub. A pay that never opens is
 * reported and uploaded at once, and the pay time covers the stages timed within it. A finished H5
 * pay is saved with device, area and stage times. The saved row is kept while the gateway cannot
 * be reached, then sent and cleared once it answers.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import sdk.pay.constant.ServerUrls;
import sdk.pay.db.PayDbHelper;
import sdk.pay.db.TimeStatisticsDao;
import sdk.pay.model.TimeStatisticsModel;
import sdk.pay.utils.PayFlow;
import sdk.pay.utils.StatisticsUtil;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends GatewayTestBase {

    @Test
    public void payNotOpenedInTimeIsReportedAndSentAtOnce() throws Exception {
        // With the callback given, the timeout reaches onPayException. onPayResult(null) starts
        // the pay without a result, and setTimeLeft(1) makes the timeout due soon.
        PayFlow flow = new PayFlow(activity, callBack);
        flow.onPayResult(null);
        flow.setTimeLeft(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !exceptions.isEmpty() && !stub.statistics.isEmpty();
            }
        });
        assertEquals("error: pay time out", exceptions.get(0));
        // The error record is uploaded directly, so the stub's statistics already hold it without
        // any restart.
        assertTrue(stub.statistics.get(0), stub.statistics.get(0).contains("payInfo='error: pay time out'"));
    }

    @Test
    public void payTimeCoversTheStagesTimedWithinIt() throws Exception {
        PayFlow flow = new PayFlow(activity);
        flow.onPayResult(null);
        Thread.sleep(300);
        // Neither stage update ends the pay timing, so the later onPayResult measures the whole
        // 300 ms sleep, which reads as at least 0.3 in seconds.
        flow.updateStage(null, "CallBack");
        flow.updateStage("{}", "CallBack");
        flow.onPayResult("alipay");
        // The no-arg StatisticsUtil reads the same static record the flow wrote.
        assertTrue(Double.parseDouble(new StatisticsUtil().getRecord().getPayTime()) >= 0.3);
    }

    private List<TimeStatisticsModel> storedRows() {
        // Opens a separate connection to the "paySdk" database, so rows can be read whether or not
        // StatisticsUtil's shared one is open.
        SQLiteDatabase db = new PayDbHelper(activity, "paySdk", null).getReadableDatabase();
        try {
            return TimeStatisticsDao.queryAll(db);
        } finally {
            db.close();
        }
    }

    @Test
    public void openedPayIsSavedWithDeviceAndStageTimesThenSentAndClearedAtTheNextStart() throws Exception {
        // A full H5 pay: token, types, index 1 opened, then a status poll that sets callbackTime.
        newPayUtil(false);
        loadPayTypes("S1");
        payUtil.getPayParam(1);
        waitForStartedActivity();
        payStatus();
        assertTrue(Double.parseDouble(new StatisticsUtil().getRecord().getCallbackTime()) >= 0);
        // After destroy exactly one row is stored. payUtil is nulled so the fixture does not
        // destroy it a second time.
        payUtil.destroy();
        payUtil = null;

        List<TimeStatisticsModel> rows = storedRows();
        assertEquals(1, rows.size());
        TimeStatisticsModel row = rows.get(0);
        assertEquals("wechat-h5", row.getPayInfo());
        assertEquals("Android", row.getPlatform());
        assertEquals("Shenzhen", row.getArea());
        for (String time : Arrays.asList(row.getServiceTime(), row.getTokenTime(), row.getPaylistTime(),
                row.getPayUrlTime(), row.getPayTime())) {
            assertTrue(row.toString(), Double.parseDouble(time) >= 0);
        }
        assertFalse(row.getSystemTime().isEmpty());

        // With the start URL failing, the start-up upload gets no answer and the row stays. close
        // drops the shared database so the next constructor reopens it.
        ServerUrls.firstServerUrl = DEAD;
        StatisticsUtil unanswered = new StatisticsUtil(activity);
        Thread.sleep(500);
        unanswered.close();
        assertEquals(1, storedRows().size());

        ServerUrls.firstServerUrl = stub.baseUrl();
        // Once the gateway answers 200 the callback deletes the rows, and waitFor polls the table
        // until it is empty.
        StatisticsUtil nextStart = new StatisticsUtil(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedRows().isEmpty();
            }
        });
        nextStart.close();
        // Exactly one upload arrived, and it carries the saved row's fields in the model's
        // toString form.
        assertEquals(1, stub.statistics.size());
        assertTrue(stub.statistics.get(0), stub.statistics.get(0).contains("platform='Android', area='Shenzhen'")
                && stub.statistics.get(0).contains("serviceTime='" + row.getServiceTime() + "'")
                && stub.statistics.get(0).contains("payUrlTime='" + row.getPayUrlTime() + "'")
                && stub.statistics.get(0).contains("payInfo='wechat-h5'"));
    }
}
