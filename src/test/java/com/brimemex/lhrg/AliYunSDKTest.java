/*
 * Tests the game activity's AliYun storage bridge against a local OssServer whose bucket/key
 * objects are plain files under a temporary folder. Each test starts the server, builds a
 * MainActivity through Robolectric, calls InitAliYunByData with the server's address, and then
 * uploads or downloads. Results reach the game as SDKCallbackUnity messages that UnityMessages
 * collects. Transfers finish on other threads, so await polls those messages before any assertion
 * runs.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimemex.stubs.oss.OssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AliYunSDKTest {
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so the server's
     * store and the local download folders never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OssServer server;
    private File store;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        store = tmp.newFolder("oss");
        // The server serves objects from store, where bucket "saves" and key "user/1.dat" map to
        // store/saves/user/1.dat. The tests read its port back with getPort rather than fixing
        // one.
        server = new OssServer(0, store);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server after every test so the next test can start its own.
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 20 seconds until count messages have arrived. On timeout it
     * returns whatever has arrived, so the caller's assertion prints the partial list instead of
     * hanging.
     */
    private static List<String> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (UnityMessages.all().size() < count && System.currentTimeMillis() < end) Thread.sleep(20);
        return UnityMessages.all();
    }

    /**
     * Builds the message the game receives for a finished transfer, for example answer("upload",
     * "2.dat", 0) gives aliyun_upload:key=2.dat,result=0. The tests expect 0 on success and 5 on
     * failure.
     */
    private static String answer(String what, String key, int result) {
        return "OneSDKListener.SDKCallbackUnity(aliyun_" + what + ":key=" + key + ",result=" + result + ")";
    }

    @Test
    public void uploadsOnlyOnceInitialised() throws Exception {
        File file = tmp.newFile("save.dat");
        Files.write(file.toPath(), "game save".getBytes("UTF-8"));

        // Before InitAliYunByData there is no client, so this upload must send no message and
        // create no object, as the last assertion of this test checks.
        activity.UploadFile("early.dat", file.getPath());
        assertTrue(UnityMessages.all().isEmpty());

        activity.InitAliYunByData("id", "secret", "http://127.0.0.1:" + server.getPort(), "saves");
        activity.UploadFile("user/1.dat", file.getPath());
        // UpLoadFileBucket names its own bucket, "other", while UploadFile uses the "saves" bucket
        // given at init.
        activity.UpLoadFileBucket("other", "2.dat", file.getPath());

        List<String> answers = await(2);
        // The two uploads may finish in either order, so the test checks containment rather than
        // list equality.
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList(answer("upload", "user/1.dat", 0), answer("upload", "2.dat", 0))));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(store, "saves/user/1.dat").toPath()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(store, "other/2.dat").toPath()));
        assertFalse(new File(store, "saves/early.dat").exists());
    }

    @Test
    public void downloadsResizedImagesAndAnswersMissingAndPresentKeys() throws Exception {
        new File(store, "res").mkdirs();
        BufferedImage png = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(png, "png", new File(store, "res/a.png"));
        String dir = tmp.getRoot() + "/local/";
        new File(dir).mkdirs();
        Files.write(new File(dir, "kept.txt").toPath(), "old".getBytes("UTF-8"));

        activity.InitAliYunByData("id", "secret", "http://127.0.0.1:" + server.getPort(), "res");
        activity.DownloadFile("res", "kept.txt", dir, false);
        assertEquals(Arrays.asList(answer("download", "kept.txt", 0)), UnityMessages.all());

        Files.write(new File(store, "res/b.txt").toPath(), "b".getBytes("UTF-8"));
        new File(store, "res/sub").mkdirs();
        Files.write(new File(store, "res/sub/c.txt").toPath(), "c".getBytes("UTF-8"));
        String other = tmp.getRoot() + "/other/";
        // Overlapping downloads each keep their own folder; a key whose folder is missing locally fails.
        activity.DownloadFile("res", "a.png", dir, true);
        activity.DownloadFile("res", "b.txt", other, true);
        activity.DownloadFile("res", "sub/c.txt", other, true);
        // A key that is absent from the bucket also answers 5 and must leave no partial file
        // behind.
        activity.DownloadFile("res", "missing.txt", dir, true);
        List<String> answers = await(5);
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList(answer("download", "a.png", 0), answer("download", "b.txt", 0),
                answer("download", "sub/c.txt", 5), answer("download", "missing.txt", 5))));
        assertEquals("b", new String(Files.readAllBytes(new File(other, "b.txt").toPath()), "UTF-8"));
        BufferedImage got = ImageIO.read(new File(dir + "a.png"));
        assertEquals(70, got.getWidth());
        assertEquals(35, got.getHeight());
        assertEquals("jpeg", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(dir + "a.png"))).next().getFormatName().toLowerCase());
        assertEquals("old", new String(Files.readAllBytes(new File(dir, "kept.txt").toPath()), "UTF-8"));
        assertFalse(new File(dir + "missing.txt").exists());
    }
}
