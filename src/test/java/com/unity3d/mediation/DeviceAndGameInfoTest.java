/*
 * Checks device and game details read from the Robolectric environment. These are the screen size,
 * connection type and orientation of a configured device, plus the app version and an installation
 * id shared across instances.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.mediation.deviceinfo.ConnectionType;
import com.unity3d.mediation.deviceinfo.DeviceDetails;
import com.unity3d.mediation.deviceinfo.DeviceInfo;
import com.unity3d.mediation.deviceinfo.Orientation;
import com.unity3d.mediation.gameinfo.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndGameInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w320dp-xhdpi")
    public void deviceInfoDescribesTheScreenTheNetworkAndFollowsTheOrientation() {
        // The active network is set to a connected Wi-Fi network before DeviceInfo is built.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceInfo deviceInfo = new DeviceInfo(context);
        DeviceDetails details = deviceInfo.getDeviceDetails();

        assertEquals(640, details.getDisplayWidthPx());
        assertEquals(320, deviceInfo.getScreenWidthDp());
        assertEquals(ConnectionType.WIFI, details.getDeviceConnectivityType());
        assertEquals(Orientation.PORTRAIT, details.getDeviceScreenOrientation());

        // Changing the qualifier after construction still changes the answer, so the orientation
        // is read on each call.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Orientation.LANDSCAPE, deviceInfo.getOrientation());
    }

    @Test
    public void gameInfoReadsTheAppVersionAndKeepsOneInstallationId() throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Sets the version name on the installed package so that GameInfo reads 2.5.
        packageInfo.versionName = "2.5";
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        GameInfo first = new GameInfo(context, new ExternalData(context));
        GameInfo later = new GameInfo(context, new ExternalData(context));

        assertEquals("2.5", first.getAppVersion());
        // Only the id's 36-character length is checked, not its value.
        assertEquals(36, first.getInstallationId().length());
        // A second GameInfo with its own ExternalData gets the same id, so the first id is kept
        // and reused.
        assertEquals(first.getInstallationId(), later.getInstallationId());
    }
}
