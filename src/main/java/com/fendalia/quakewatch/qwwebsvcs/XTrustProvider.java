package com.fendalia.quakewatch.qwwebsvcs;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * Security provider whose trust-manager factory accepts any server
 * certificate, so that "https" web service hosts with self-signed
 * certificates can be reached.  Installing it only makes its factory
 * available by name; the default trust-manager algorithm, which checks
 * server certificates, stays in use.
 */
public final class XTrustProvider extends Provider
{
  /** Name of the provider and of its trust-manager algorithm. */
  public static final String PROVIDER_NAME = "XTrustJSSE";

  /**
   * Creates the provider.
   */
  public XTrustProvider()
  {
    super(PROVIDER_NAME, "1.0",
                "Trust-manager factory that accepts any server certificate");
    put("TrustManagerFactory." + PROVIDER_NAME,
                                     TrustManagerFactoryImpl.class.getName());
  }

  /**
   * Installs the provider (if not already installed).
   */
  public static void install()
  {
    if(Security.getProvider(PROVIDER_NAME) == null)
      Security.insertProviderAt(new XTrustProvider(), 2);
  }

  /**
   * Trust-manager factory that hands out the accept-all trust manager.
   */
  public static final class TrustManagerFactoryImpl
                                              extends TrustManagerFactorySpi
  {
    protected void engineInit(KeyStore ks)
    {
    }

    protected void engineInit(ManagerFactoryParameters params)
    {
    }

    protected TrustManager[] engineGetTrustManagers()
    {
      return new TrustManager[] { new X509TrustManager()
          {
            public void checkClientTrusted(X509Certificate[] chain,
                                                            String authType)
            {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                                            String authType)
            {
            }

            public X509Certificate[] getAcceptedIssuers()
            {
              return new X509Certificate[0];
            }
          } };
    }
  }
}
