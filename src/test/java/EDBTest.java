/*
 * Checks that pkiInitialize succeeds with the keystore's own password and fails with any other.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.ac.tokushima_u.edb.EDB;

public class EDBTest
{
  @Rule
  public TemporaryFolder	tmp	= new TemporaryFolder();

  @Test
  public void	pkiInitializeNeedsThePassword() throws Exception {
    File	file	= tmp.newFile("client.p12");
    KeyStore	ks	= KeyStore.getInstance("PKCS12");
    // Loading null creates an empty keystore, which is then stored under the password secret.
    ks.load(null,null);
    FileOutputStream	out	= new FileOutputStream(file);
    ks.store(out,"secret".toCharArray());
    out.close();
    assertTrue(new EDB().pkiInitialize(file.getPath(),"secret".toCharArray()));
    // The failed call leaves in place the JVM-wide socket factory that the first call installed.
    assertFalse(new EDB().pkiInitialize(file.getPath(),"wrong".toCharArray()));
  }
}
