package org.quatetix.mc.remotecontrol.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.stubs.ApiServerStub;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /** The answer a ResultCallback was given. */
    private static class Answer<D> {
        int code;
        String msg;
        D data;
    }

    private static <D> Answer<D> await(Consumer<ResultCallback<D>> call) throws InterruptedException {
        Answer<D> answer = new Answer<>();
        CountDownLatch latch = new CountDownLatch(1);
        call.accept((code, msg, data) -> {
            answer.code = code;
            answer.msg = msg;
            answer.data = data;
            latch.countDown();
        });
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void infoDownloadAndReportGoToTheServerSet() throws Exception {
        try (ApiServerStub stub = new ApiServerStub()) {
            Answer<ApiAppInfo> none = await(ApiRequest::getInfo);
            assertFalse(ApiError.OK.is(none.code));
            assertNull(none.data);

            stub.pointApp();
            ApiAppInfo info = await(ApiRequest::getInfo).data;
            assertEquals(Long.valueOf(2), info.getVersion_code());

            Answer<File> apk = await(cb -> ApiRequest.downloadApk(
                    Arrays.asList(stub.getResUrl() + "/gone.apk", "", ApiRequest.fixResUrl(info.getApk_file_id())),
                    (total, done) -> { }, cb));
            assertTrue(ApiError.OK.is(apk.code));
            AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(apk.data);
            assertNotNull(apkInfo);
            assertEquals(2, apkInfo.getVersionCode());
            assertEquals("org.quatetix.mc.remotecontrol", apkInfo.getPackageName());

            ApiReport report = new ApiReport();
            ApiReport.Item item = new ApiReport.Item();
            item.setType(ApiReport.Type.USE);
            item.setStartTime(100);
            report.setItems(Collections.singletonList(item));
            stub.setRefuseReports(true);
            assertFalse(await((ResultCallback<Boolean> cb) -> ApiRequest.report(true, report, cb)).data);
            stub.setRefuseReports(false);
            assertTrue(await((ResultCallback<Boolean> cb) -> ApiRequest.report(true, report, cb)).data);
            assertEquals(2, stub.getReports().size());
            assertTrue(stub.getReports().get(1).contains("\"startTime\":100"));
        }
    }
}
