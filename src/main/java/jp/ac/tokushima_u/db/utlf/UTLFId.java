/*
 * Wraps an identifier that must be non-null and non-empty, else construction throws UTLFException;
 * toString returns it unchanged.
 */
package jp.ac.tokushima_u.db.utlf;

import jp.ac.tokushima_u.db.common.TextUtility;

public class UTLFId
{
  String	id;

  public UTLFId(String i) throws UTLFException {
    if(!TextUtility.textIsValid(i)) {
      throw new UTLFException("invalid UTLF-ID : \"" + i + "\"");
    }
    id	= i;
  }

  public String	toString() {
    return id;
  }
}
