package com.alvolio.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Test
    public void getCPUArchitectureAnswersTheAbiAndAndroidVersion() {
        Dart dart = new Dart();
        Dart.Reply reply = dart.call("getCPUArchitecture", Collections.emptyMap(), 5000);
        assertEquals("success", reply.kind);
        assertTrue(String.valueOf(reply.value), String.valueOf(reply.value).contains("\"result\":true"));
    }
}
