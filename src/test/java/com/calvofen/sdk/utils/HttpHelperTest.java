/*
 * Drives HttpHelper.promise against a MockWebServer through a Retrofit interface that uses the
 * Jackson converter. A successful answer resolves with the decoded body. A 403 with an error body
 * rejects with a ServerErrorException that carries the origin passed in, the parsed error fields
 * and the HTTP code. A null call rejects with IllegalArgumentException. Each test completes one
 * CompletableFuture from both the then and the error callbacks, so a single get with a five second
 * limit waits for whichever arrives.
 */
package com.calvofen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.events.promises.ServerErrorException;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.utils.converter.JacksonConverterFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
  interface Offers {
    @POST("v1/offers")
    Call<OfferDescription> send(@Body OfferDescription offer);
  }

  private final MockWebServer server = new MockWebServer();

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  private Offers offers() {
    // The base URL is the server root, so the POST lands on /v1/offers of the mock.
    return new Retrofit.Builder().baseUrl(server.url("/"))
      .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper())).build().create(Offers.class);
  }

  @Test
  public void jacksonCarriesTheBodiesBothWays() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"type\":\"answer\",\"sdp\":\"v=0\",\"oid\":\"7\"}"));
    CompletableFuture<Object> answer = new CompletableFuture<>();

    HttpHelper.promise(offers().send(new OfferDescription("offer", "v=0", "6")), ServerErrorOrigin.JOIN)
      .then(result -> {
        // result.object holds the body decoded by Jackson.
        answer.complete(result.object);
      })
      .error(answer::complete);

    OfferDescription description = (OfferDescription) answer.get(5, TimeUnit.SECONDS);
    assertEquals("answer", description.type);
    assertEquals("7", description.oid);
    // The recorded request shows the outgoing object serialized by the same converter, with its
    // fields in this order.
    assertEquals("{\"type\":\"offer\",\"sdp\":\"v=0\",\"oid\":\"6\"}", server.takeRequest().getBody().readUtf8());
  }

  @Test
  public void aServerErrorIsWrappedWithItsOriginAndMessage() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(403)
      .setBody("{\"error_reason\":\"forbidden\",\"error_code\":12,\"error_description\":\"not invited\"}"));
    CompletableFuture<Object> answer = new CompletableFuture<>();

    // then also completes the future, so a wrong success would surface as a ClassCastException on
    // the cast below rather than as a hang.
    HttpHelper.promise(offers().send(new OfferDescription()), ServerErrorOrigin.JOIN)
      .then(answer::complete)
      .error(answer::complete);

    ServerErrorException error = (ServerErrorException) answer.get(5, TimeUnit.SECONDS);
    assertEquals(ServerErrorOrigin.JOIN, error.origin);
    assertEquals("forbidden", error.error.errorReason);
    assertEquals(12, error.error.errorCode);
    assertEquals(403, error.httpException.code);
  }

  @Test
  public void aMissingCallRejects() throws Exception {
    CompletableFuture<Object> answer = new CompletableFuture<>();
    // A null call has nothing to send, so no response is queued for this test.
    HttpHelper.promise(null, ServerErrorOrigin.SUBSCRIBE).then(answer::complete).error(answer::complete);
    assertTrue(answer.get(5, TimeUnit.SECONDS) instanceof IllegalArgumentException);
  }
}
