package jp.co.telvezo.orullpp01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import device.AccessibilityAgentService;
import jp.co.telvezo.oru.peer.Command;
import jp.co.telvezo.oru.service.IOruServiceCallback;

/** Each operator job through OruService on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OperatorJobsTest {
    private final SupportSession s = new SupportSession();

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void operatorSeesAFrameOfTheDisplayAndItsRotation() throws Exception {
        s.open();
        Bitmap frame = s.op.viewScreen();
        Display display = s.app.getSystemService(WindowManager.class).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        assertEquals(size, new Point(frame.getWidth(), frame.getHeight()));
        shadowOf(display).setRotation(Surface.ROTATION_180);
        assertEquals(2, s.op.requestOrientation());
    }

    @Test
    public void remoteControlIsPermittedAsTheUserSaysAndTheOperatorsInputReachesTheAgent() throws Exception {
        AccessibilityAgentService agent = AccessibilityAgentService.install(s.app);
        s.open();
        assertTrue(s.op.requestRemoteControl(false, false)); // no confirmation: accepted at once
        assertNotNull(s.op.takeReply("permitRemoteControl true"));
        assertTrue(s.op.tap(120, 340));
        assertTrue(s.until(() -> agent.injected.size() == 2));
        MotionEvent down = agent.injected.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals(new Point(120, 340), new Point((int) down.getX(), (int) down.getY()));
        assertTrue(s.op.movePointer(50, 60));
        assertNotNull(s.windowAt(50, 60)); // the cursor overlay

        assertTrue(s.op.requestRemoteControl(true, false)); // waits for the user
        assertTrue(s.events.contains("onRemoteControlRequested"));
        assertEquals(1, s.op.replies().stream().filter(r -> r.startsWith("permitRemoteControl")).count());
        assertTrue(s.service.permitRemoteControl(0));
        assertNotNull(s.op.takeReply("permitRemoteControl false"));

        List<Throwable> errors = new CopyOnWriteArrayList<>(); // a client answering while the service still tells the others
        Binder client = new Binder();
        s.service.registerCallback((IOruServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IOruServiceCallback.class}, (p, m, a) -> {
                    if (m.getName().equals("onRemoteControlRequested")) {
                        Thread answer = new Thread(() -> {
                            try {
                                s.service.permitRemoteControl(1);
                            } catch (Throwable e) {
                                errors.add(e);
                            }
                        });
                        answer.start();
                        answer.join(200);
                    }
                    return m.getName().equals("asBinder") ? client : null;
                }));
        assertTrue(s.op.requestRemoteControl(true, false));
        assertNotNull(s.op.takeReply("permitRemoteControl true"));
        assertEquals(List.of(), errors);
    }

    @Test
    public void pushedUrlOpensAViewer() throws Exception {
        s.open();
        assertTrue(s.op.pushUrl("https://support.example/help"));
        assertEquals("https://support.example/help",
                s.started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void commandsRunWhenAllowedAndShortcutsOpenSettings() throws Exception {
        s.open();
        Command.Result result = s.op.runCommand("netstat -n", true);
        assertEquals(0, result.getProcessExitCode());
        assertTrue(result.getResult(), result.getResult().contains("Active"));
        result = s.op.runCommand("rm -rf /tmp/none", true);
        assertEquals(s.app.getString(R.string.command_not_permitted), result.getResult());
        assertNotNull(s.op.runCommand("[ANDROID]WirelessSettings", false));
        assertNotNull(s.started(i -> "android.settings.WIRELESS_SETTINGS".equals(i.getAction())));
    }

    @Test
    public void filesTravelWhenPermittedAndFoldersAreListedInBlocks() throws Exception {
        s.open();
        File dir = Files.createTempDirectory(s.app.getFilesDir().toPath(), "in").toFile();
        byte[] data = new byte[9000];
        Arrays.fill(data, (byte) 'x');
        assertTrue(s.op.sendFile(dir.getPath(), "sent.txt", data));
        assertTrue(s.events.contains("onFileTransferSendRequestedWithDest"));
        s.service.permitFileTransferWithDest(true);
        assertTrue(s.op.awaitFileSent());
        File sent = new File(dir, "sent.txt");
        assertArrayEquals(data, Files.readAllBytes(sent.toPath()));
        assertTrue(s.op.sendFile(dir.getPath(), "refused.txt", data));
        s.service.permitFileTransferWithDest(false);
        assertFalse(s.op.awaitFileSent());
        assertEquals(List.of("sent.txt"), Arrays.asList(dir.list()));

        assertTrue(s.op.fetchFile(sent.getPath()));
        s.service.permitFileTransfer(true);
        assertArrayEquals(data, s.op.awaitFetchedFile());

        for (int i = 0; i < 11; i++) {
            assertTrue(new File(dir, "f" + i).createNewFile());
        }
        List<String> blocks = s.op.listFolder(dir.getPath());
        assertEquals(2, blocks.size()); // ten entries a block
        assertTrue(blocks.get(0), blocks.get(0).contains("<FileList path=\"" + dir.getPath() + "\">"));
        assertEquals(10, blocks.get(0).split("<File ").length - 1);
        assertEquals(2, blocks.get(1).split("<File ").length - 1);
        assertTrue(String.join("", blocks).contains("name=\"sent.txt\" size=\"9000\""));
    }

    @Test
    public void pointerAndPaintOverlaysShowAndClear() throws Exception {
        s.open();
        assertTrue(s.op.point(100, 200));
        View pointer = s.windowAt(100, 200);
        assertNotNull(pointer);
        assertTrue(s.op.stopPointing());
        assertTrue(s.until(() -> !s.windows().contains(pointer)));

        SurfaceView paint = (SurfaceView) s.until(() -> s.windows().stream()
                .filter(v -> v instanceof SurfaceView).findFirst().orElse(null));
        Bitmap surface = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(surface); // the device gives the overlay its surface
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(paint).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(s.op.paint(20, 30, 60, 30, 60, 80));
        assertEquals(View.VISIBLE, paint.getVisibility());
        assertTrue(s.until(() -> surface.getPixel(40, 30) == Color.RED && surface.getPixel(60, 55) == Color.RED));
        assertTrue(s.op.clearPaint());
        assertTrue(s.until(() -> surface.getPixel(40, 30) == 0));
        assertTrue(s.op.paint(100, 200, 140, 200));
        assertTrue(s.until(() -> surface.getPixel(120, 200) == Color.RED));
        assertTrue(s.op.stopPainting());
        assertTrue(s.until(() -> paint.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void systemInformationGivesThisDevicesItems() throws Exception {
        s.open();
        StringBuilder text = new StringBuilder();
        for (int selector = 0; selector <= 4; selector++) {
            List<String[]> items = s.op.systemInformation(selector);
            assertFalse("selector " + selector, items.isEmpty());
            items.forEach(item -> text.append(item[0]).append('=').append(item[1]).append('\n'));
        }
        assertTrue(text.toString(), text.indexOf(s.app.getString(R.string.sysinfo_key_hardware_model_number) + "=" + Build.MODEL) >= 0);
        assertTrue(text.toString(), text.indexOf("package_name=\"" + s.app.getPackageName() + "\"") >= 0);
    }

    @Test
    public void operatorsTextLandsInTheClipboard() throws Exception {
        s.open();
        assertTrue(s.op.setClipboard("受付番号 4711"));
        assertEquals("受付番号 4711", s.app.getSystemService(ClipboardManager.class).getText().toString());
    }
}
