package com.calvofen.sdk.authent.injector;

import java.util.Collections;

import okhttp3.Interceptor;

/**
 * Network interceptors added to the SDK's HTTP clients; this build adds none.
 */
public class InterceptorInjectionFactory {
    public static final InterceptorInjectionFactory instance = new InterceptorInjectionFactory();

    public Iterable<Interceptor> interceptors() {
        // Empty and immutable: adding to it throws, so callers only iterate.
        return Collections.emptyList();
    }
}
