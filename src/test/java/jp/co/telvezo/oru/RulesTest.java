package jp.co.telvezo.oru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.net.proxy.ProxyUtils;
import jp.co.telvezo.oru.base.FunctionStatus;
import jp.co.telvezo.oru.base.SessionState;
import jp.co.telvezo.oru.peer.EscalationRequest;
import jp.co.telvezo.oru.util.Duration;
import jp.co.telvezo.oru.util.FileListHelper;
import jp.co.telvezo.oru.webapi.OperatorEndPoint;
import jp.co.telvezo.oru.webapi.ServerConfig;
import jp.co.telvezo.orullpp01.ProxyServer;
import jp.co.telvezo.utils.SimpleResultReceiver;

/** The rules the web, session and transfer jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void proxyIsSkippedForLoopbackAndExcludedHosts() {
        ProxyProperties proxy = new ProxyProperties("proxy.example", 8080, new String[]{"intra.example", ".corp.example"});
        assertTrue(proxy.shouldPassProxy("https://support.example/client/reserve"));
        assertFalse(proxy.shouldPassProxy("https://localhost/client/reserve"));
        assertFalse(proxy.shouldPassProxy("https://intra.example/"));
        assertFalse(proxy.shouldPassProxy("https://a.corp.example/"));
        assertFalse(new ProxyProperties().shouldPassProxy("https://support.example/"));
        assertFalse(ProxyProperties.isValidExclusionList(new String[]{"ok.example", ""}));
        try {
            new ProxyProperties("proxy.example", 65536);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void systemNonProxyHostsKeepWildcardsAndSkipEmptyItems() {
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8080");
        System.setProperty("http.nonProxyHosts", "*.corp.example||192.168.*");
        try {
            for (ProxyProperties proxy : new ProxyProperties[] { // the helper's reading and the screens'
                    ProxyUtils.getSystemHttpProxyConfiguration(RuntimeEnvironment.getApplication()),
                    ProxyServer.getProxyProperties(RuntimeEnvironment.getApplication())}) {
                assertFalse(proxy.shouldPassProxy("https://a.corp.example/"));
                assertFalse(proxy.shouldPassProxy("https://192.168.0.5/"));
                assertTrue(proxy.shouldPassProxy("https://support.example/"));
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void resultReceiverWithoutResultTimesOutWithNull() {
        assertNull(new SimpleResultReceiver().getResultCodeOrNull(10));
    }

    @Test
    public void companyCodeIsCheckedAgainstFormAndReservedWords() {
        assertEquals("acme01", new ServerConfig("localhost", "svc", "acme01").getCompanyCode());
        for (String bad : new String[]{"1abc", "abc", "login", "a-very-long-company-code-x"}) {
            try {
                new ServerConfig("localhost", "svc", bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void sessionStateKeepsOnlyResumableFunctions() {
        OperatorEndPoint ep = new OperatorEndPoint("127.0.0.1", 1, false, "s");
        assertEquals(FunctionStatus.NONE, new SessionState(ep).getActiveFunction());
        try {
            new SessionState(ep, FunctionStatus.FILE_TRANSFER, false, new ArrayList<String>());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fileListTransferEndsWhenFinishedOrCanceled() {
        FunctionStatus status = new FunctionStatus((FunctionStatus.ICallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FunctionStatus.ICallback.class}, (p, m, a) -> null));
        assertTrue(status.notifyFileListTransferStarted());
        assertTrue(status.notifyFileListTransferFinished());
        assertTrue(status.notifyFileListTransferStarted());
        assertTrue(status.notifyFileListTransferCanceled());
    }

    @Test
    public void fileListIsSentInBlocksOfTen() throws Exception {
        File dir = Files.createTempDirectory("list").toFile();
        for (int i = 0; i < 12; i++) {
            new File(dir, "f" + i).createNewFile();
        }
        new File(dir, "sub").mkdir();
        ArrayList<FileListHelper.FileListData> list = FileListHelper.createFileList(dir.getPath());
        assertEquals(13, list.size());
        StringBuilder xml = new StringBuilder();
        int[] num = new int[1];
        assertEquals(1, FileListHelper.buildFileListXml(dir.getPath(), list, 0, xml, num));
        assertEquals(10, num[0]);
        assertTrue(xml.toString(), xml.toString().contains("path=\"" + dir.getPath() + "\""));
        assertEquals(0, FileListHelper.buildFileListXml(dir.getPath(), list, 10, xml, num));
        assertEquals(3, num[0]);
        assertTrue(xml.toString().contains("type=\"dir\""));
        assertEquals(null, FileListHelper.createFileList(new File(dir, "none").getPath()));
    }

    @Test
    public void escalationRequestIsParsedFromTheOperatorsText() {
        EscalationRequest r = EscalationRequest.Parse("ReceiptNumber=123\r\nSessionID=abc\r\nSupportLogId=9\r\n");
        assertEquals(123, r.getReceiptNumber());
        assertEquals("abc", r.getSessionId());
        assertEquals(9, r.getSupportLogId());
        try {
            EscalationRequest.Parse("ReceiptNumber=x\r\n");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void durationSplitsElapsedTime() {
        Duration d = new Duration(((26 * 60 + 3) * 60 + 7) * 1000L + 999);
        assertEquals(2, d.getHours());
        assertEquals(3, d.getMinutes());
        assertEquals(7, d.getSeconds());
        assertEquals(26, d.getTotalHours());
    }
}
