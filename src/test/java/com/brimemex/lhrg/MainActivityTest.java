package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MyGLSurfaceView findGlView(View view) {
        if (view instanceof MyGLSurfaceView) return (MyGLSurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MyGLSurfaceView found = findGlView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startsThroughOnCreateAndAnswersUnityInitFinished() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (String helper : new String[] {"mAliSDKAgent", "mXgPush", "mPhoneCamera", "mBrightManager", "mAliyun"}) {
            Field field = MainActivity.class.getDeclaredField(helper);
            field.setAccessible(true);
            assertNotNull(helper, field.get(activity));
        }
        MyGLSurfaceView gl = findGlView(activity.getWindow().getDecorView());
        assertNotNull(gl);
        assertEquals(1, gl.getLayoutParams().width);
        assertTrue(activity.IsSDKInit());

        activity.UnityInitFinished();
        assertEquals("CGAndroid.OnSDKInit(success)", UnityMessages.all().get(0));
    }
}
