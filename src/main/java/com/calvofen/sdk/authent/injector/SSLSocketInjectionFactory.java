package com.calvofen.sdk.authent.injector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;

/**
 * Certificate pinning and TLS settings for the SDK's HTTP clients. This build pins nothing and
 * keeps the platform's TLS, so both give null.
 */
public final class SSLSocketInjectionFactory {
    /**
     * Not instantiable; only the static factories are used.
     */
    private SSLSocketInjectionFactory() {
    }

    public static CertificatePinner createPinner() {
        return null;
    }

    public static SSLSocketAndX509Holder create() {
        return null;
    }

    /**
     * Groups a socket factory, a trust manager and a hostname verifier applied together.
     */
    public interface SSLSocketAndX509Holder {
        SSLSocketFactory sslSocketFactory();

        X509TrustManager trustManager();

        HostnameVerifier hostNameVerifier();
    }
}
