/*
 * Ordered multi-map from keys to UObject values, kept as two parallel lists that addNodeObject
 * grows together, so keys may repeat. Single lookups return the first match, list lookups return
 * every match of a type, and write serializes each entry as an XML element named after its value
 * class.
 */
package jp.ac.tokushima_u.db.utlf.content;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UDict extends UObject
{
  List<String>	keys	= new ArrayList<String>();
  List<UObject>	objects	= new ArrayList<UObject>();

  public void	addNodeObject(String key,UObject o) {
    keys.add(key);
    objects.add(o);
  }

  /**
   * The first entry with the key wins; an absent key gives null.
   */
  public UObject	getNodeObject(String key) {
    int		i	= keys.indexOf(key);
    return (i < 0) ? null : objects.get(i);
  }

  public <T> List<T>	getObjectList(Class<T> c,String key) {
    List<T>	list	= new ArrayList<T>();
    for(int i = 0;i < keys.size();i ++) {
      if(keys.get(i).equals(key) && c.isInstance(objects.get(i))) {
        list.add(c.cast(objects.get(i)));
      }
    }
    return list;
  }

  public Set<String>	getKeySet() {
    return new LinkedHashSet<String>(keys);
  }

  /**
   * True only when at least one entry exists and every entry has the empty key, as in an unkeyed
   * list of References; an empty dictionary gives false.
   */
  public boolean	isSingleAndNullKeyed() {
    return getKeySet().equals(Set.of(""));
  }

  public void	write(Writer dst,String indent) throws IOException {
    for(int i = 0;i < keys.size();i ++) {
      UObject	o	= objects.get(i);
      // Drops the class name's first letter, so UString becomes String, matching the tags
      // UTLF.toDict accepts.
      String	type	= o.getClass().getSimpleName().substring(1);
      // An empty key writes no key attribute, which reads back as an empty key.
      dst.write(indent + "<" + type + (keys.get(i).isEmpty() ? "" : " key=\"" + escape(keys.get(i)) + "\""));
      if(o instanceof UDict) {
        dst.write(">\n");
        ((UDict)o).write(dst,indent + "  ");
        dst.write(indent + "</" + type + ">\n");
      } else {
        dst.write(">" + escape(o.toString()) + "</" + type + ">\n");
      }
    }
  }

  /**
   * & is replaced first so the ampersands added by the later replacements are not escaped twice.
   */
  static String	escape(String text) {
    return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
  }
}
