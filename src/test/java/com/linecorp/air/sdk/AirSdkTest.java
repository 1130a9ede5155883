/*
 * Checks the Api wrappers' failure values and the reports they pass to the listener set by
 * AirSetCallback or AirInitialize. Each report is the listener's three arguments joined by spaces
 * and kept in order in reports. assertFailureReports finds the native method that failed in the
 * error text carried by the third argument.
 */
package com.linecorp.air.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The SDK's engine library is never found here, so each native call ends in the SDK's failure handling.
@RunWith(RobolectricTestRunner.class)
public class AirSdkTest {
    private final List<String> reports = new ArrayList<>();
    /**
     * JUnit makes a new test object per test, so reports starts empty every time.
     */
    private final Api.OnAirCallbackListener listener = (type, app, name) -> reports.add(type + " " + app + " " + name);

    private void assertFailureReports(String... natives) {
        // The list itself is the failure message, so a wrong count shows every report received.
        assertEquals(reports.toString(), natives.length, reports.size());
        for (int i = 0; i < natives.length; i++) {
            String report = reports.get(i);
            // A failed call reports AIR_CALLBACK_FAILED_CALLING with 0 and the error's text, which
            // names the Api$Native method that the wrapper called.
            assertTrue(report, report.startsWith("AIR_CALLBACK_FAILED_CALLING 0 java.lang.UnsatisfiedLinkError"));
            assertTrue(report, report.contains("Api$Native." + natives[i] + "("));
        }
    }

    @Test
    public void wrappersReturnTheirFailureValueAndReportIt() {
        // AirSetCallback returns 0 and adds no report.
        assertEquals(0, Api.AirSetCallback(listener));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, Api.AirInspect(context, 0, 0));
        assertEquals(-1, Api.AirRegister("LGBB3", 1));
        assertEquals(-1, Api.AirCheck(1, 2));
        // AirSdkVersion's failure value is null, not -1.
        assertNull(Api.AirSdkVersion());
        // Foreground failures are reported only once AirInitialize has succeeded.
        assertEquals(-1, Api.AirForeground());
        assertFailureReports("AirInspectJni", "AirRegisterJni", "AirCheckJni", "AirSdkVersionJni");
    }

    @Test
    public void initializeStoresTheListenerAndReportsItsFailure() {
        assertEquals(-1, Api.AirInitialize(RuntimeEnvironment.getApplication(), listener, 0, "user"));
        assertFailureReports("AirInitializeJni");
    }

    @Test
    public void unitySetPhaseReturnsApiSetPhaseForDebugAndRelease() {
        Api.AirSetCallback(listener);
        // Both 1 and 0 reach AirSetPhaseJni, one report each, and both give back its -1.
        assertEquals(-1, UnityApi.AirSetPhase(1));
        assertEquals(-1, UnityApi.AirSetPhase(0));
        assertFailureReports("AirSetPhaseJni", "AirSetPhaseJni");
    }

    @Test
    public void engineReportReachesTheListenerWithItsType() {
        Api.AirSetCallback(listener);
        // Type 6 is reported as AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP; an unlisted number such as
        // 12345 falls back to AIR_CALLBACK_NONE, and a null name passes through as null.
        Api.Native.AirCallbackNji(6, 3, "com.example.app");
        Api.Native.AirCallbackNji(12345, 0, null);
        assertEquals(Arrays.asList("AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP 3 com.example.app", "AIR_CALLBACK_NONE 0 null"),
                reports);
    }
}
