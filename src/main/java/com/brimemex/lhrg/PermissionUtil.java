/*
 * Asks the user, on Android 6.0 and later, for each permission the app's manifest requests that is
 * not yet granted, all in one dialog with request code 1. Earlier releases grant them at install,
 * so nothing is asked there, and a failed package lookup is only printed.
 */
package com.brimemex.lhrg;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	public static void checkPermissions(Activity mContext)
	{
		try {
			// 只有Android 6.0及以上的手机才需要检查权限  
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
				
				String[] requestedPermissions = packageInfo.requestedPermissions;
				List<String> needPermissions = new ArrayList<String>();
				for(int i = 0; i < requestedPermissions.length; i++) 
				{
					if (ContextCompat.checkSelfPermission(mContext, requestedPermissions[i]) 
							!= PackageManager.PERMISSION_GRANTED) 
					{
						needPermissions.add(requestedPermissions[i]);
					}						
				}
								
				// No dialog appears when everything is already granted; the answer comes back to
				// the activity's permission result callback under code 1.
				if (!needPermissions.isEmpty())
					ActivityCompat.requestPermissions(mContext, needPermissions.toArray(new String[0]), 1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
