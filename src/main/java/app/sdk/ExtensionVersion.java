/*
 * Reads the AD_SERVICES SDK extension version; NewApi lint is suppressed because SdkVersion calls
 * it only on API 30 and up.
 */
package app.sdk;

import android.os.ext.SdkExtensions;

final class ExtensionVersion {
	
	public static final ExtensionVersion INSTANCE = new ExtensionVersion();
	
	private ExtensionVersion (){
		
	}
	
	@android.annotation.SuppressLint("NewApi")
	public final int getExtensionVersion () {
		return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
	}
		
}
