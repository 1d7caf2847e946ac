package com.melririx.solitaire_iv;

import com.melririx.rogue.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start: `mvn -q test -Dtest=Start` runs the launcher activity as the device would, its log on standard output.
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Device.InstallPlayStore();
		ActivityController<HardwoodSolitaireIV> controller = Robolectric.buildActivity(HardwoodSolitaireIV.class);
		controller.create().start().resume().visible();
		Device.AwaitEngine("SetView(");
		Device.AwaitEngine("SetHasInAppBilling(android_market");
		Device.AwaitLog("Query inventory finished.");
		controller.pause().destroy();
	}
}
