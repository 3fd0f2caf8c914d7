package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.unity3d.mediation.deviceinfo.DeviceDetails;
import com.unity3d.mediation.deviceinfo.DeviceInfo;
import com.unity3d.mediation.deviceinfo.Orientation;
import com.unity3d.mediation.gameinfo.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndGameInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoDescribesTheDeviceAndFollowsItsOrientation() {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        DeviceDetails details = deviceInfo.getDeviceDetails();

        assertEquals(Build.MANUFACTURER, details.getMake());
        assertEquals(Build.VERSION.SDK_INT, details.getApiLevel());
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, details.getDisplayWidthPx());
        assertEquals((int) (details.getDisplayWidthPx() / deviceInfo.getDensity()), deviceInfo.getScreenWidthDp());
        assertEquals(Orientation.PORTRAIT, details.getDeviceScreenOrientation());

        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Orientation.LANDSCAPE, deviceInfo.getOrientation());
    }

    @Test
    public void gameInfoKeepsOneInstallationIdAcrossStarts() {
        GameInfo first = new GameInfo(context, new ExternalData(context));
        GameInfo later = new GameInfo(context, new ExternalData(context));

        assertEquals(36, first.getInstallationId().length());
        assertEquals(first.getInstallationId(), later.getInstallationId());
        assertEquals("UNINITIALIZED", later.getGameId());
        assertEquals("", later.getAppVersion());

        context.getSharedPreferences("mediation_external_data", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotEquals(first.getInstallationId(), new ExternalData(context).getInstallationId());
    }
}
