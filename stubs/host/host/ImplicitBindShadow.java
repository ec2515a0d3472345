package host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: lets the app bind a service with an implicit intent, as Android allows an app that
 * targets SDK 19 to do. Robolectric refuses it whatever the target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitBindShadow extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
