/*
 * Overrides the brightness of the activity's window and, unless forced, never sets it above the
 * system brightness setting. m_bIsDark records whether an override is active. This lets onResume
 * lower the window level when the system setting has dropped in the meantime, and lets
 * BrightnessRecover hand control back to the system.
 */
package com.brimemex.lhrg;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

public class BrightManager {
	public BrightManager(Activity activity) {
		m_Activity = activity;
		m_bIsDark = false;
	}
	
	
	public void BrightnessSetValue(float brightValue, boolean isForce)
	{
		m_bIsDark = true;
		
		// Clamps the value to 0..1, the range of window screenBrightness; for example, 1.4 becomes
		// 1 and -0.2 becomes 0.
		if (brightValue < 0)
		{
			brightValue = 0f;
		}
		else if(brightValue > 1)
		{
			brightValue = 1f;
		}
		
		setBrightness(m_Activity, brightValue, isForce);
	}
	
	public void BrightnessRecover()
	{
		m_bIsDark = false;
		// -1 is the window's no-override value, so the system setting applies again.
		setBrightness(m_Activity, -1f, false);
	}
	
	public void onResume()
	{
		if (m_bIsDark)
		{
			// check whether in bright mode 
			float systemBright = getSystemBrightness(m_Activity);
			float appBright = getAppBrightness(m_Activity);
			
			// if in bright mode
			if (systemBright < appBright)
			{
				BrightnessSetValue(systemBright, false);
			}
		}
	}
	
    /* 获得系统亮度 */  
    private static float getSystemBrightness(Activity activity) {  
        if (activity == null) return 0;
        
    	int value = 0;       
        ContentResolver contentResolver = activity.getContentResolver();  
        try {  
            value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);  
        } catch (Settings.SettingNotFoundException e) {  
            e.printStackTrace();  
        }  
        // The setting runs from 0 to 255 and is scaled to 0..1, so 128 gives about 0.502; a
        // missing setting yields 0.
        return value/255f;  
    }
    
    /* 获得当前窗口亮度 */  
    private static float getAppBrightness(Activity activity) {  
        if (activity == null) return 0;
        
        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
        return lp.screenBrightness;  
    }
    
    private static void setBrightness(Activity activity, float brightValue, boolean isForce) {  
        if (activity == null) return;
        
        if (!isForce) {
        	float systemBright = getSystemBrightness(activity);
        	// Unless forced, the request is capped at the system level: with the system at 0.5,
        	// asking for 0.8 sets 0.5.
        	if (systemBright < brightValue && systemBright >= 0) {
        		brightValue = systemBright;
        	}
        }

        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
        lp.screenBrightness = brightValue;  
        activity.getWindow().setAttributes(lp);  
    }

    private boolean m_bIsDark;
    
    private Activity m_Activity;
}
