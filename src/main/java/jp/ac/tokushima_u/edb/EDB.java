/*
 * Holds mode flags for the EDB client and sets up client-certificate TLS for every later HTTPS
 * connection in the process. pkiInitialize loads a PKCS12 keystore with one password that serves
 * both the store and its keys, then installs the resulting socket factory as the
 * HttpsURLConnection default.
 */
package jp.ac.tokushima_u.edb;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EDB
{
  boolean	standalone		= false;
  boolean	textOperationVerbose	= true;

  public void	standalone() {
    standalone	= true;
  }

  public void	setTextOperationVerbose(boolean verbose) {
    textOperationVerbose	= verbose;
  }

  public boolean	pkiInitialize(String file,char[] password) {
    try(InputStream in = EdbFile.openForRead(new File(file))) {
      KeyStore		keystore	= KeyStore.getInstance("PKCS12");
      keystore.load(in,password);
      KeyManagerFactory	kmf	= KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keystore,password);
      SSLContext	context	= SSLContext.getInstance("TLS");
      // A null trust manager list makes the context use the platform's default trust store.
      context.init(kmf.getKeyManagers(),null,null);
      HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
      return true;
    } catch(Exception ex) {
      System.err.println(ex);
      return false;
    }
  }
}
