/*
 * Checks how MResponse turns HTTP outcomes into callbacks and toasts. An anonymous subclass
 * records the last validated body and counts onFailure calls. A 200 with a non-empty body reaches
 * onValidate as a string, while an empty body shows a server-error toast and counts as a failure.
 */
package cn.rallenex.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rallenex.rmt.R;

/** MResponse's status handling: which answers toast; every failure reaches onFailure. */
@RunWith(RobolectricTestRunner.class)
public class MResponseTest {
    private int failures;
    private String validated;

    /**
     * JUnit creates a new test object for each test method, so failures starts at 0 and validated
     * at null in every test.
     */
    private final MResponse response = new MResponse() {
        @Override
        public void onValidate(String body) {
            validated = body;
        }

        @Override
        public void onFailure() {
            failures++;
        }
    };

    private static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bodyIsValidatedAndEmptyBodyFails() {
        response.onSuccess(200, null, "{\"Status\":\"ok\"}".getBytes());
        assertEquals("{\"Status\":\"ok\"}", validated);
        response.onSuccess(200, null, new byte[0]);
        assertToast(R.string.server_inner_error);
        assertEquals(1, failures);
    }

    @Test
    public void httpErrorsToastAndEveryOneFails() {
        // Statuses 0 and 404 show the cannot-connect toast and 500 shows the server-error toast.
        // 302 falls to the unknown-error toast. Each call adds one failure, reaching 4.
        response.onFailure(0, null, null, null);
        assertToast(R.string.connot_connect_server);
        response.onFailure(404, null, null, null);
        assertToast(R.string.connot_connect_server);
        response.onFailure(500, null, null, null);
        assertToast(R.string.server_inner_error);
        assertEquals(3, failures);
        response.onFailure(302, null, null, null);
        assertToast(R.string.unknown_error);
        assertEquals(4, failures);
    }
}
