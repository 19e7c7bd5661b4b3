package com.brimemex.android.framework.utilssdk.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void processNameAndAUuidMadeOnceAndKept() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), DeviceUtils.getProcessName(app));
        String uuid = DeviceUtils.getUniqueDeviceUUID(app);
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, DeviceUtils.getUniqueDeviceUUID(app));
    }
}
