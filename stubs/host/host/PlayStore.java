package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.PlayStoreBillingService;

import org.robolectric.RuntimeEnvironment;

/**
 * Host part: installs the Play Store's billing service stand-in, so that the package manager
 * offers it and binding it connects to it.
 */
public class PlayStore {
	public static PlayStoreBillingService install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayStoreBillingService service = new PlayStoreBillingService(app);
		Intent intent = new Intent(PlayStoreBillingService.ACTION).setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = component.getPackageName();
		info.serviceInfo.name = component.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
		return service;
	}
}
