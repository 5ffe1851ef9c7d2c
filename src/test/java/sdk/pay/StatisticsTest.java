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
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.pay.constant.ServerUrls;
import sdk.pay.db.PayDbHelper;
import sdk.pay.db.TimeStatisticsDao;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.model.TimeStatisticsModel;
import sdk.pay.utils.PayFlow;
import sdk.pay.utils.StatisticsUtil;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends GatewayTestBase {

    @Test
    public void payNotOpenedInTimeIsReportedAndSentAtOnce() throws Exception {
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
        assertTrue(stub.statistics.get(0), stub.statistics.get(0).contains("payInfo='error: pay time out'"));
    }

    private List<TimeStatisticsModel> storedRows() {
        SQLiteDatabase db = new PayDbHelper(activity, "paySdk", null).getReadableDatabase();
        try {
            return TimeStatisticsDao.queryAll(db);
        } finally {
            db.close();
        }
    }

    @Test
    public void openedPayIsSavedThenSentAndClearedAtTheNextStart() throws Exception {
        newPayUtil(false);
        PayFlow flow = new PayFlow(activity);
        flow.onPayResult(null);
        flow.onPayResult("alipay");
        payUtil.destroy();
        payUtil = null;

        List<TimeStatisticsModel> rows = storedRows();
        assertEquals(1, rows.size());
        assertEquals("alipay", rows.get(0).getPayInfo());
        assertTrue(Double.parseDouble(rows.get(0).getPayTime()) >= 0);
        assertFalse(rows.get(0).getSystemTime().isEmpty());

        ServerUrls.firstServerUrl = DEAD;
        StatisticsUtil unanswered = new StatisticsUtil(activity);
        Thread.sleep(500);
        unanswered.close();
        assertEquals(1, storedRows().size());

        ServerUrls.firstServerUrl = stub.baseUrl();
        StatisticsUtil nextStart = new StatisticsUtil(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedRows().isEmpty();
            }
        });
        nextStart.close();
        assertEquals(1, stub.statistics.size());
        assertTrue(stub.statistics.get(0), stub.statistics.get(0).contains("payInfo='alipay'"));
    }

    @Test
    public void eachStepRecordsItsStage() throws Exception {
        final List<String> stages = new CopyOnWriteArrayList<>();
        PayFlowController controller = new PayFlowController(activity, null, null, null, null, callBack, false);
        controller.sysInfo = new PayFlow(activity) {
            @Override
            public void updateStage(String message, String stage) {
                stages.add(stage + (null == message ? " start" : " end"));
                super.updateStage(message, stage);
            }
        };
        controller.setPayParam(APP_ID, KEY, VECTOR, SYSTEM);
        controller.getToken(order("T1"), 1);
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return stages.contains("PayUrl end");
                }
            });
            controller.getPayStatus(new PayGetPayStatusListener() {
                @Override
                public void onPayStatus(int status) {
                    stages.add("status " + status);
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return stages.contains("status 0");
                }
            });
        } finally {
            controller.destroy();
        }
        for (String stage : Arrays.asList("Service", "Token", "PayList", "PayUrl", "CallBack")) {
            assertTrue(stages.toString(), stages.indexOf(stage + " start") < stages.indexOf(stage + " end"));
        }
    }
}
