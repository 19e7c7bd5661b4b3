/*
 * Exercises the base utilities under Robolectric. It checks where FileUtils puts log directories,
 * and how NetworkUtils and DeviceUtils report connection type, addresses, memory, process name and
 * device UUID. It also checks how ViewMappingUtils fills annotated fields from an inflated layout.
 * Page mirrors the web dialog's two mapped fields and adds one whose name the layout lacks.
 */
package com.brimemex.android.framework.utilssdk.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brimemex.android.framework.utilssdk.base.ViewMappingUtils.ViewMapping;
import com.brimemex.android.framework.utilssdk.device.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    static class Page {
        @ViewMapping(mapName = "lib_tip_webview", mapType = "id") WebView web;
        @ViewMapping(mapName = "lib_tip_webview_progressbar", mapType = "id") ProgressBar bar;
        /**
         * No view has this name, so mapping must leave the value that was set beforehand.
         */
        @ViewMapping(mapName = "no_such_view", mapType = "id") View kept;
    }

    @Test
    public void fileDirIsUnderExternalStorageWhenMountedElseBesideTheFilesDir() {
        // External storage starts unmounted here, so the directory sits under the files dir's
        // parent, with a trailing slash.
        assertEquals(app.getFilesDir().getParent() + "/logs/", FileUtils.getFileDir(app, "logs"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = FileUtils.getFileDir(app, "logs");
        assertEquals(Environment.getExternalStorageDirectory() + "/" + app.getPackageName() + "/logs/", dir);
        // Two missing parent directories must be created for the file to exist.
        FileUtils.createNewFile(dir + "a/b/c.txt");
        assertTrue(new File(dir, "a/b/c.txt").isFile());
    }

    @Test
    public void networkAndDeviceFacts() throws Exception {
        // Clearing the singleton through reflection makes getInstance build a fresh one bound to
        // this test's application context.
        Field instance = NetworkUtils.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        NetworkUtils net = NetworkUtils.getInstance(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row pairs a connection type with a subtype. The wifi row's subtype plays no part,
        // LTE must read as "3g" and EDGE as "2g".
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE}};
        String[] names = {"wifi", "3g", "2g"};
        for (int i = 0; i < cases.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(cases[i][0], net.getNetworkType());
            assertEquals(names[i], DeviceUtils.getNetworkState(app));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the type is -1 and the type name is null.
        assertEquals(-1, net.getNetworkType());
        assertNull(net.getNetType(app));
        // This init is needed before getResString can resolve the expected toast text by name.
        ResourceUtils.init(app);
        assertFalse(net.checkNetworkState());
        assertEquals(ResourceUtils.getResString("lib_net_error"), ShadowToast.getTextOfLatestToast());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.254"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("192.168.1.254", NetworkUtils.getWifiIp(app));
        String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // The first meminfo line holds the total in kB, so stripping non-digits and multiplying by
        // 1024 gives bytes: 8000000 kB gives 8192000000. Reading the host's /proc/meminfo ties
        // this check to Linux.
        assertEquals(Long.parseLong(total.replaceAll("\\D", "")) * 1024, Long.parseLong(NetworkUtils.getMemoryTotal()));

        assertEquals(app.getPackageName(), DeviceUtils.getProcessName(app));
        String uuid = DeviceUtils.getUniqueDeviceUUID(app);
        // Round-tripping through UUID.fromString proves canonical form, and the second call proves
        // the value is stable.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, DeviceUtils.getUniqueDeviceUUID(app));
    }

    @Test
    public void webDialogLayoutViewsAreFoundByNameAndMapped() {
        ResourceUtils.init(app);
        View root = LayoutInflater.from(app).inflate(ResourceUtils.getResLayoutId("lib_tip_fragment_webview"), null);
        Page page = new Page();
        View kept = page.kept = new View(app);
        ViewMappingUtils.mapView(page, root);
        assertNotNull(page.web);
        // Mapping must yield the very views that findViewById returns.
        assertSame(root.findViewById(ResourceUtils.getResViewId("lib_tip_webview")), page.web);
        assertSame(root.findViewById(ResourceUtils.getResViewId("lib_tip_webview_progressbar")), page.bar);
        assertSame(kept, page.kept);
    }
}
