/*
 * Calls ApiRequest directly, first with no server address set and then with the app pointed at
 * ApiServerStub, waiting on each callback through await.
 */
package org.quatetix.mc.remotecontrol.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.stubs.ApiServerStub;
import org.robolectric.RobolectricTestRunner;

/**
 * What APIServiceTest does not reach: a blank server address, and the download's fall-through
 * past a dead and a blank URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /** The answer a ResultCallback was given. */
    private static class Answer<D> {
        int code;
        D data;
    }

    /**
     * Hands the call a callback that records the code and data and then releases the latch. The
     * latch also makes those writes, made on the callback's thread, visible here. The test fails
     * if nothing answers within 10 seconds.
     */
    private static <D> Answer<D> await(Consumer<ResultCallback<D>> call) throws InterruptedException {
        Answer<D> answer = new Answer<>();
        CountDownLatch latch = new CountDownLatch(1);
        call.accept((code, msg, data) -> {
            answer.code = code;
            answer.data = data;
            latch.countDown();
        });
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void blankAddressSendsNothingAndDownloadFallsThroughDeadAndBlankUrls() throws Exception {
        try (ApiServerStub stub = new ApiServerStub()) {
            // pointApp has not run yet, so no address is set: the info request fails and returns
            // null data.
            Answer<ApiAppInfo> none = await(ApiRequest::getInfo);
            assertFalse(ApiError.OK.is(none.code));
            assertNull(none.data);
            // Without a server, report answers false.
            assertFalse(await((ResultCallback<Boolean> cb) -> ApiRequest.report(true, new ApiReport(), cb)).data);
            // With no resource address, fixResUrl gives an empty string.
            assertEquals("", ApiRequest.fixResUrl(ApiServerStub.APK_FILE_ID));

            stub.pointApp();
            // The dead URL and the blank one are skipped in order, and the third, the served APK,
            // is downloaded; progress is ignored.
            Answer<File> apk = await(cb -> ApiRequest.downloadApk(Arrays.asList(stub.getResUrl() + "/gone.apk", " ",
                    ApiRequest.fixResUrl(ApiServerStub.APK_FILE_ID)), (total, done) -> { }, cb));
            assertTrue(ApiError.OK.is(apk.code));
            try (InputStream served = ApiServerStub.class.getResourceAsStream("/upgrade/" + ApiServerStub.APK_FILE_ID)) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.data.toPath()));
            }
        }
    }
}
