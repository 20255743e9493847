/*
 * Checks ESPReportActivity, where the header send button stays disabled until both the accused
 * field and the content field have text. fill builds the screen, asserts that enabling rule step
 * by step and taps send. The tests then follow the two server outcomes. With an ESP login the
 * report is stored under member 101 and the button turns into a disabled "已发送" label. Without one,
 * the screen opens ESPLoginActivity, finishes and stores nothing.
 */
package com.sj33333.enterprises.nanzhuang.activity;

import static com.sj33333.enterprises.nanzhuang.TestSupport.fresh;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitForStart;
import static com.sj33333.enterprises.nanzhuang.TestSupport.waitUntil;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.espLogin;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.text;
import static com.sj33333.enterprises.nanzhuang.activity.EspSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sj33333.enterprises.nanzhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendLauncher;

@RunWith(RobolectricTestRunner.class)
public class ESPReportActivityTest {

    @Before
    public void setUp() {
        // Resets state before each test, so only the test that calls espLogin has a login.
        fresh();
    }

    /**
     * Returns right after the tap, before the server answers, so each test waits for its own
     * outcome.
     */
    private static ESPReportActivity fill() {
        ESPReportActivity a = Robolectric.buildActivity(ESPReportActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.tv_header_right).isEnabled());
        type(a, R.id.et_espreport_to, "某某公司");
        assertFalse(a.findViewById(R.id.tv_header_right).isEnabled());
        type(a, R.id.et_espreport, "无证经营");
        assertTrue(a.findViewById(R.id.tv_header_right).isEnabled());
        a.findViewById(R.id.tv_header_right).performClick();
        return a;
    }

    @Test
    public void filledReportIsSent() {
        espLogin("13800000001", "secret01");
        ESPReportActivity a = fill();
        // The header text changes only when the answer arrives, so it is polled rather than read
        // once.
        waitUntil(() -> "已发送".equals(text(a, R.id.tv_header_right)));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.tv_header_right).isEnabled());
        // lookup returns the stored value as a JSON string, hence the quotes.
        assertEquals("\"无证经营\"", BackendLauncher.call("lookup", "reports", "member_id", "101", "content"));
        assertEquals("\"某某公司\"", BackendLauncher.call("lookup", "reports", "member_id", "101", "accused"));
    }

    @Test
    public void withoutLoginTheRefusalOpensTheEspLogin() {
        ESPReportActivity a = fill();
        // waitForStart yields the Intent the report screen started; its component must be the ESP
        // login screen.
        assertEquals(ESPLoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // No report row exists for the accused name, so the refused request stored nothing.
        assertNull(BackendLauncher.call("lookup", "reports", "accused", "某某公司", "id"));
    }
}
