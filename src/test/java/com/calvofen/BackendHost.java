package com.calvofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.services.CalvofenDispatcher;
import com.calvofen.sdk.utils.CalvofenEnvironmentHolder;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The host's part for the SDK: the backend stand-in started, the app's backend setting pointed at
 * it, and the manifest's providers installed as Android does at the app's start.
 */
public final class BackendHost {
  private BackendHost() {
  }

  @SuppressWarnings("unchecked")
  public static ConferencingBackend start() throws Exception {
    // a new process: no SDK yet, nobody on the bus
    ReflectionHelpers.setStaticField(CalvofenSDK.class, "CurrentInstance", null);
    // Cleared first, so getDefault below builds a new bus.
    ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    // The dispatcher keeps the bus in a static field, so it is pointed at the new one; otherwise
    // it would keep the previous test's bus.
    ReflectionHelpers.setStaticField(CalvofenDispatcher.class, "eventBus", EventBus.getDefault());
    ConferencingBackend backend = new ConferencingBackend();
    String url = backend.start();
    Application app = RuntimeEnvironment.getApplication();
    // Written before the providers are created below, as at a real app start, where the metadata
    // exists first.
    Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    settings.putString(CalvofenEnvironmentHolder.SERVER_URL, url);
    settings.putString(CalvofenEnvironmentHolder.TELEMETRY_SERVER_URL, url);
    settings.putString(CalvofenEnvironmentHolder.SOCKET_URL, url.replaceFirst("^http", "ws") + "ws");
    for (ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      // Each provider gets its manifest ProviderInfo, so it sees its own authority.
      Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
    }
    // the file provider's paths are of this test's data folder: a later test finds its own
    ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    // The caller stops the backend after the test.
    return backend;
  }
}
