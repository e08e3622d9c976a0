/*
 * OkHttp cookie jar held in memory. Cookies from responses are stored, replacing any with the same
 * name and domain. Each request receives the unexpired ones that match its URL. Both OkHttp
 * callbacks are synchronized on the jar.
 */
package com.calvofen.sdk.services.authenticate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the backend sets, and sends them back to it.
 */
public class CalvofenCookieJar implements CookieJar {
    private final List<Cookie> cookies = new ArrayList<>();

    public CalvofenCookieJar(String url) {
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            cookies.removeIf(kept -> kept.name().equals(cookie.name()) && kept.domain().equals(cookie.domain()));
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Expired cookies are dropped from the store here, when cookies are read, rather than when
        // they are saved.
        cookies.removeIf(cookie -> cookie.expiresAt() < now);
        for (Cookie cookie : cookies) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    /**
     * The cookies to send to the url.
     */
    public List<Cookie> getCookies(String url) {
        // A null or unparseable URL yields an empty list.
        HttpUrl httpUrl = null == url ? null : HttpUrl.parse(url);
        return null == httpUrl ? new ArrayList<>() : loadForRequest(httpUrl);
    }
}
