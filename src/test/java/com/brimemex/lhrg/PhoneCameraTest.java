/*
 * Checks the camera and gallery bridge. TakePicture and TakeVideo start capture, pick or crop
 * activities. Robolectric's ShadowActivity hands back the result, and the activity then writes the
 * file into the given folder and answers the game as Object.Method(arg) through UnityMessages.
 * Files passed to other apps go out as FileProvider content URIs under the package name plus
 * ".provider". Images are plain black JPEGs written with ImageIO, and their sizes are read back
 * with a bounds-only decode.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhoneCameraTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's data folder in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        dir = activity.getFilesDir() + "/";
    }

    private static void jpeg(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static int[] size(String path) {
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void capturesScalesAndAnswersTheGame() throws Exception {
        // The camera writes to name_temp.jpg, which is shared through the provider rather than as
        // a file URI.
        activity.TakePicture(dir, "p", true, 0, 10000, "OnPhoto", "Camera", "OnLog");
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".provider", out.getAuthority());
        assertTrue(out.getPath().endsWith("/p_temp.jpg"));

        jpeg(new File(dir + "p_temp.jpg"), 200, 100);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("Camera.OnPhoto(p)"), UnityMessages.all());
        // With the smaller limit of 10000, a 200x100 capture is saved scaled down to 192x96, and a
        // small "_mini" copy is also written. The temp file is then removed.
        assertTrue(Arrays.equals(new int[] {192, 96}, size(dir + "p.jpg")));
        assertTrue(new File(dir + "p_mini.jpg").exists());
        assertFalse(new File(dir + "p_temp.jpg").exists());

        // A cancelled capture answers nothing.
        activity.TakePicture(dir, "q", true, 0, 10000, "OnPhoto", "Camera", "OnLog");
        // Cancelled and empty captures both leave the message count at the one earlier answer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, UnityMessages.all().size());
        // Nor does a capture that left no photo behind.
        activity.TakePicture(dir, "r", true, 0, 10000, "OnPhoto", "Camera", "OnLog");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, UnityMessages.all().size());

        // The cache folders, where a game keeps temporary files, are shared through the provider too.
        activity.TakePicture(activity.getCacheDir() + "/", "c", true, 0, 10000, "OnPhoto", "Camera", "OnLog");
        Uri cached = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", cached.getScheme());
    }

    @Test
    public void picksFromGalleryAndCropsIcons() throws Exception {
        File picked = new File(dir + "picked.jpg");
        jpeg(picked, 300, 200);
        // With the large limit of 1000000, a 300x200 gallery pick is kept at full size.
        activity.TakePicture(dir, "g", false, 0, 1000000, "OnPhoto", "Camera", "OnLog");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(Arrays.equals(new int[] {300, 200}, size(dir + "g.jpg")));
        assertTrue(new File(dir + "g_mini.jpg").exists());

        activity.TakePicture(dir, "i", true, 1, 1000000, "OnIcon", "Camera", "OnLog");
        jpeg(new File(dir + "i_temp.jpg"), 300, 200);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Mode 1 does not answer on capture. It first starts a crop of the content URI that writes
        // to a file URI of i.jpg, so only the gallery answer exists until the crop returns.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("file://" + dir + "i.jpg"), crop.getParcelableExtra("output"));
        assertEquals("content", crop.getData().getScheme());
        assertEquals(Collections.singletonList("Camera.OnPhoto(g)"), UnityMessages.all());

        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Camera.OnPhoto(g)", "Camera.OnIcon(i)"), UnityMessages.all());
        assertFalse(new File(dir + "i_temp.jpg").exists());
    }

    @Test
    public void recordsOrCopiesPickedVideosWithinTheLimit() throws Exception {
        // The quality, size limit and duration arguments are passed on as the standard capture
        // extras. The recording goes to name.mp4.
        activity.TakeVideo(dir, "v", true, "OnVideo", "Camera", "OnLog", 1, 5000, 30);
        Intent record = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        assertEquals(1, record.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        assertEquals(5000, record.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, -1));
        assertEquals(30, record.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
        assertTrue(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith("/v.mp4"));

        File clip = new File(activity.getCacheDir(), "clip.3gp");
        byte[] bytes = new byte[100];
        Arrays.fill(bytes, (byte) 7);
        Files.write(clip.toPath(), bytes);
        // A picked video is copied byte for byte, and its extension from the source name is kept:
        // clip.3gp gives w.3gp.
        activity.TakeVideo(dir, "w", false, "OnVideo", "Camera", "OnLog", 1, 5000, 30);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(dir + "w.3gp").toPath())));

        // The 100-byte clip is over the 99 limit, so the answer is a failure, 0x.3gp, and no file
        // is written.
        activity.TakeVideo(dir, "x", false, "OnVideo", "Camera", "OnLog", 1, 99, 30);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // A video whose name has no extension can't be named: that is a failure too.
        File bare = File.createTempFile("clip", "", new File(System.getProperty("java.io.tmpdir")));
        bare.deleteOnExit();
        Files.write(bare.toPath(), bytes);
        activity.TakeVideo(dir, "y", false, "OnVideo", "Camera", "OnLog", 1, 5000, 30);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bare)));
        // The leading digit is 1 for success and 0 for failure. A source without an extension
        // fails with the .mp4 default name.
        assertEquals(Arrays.asList("Camera.OnVideo(1w.3gp)", "Camera.OnVideo(0x.3gp)", "Camera.OnVideo(0y.mp4)"), UnityMessages.all());
        assertFalse(new File(dir + "x.3gp").exists());
    }
}
