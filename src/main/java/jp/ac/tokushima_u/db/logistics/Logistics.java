/*
 * Builds repository clients from one of two sources: the system property utlf.repository, which
 * gives one prefix, or the GET strings of a dictionary, which give prefixes in document order.
 */
package jp.ac.tokushima_u.db.logistics;

import java.util.ArrayList;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UString;
import jp.ac.tokushima_u.db.utlf.repository.UTLFRepositoryClient;

public class Logistics
{
  public static UTLFRepositoryClient	createRepositoryClient() throws UTLFException {
    String	prefix	= System.getProperty("utlf.repository");
    // An unset or empty property is an error, not a client with no prefixes.
    if(!TextUtility.textIsValid(prefix)) {
      throw new UTLFException("no repository : set -Dutlf.repository=<URL> or give -conf");
    }
    return new UTLFRepositoryClient(List.of(prefix));
  }

  public static UTLFRepositoryClient	createRepositoryClient(UDict dict,boolean option) {
    List<String>	prefixes	= new ArrayList<String>();
    // Only UString entries under the key GET are taken; any other type under that key is skipped,
    // and no GET entries give an empty list, whose client fails every retrieve.
    for(UString s : dict.getObjectList(UString.class,"GET")) {
      prefixes.add(s.toString());
    }
    return new UTLFRepositoryClient(prefixes);
  }
}
