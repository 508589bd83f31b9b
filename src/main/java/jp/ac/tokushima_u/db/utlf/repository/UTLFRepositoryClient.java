/*
 * Fetches a UTLF document by trying each repository prefix in order with the URL-encoded ID
 * appended, and returns the first response that parses.
 */
package jp.ac.tokushima_u.db.utlf.repository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;

public class UTLFRepositoryClient
{
  List<String>	prefixes;

  public UTLFRepositoryClient(List<String> p) {
    prefixes	= p;
  }

  public UTLF	retrieve(UTLFId id) throws UTLFException {
    for(String prefix : prefixes) {
      // Example: prefix file:/repo/ and ID EDB:1 give file:/repo/EDB%3A1. An I/O or parse failure
      // moves on to the next prefix.
      try(Reader src = new InputStreamReader(new URL(prefix + TextUtility.textURLEncode(id.toString())).openStream(),"UTF-8")) {
        return new UTLF(src);
      } catch(UTLFException | IOException ex) {
      }
    }
    // Reached when every prefix failed or the list is empty.
    throw new UTLFException("not found in the repositories : " + id);
  }
}
