/*
 * Keeps a reference's raw text unchecked; toUTLFId validates it only when called and throws
 * UTLFException if it is empty.
 */
package jp.ac.tokushima_u.db.utlf.content;

import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;

public class UReference extends UObject
{
  String	id;

  public UReference(String i) {
    id	= i;
  }

  public UTLFId	toUTLFId() throws UTLFException {
    return new UTLFId(id);
  }

  public String	toString() {
    return id;
  }
}
