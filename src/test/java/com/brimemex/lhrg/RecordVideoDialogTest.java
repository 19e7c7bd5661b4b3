/*
 * Exercises RecordVideoDialog as MainActivity shows it under Robolectric. open() builds the
 * activity, brings up the dialog, fakes the surface coming up and pulls the private camera out by
 * reflection, leaving holder and button in fields for the tests. The tests then press the button
 * and check the private MediaRecorder's state, the camera, the button's drawable and the window
 * brightness, so they depend on the dialog's private field names and its view order.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoDialogTest {
    /**
     * Reads a private field declared on RecordVideoDialog itself, since getDeclaredField skips
     * inherited ones; renaming mCamera or mediarecorder in the dialog makes these tests throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = RecordVideoDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MainActivity activity;
    private Dialog dialog;
    private ShadowSurfaceView.FakeSurfaceHolder holder;
    private Button button;

    /** Opens the dialog the way the game does and lets its surface come up: the preview starts. */
    private Camera open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.StartVideoRecord();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordVideoDialog && dialog.isShowing());

        // Expects the content view's first child to be a ViewGroup holding the SurfaceView at
        // index 0 and the record button at index 1; reordering the dialog's views breaks these
        // casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        holder = shadowOf((SurfaceView) layout.getChildAt(0)).getFakeSurfaceHolder();
        // Robolectric never creates a real surface, so each registered callback is told by hand;
        // the looper is then idled so work queued from surfaceCreated runs before the camera is
        // read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
        button = (Button) layout.getChildAt(1);
        return (Camera) field(dialog, "mCamera");
    }

    @Test
    public void previewsRecordsOnFirstPressAndStopsOnSecond() throws Exception {
        Camera camera = open();
        assertTrue(shadowOf(camera).isPreviewing());
        // 1.0 is full brightness while the dialog is open; after it closes, a negative value
        // (Android's -1 means no override) shows the window went back to the system setting.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Robolectric's camera lists only "auto" focus: the preview keeps it rather than fail.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());

        String pkg = activity.getPackageName();
        // Drawables are compared by the resource id they were inflated from, looked up by name:
        // video_start before recording, video_ending while recording.
        assertEquals(activity.getResources().getIdentifier("video_start", "drawable", pkg), shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        MediaRecorder recorder = (MediaRecorder) field(dialog, "mediarecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals("/sdcard/myVideo.3gp", shadowOf(recorder).getOutputPath());
        assertEquals(activity.getResources().getIdentifier("video_ending", "drawable", pkg), shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(dialog.isShowing());
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void surfaceLostWhileRecordingFinishesTheRecording() throws Exception {
        Camera camera = open();
        button.performClick();
        MediaRecorder recorder = (MediaRecorder) field(dialog, "mediarecorder");
        // Tells the dialog its surface went away while it is still recording, without a second
        // press.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
    }
}
