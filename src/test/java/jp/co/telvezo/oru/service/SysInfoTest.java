package jp.co.telvezo.oru.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.text.Html;
import android.view.WindowManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orullpp01.OruService;
import jp.co.telvezo.orullpp01.R;

/** The operator's system information, read as the engine reads OruServiceBase's provider. */
@RunWith(RobolectricTestRunner.class)
public class SysInfoTest {
    private Context app;
    private SysInfo.IProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = Robolectric.buildService(OruService.class).create().get().createSysInfoProvider();
    }

    /** Pushes one selector and pops every item until the provider has no more (bounded in time). */
    private List<SysInfo.Item> read(int selector) throws InterruptedException {
        provider.pushItems(new byte[]{(byte) selector});
        List<SysInfo.Item> items = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (provider.hasMoreItems() && System.currentTimeMillis() < end) {
            SysInfo.Item item = provider.popItem();
            if (item != null) {
                items.add(item);
            } else {
                Thread.sleep(10);
            }
        }
        return items;
    }

    @Test
    public void basicItemsCarryThisDevicesValues() throws Exception {
        ShadowBuild.setModel("SO-51C");
        ShadowBuild.setProduct("pdx223");
        ShadowBuild.setVersionRelease("15.1");
        Map<String, String> items = new LinkedHashMap<>();
        for (SysInfo.Item item : read(1)) {
            items.put(item.getKey(), item.getValue());
        }
        assertTrue(items.containsKey(app.getString(R.string.sysinfo_key_os_key)));
        assertEquals("Android 15.1", items.get(app.getString(R.string.sysinfo_key_os_name)));
        assertEquals("15.1", items.get(app.getString(R.string.sysinfo_key_os_firmware)));
        assertEquals("SO-51C", items.get(app.getString(R.string.sysinfo_key_hardware_model_number)));
        assertEquals("pdx223", items.get(app.getString(R.string.sysinfo_key_hardware_model_name)));
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        assertEquals(size.x + "x" + size.y, items.get(app.getString(R.string.sysinfo_key_devstat_resolution)));
        // selector 0 (all) gives the same basic items
        assertEquals(items.size(), read(0).size());
    }

    @Test
    public void installedAndRunningAppsListTheAppsOnTheDevice() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "My Notes";
        notes.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(notes);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, notes.packageName);
        PackageInfo camera = new PackageInfo(); // its label is styled text, not a String
        camera.packageName = "com.example.camera";
        camera.applicationInfo = new ApplicationInfo();
        camera.applicationInfo.packageName = camera.packageName;
        camera.applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Camera</b>", Html.FROM_HTML_MODE_LEGACY);
        shadowOf(app.getPackageManager()).installPackage(camera);

        List<String> installed = new ArrayList<>();
        for (SysInfo.Item item : read(3)) {
            assertEquals("03//key_mobile_installed_application", item.getKey());
            installed.add(item.getValue());
        }
        assertTrue(installed.toString(), installed.contains(
                "label=\"My&nbsp;Notes\" package_name=\"com.example.notes\" data_size=\"0\""));
        assertTrue(installed.toString(), installed.contains(
                "label=\"Camera\" package_name=\"com.example.camera\" data_size=\"0\""));

        ActivityManager.RunningAppProcessInfo proc =
                new ActivityManager.RunningAppProcessInfo("com.example.notes:sync", (int) ProcessHandle.current().pid(), null);
        proc.uid = 10123;
        ActivityManager.RunningAppProcessInfo isolated = // a uid without packages: left out
                new ActivityManager.RunningAppProcessInfo("com.example.notes:sandboxed", 1, null);
        isolated.uid = 99001;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(isolated, proc));
        List<SysInfo.Item> running = read(4);
        assertEquals(1, running.size());
        assertEquals("04//key_mobile_running_application", running.get(0).getKey());
        assertTrue(running.get(0).getValue(), running.get(0).getValue().matches(
                "label=\"My&nbsp;Notes\" package_name=\"com.example.notes\" usage_mem=\"[1-9][0-9]*\""));
    }

    @Test
    public void protocolEncodingFollowsThePeersRoles() {
        Charset ms932 = Charset.forName("MS932");
        assertArrayEquals("受付".getBytes(ms932), provider.encodeForPeer("受付"));
        provider.setPeerCaps(roles("Controller,Unicode"));
        assertArrayEquals("受付".getBytes(StandardCharsets.UTF_8), provider.encodeForPeer("受付"));
        provider.setPeerCaps(roles("Controller"));
        assertArrayEquals("受付".getBytes(ms932), provider.encodeForPeer("受付"));
        assertEquals("FMT1SystemInfoPushProtocolVersion=&quot;1.1&quot;", new String(provider.getCaps()));
    }

    private static byte[] roles(String roles) {
        byte[] text = roles.getBytes(StandardCharsets.US_ASCII);
        byte[] caps = new byte[text.length + 2];
        caps[0] = 1;
        caps[1] = 'c';
        System.arraycopy(text, 0, caps, 2, text.length);
        return caps;
    }
}
