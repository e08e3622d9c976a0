/*
 * Robolectric tests of the SDK's start-up against the local backend that BackendHost starts before
 * each test and stops after it. The first test checks that the manifest's providers alone create
 * an uninitialized SDK whose user agent names the host app. The second initializes with a key and
 * calls every static accessor that returns a service. It then checks that switching region
 * rebuilds the conference REST service and that the log level filters logger output.
 */
package com.calvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.logger.LogLevel;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractCalvofenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class CalvofenSDKTest {
  private ConferencingBackend backend;

  @Before
  public void setUp() throws Exception {
    backend = BackendHost.start();
  }

  @After
  public void tearDown() throws Exception {
    // Stops the backend started in setUp, so the next test can start its own.
    backend.stop();
  }

  @Test
  public void theManifestsProviderCreatesTheSdkAndNamesTheAppInTheUserAgent() {
    // The SDK instance exists only because BackendHost installed the manifest's providers; no
    // initialize call has run yet.
    assertFalse(CalvofenSDK.instance().isInitialized());
    String userAgent = UserAgentHelper.setUserAgent(new Request.Builder().url("http://127.0.0.1/"), "3.7.2")
      .build().header("User-Agent");
    // Only the prefix is checked: the app's package, version and build, then the platform.
    assertTrue(userAgent, userAgent.startsWith("com.renbeto/1.0 (build: 1; Android 35;"));
  }

  @Test
  public void initializedWithKeyAndSecretEveryAccessorGivesItsService() throws Exception {
    // The backend.key system property can override the key.
    CalvofenSDK.initialize(System.getProperty("backend.key", "renbeto-key"), "any");
    assertTrue(CalvofenSDK.instance().isInitialized());

    int services = 0;
    // Each matching method is invoked with a null receiver, so all of them must be static; each
    // result must be an instance of its declared return type.
    for (Method accessor : CalvofenSDK.class.getMethods()) {
      if (AbstractCalvofenService.class.isAssignableFrom(accessor.getReturnType()) && accessor.getParameterCount() == 0) {
        assertTrue(accessor.getName(), accessor.getReturnType().isInstance(accessor.invoke(null)));
        services++;
      }
    }
    // Adding or removing such an accessor changes this count.
    assertEquals(15, services);
    Object conferences = CalvofenSDK.instance().getCalvofenHttp().getServiceFallback(IRestApiConferenceAccess.class);
    CalvofenSDK.region("eu");
    // A different object after the region change shows the REST services were rebuilt for the new
    // region.
    assertNotSame(conferences, CalvofenSDK.instance().getCalvofenHttp().getServiceFallback(IRestApiConferenceAccess.class));

    CalvofenSDK.setLogLevel(LogLevel.ERROR);
    // Earlier logs are cleared so only the two calls below count: at ERROR, the debug line is
    // dropped and the error line kept.
    ShadowLog.clear();
    CalvofenLogger logger = new CalvofenLogger("Level");
    logger.d("dropped");
    logger.e("kept");
    assertEquals(1, ShadowLog.getLogsForTag("Level").size());
  }
}
