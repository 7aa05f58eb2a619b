/*
 * Returns the AD_SERVICES extension version via ExtensionVersion on API 30 and up, and 0 on older
 * devices.
 */
package app.sdk;

import android.os.Build;

public final class SdkVersion {
	
	public static final SdkVersion INSTANCE = new SdkVersion();
	
	private SdkVersion (){
		
	}
	
	public final int getExtensionVersion () {
		int version = Build.VERSION.SDK_INT;
		if (version >= 30) {
			return ExtensionVersion.INSTANCE.getExtensionVersion();
		} else {
			return 0;
		}
	}
		
}
