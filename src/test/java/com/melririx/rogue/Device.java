package com.melririx.rogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The device's part in tests: the Play Store's billing service, the main looper, and what the engine heard.
public class Device
{
	public static PlayStoreBillingService InstallPlayStore()
	{
		Application app = RuntimeEnvironment.getApplication();
		PlayStoreBillingService store = new PlayStoreBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", PlayStoreBillingService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, store);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = name.getPackageName();
		info.serviceInfo.name = name.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		return store;
	}

	// Runs the main looper until bDone holds (the work may be on other threads)
	public static void Await(BooleanSupplier bDone)
	{
		for (int i = 0; i < 2000 && !bDone.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
		if (!bDone.getAsBoolean())
			throw new AssertionError("it never came");
	}

	// Waits until the engine has heard a call starting with sPrefix; returns the last such call
	public static String AwaitEngine(String sPrefix)
	{
		Await(() -> !Engine(sPrefix).isEmpty());
		List<String> calls = Engine(sPrefix);
		return calls.get(calls.size() - 1);
	}

	// Waits until the app has logged a line holding sText; returns the last such line
	public static String AwaitLog(String sText)
	{
		String[] sLast = new String[1];
		Await(() ->
		{
			for (ShadowLog.LogItem item : ShadowLog.getLogs())
				if (item.msg != null && item.msg.contains(sText))
					sLast[0] = item.msg;
			return sLast[0] != null;
		});
		return sLast[0];
	}

	// The calls the engine stand-in logged, in order, that start with sPrefix
	public static List<String> Engine(String sPrefix)
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RogueNative"))
			if (item.msg.startsWith(sPrefix))
				calls.add(item.msg);
		return calls;
	}
}
