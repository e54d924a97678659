package com.fenbevia.fenbevia;

import android.os.Environment;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;

import halo.BackendServer;

/**
 * The host's part, which Robolectric runs in place of MyApplication (it looks for "Test" + the
 * manifest's application name): a device with mounted storage, the sdk-sandbox flag that
 * ActivityGroup needs here, and the backend replacement on the port that fenbevia.domain names.
 * Then MyApplication starts as on a device.
 */
public class TestMyApplication extends MyApplication {
	private static BackendServer backend;

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		if (backend == null) {
			try {
				backend = BackendServer.start(Integer.getInteger("backend.port"));
				// shared with the other sandboxes of this run, which load their own copy of the classes
				System.getProperties().put("backend", backend);
			} catch (BindException e) {
				// already serving for another sandbox of this run
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		super.onCreate();
	}
}
