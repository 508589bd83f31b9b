/*
 * Reads a UTLF XML document into a tree of UDict, UString, UReference and UDate objects, looks up
 * values by a path of keys, and writes the tree back as XML. Parsing walks child elements
 * recursively: the tag name picks the object type and the key attribute becomes the dictionary
 * key. Parser, configuration and date errors all surface as UTLFException, while I/O errors pass
 * through as IOException. The root element's name is not checked; only its children are read.
 */
package jp.ac.tokushima_u.db.utlf;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.time.format.DateTimeParseException;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jp.ac.tokushima_u.db.common.IOUtility;
import jp.ac.tokushima_u.db.utlf.content.UDate;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UObject;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UReference;
import jp.ac.tokushima_u.db.utlf.content.UString;
import jp.ac.tokushima_u.edb.EdbFile;

public class UTLF
{
  UDict		dict;

  public UTLF(Reader src) throws UTLFException, IOException {
    try {
      DocumentBuilderFactory	factory	= DocumentBuilderFactory.newInstance();
      // External DTDs are neither fetched nor loaded, so a DOCTYPE that points elsewhere opens no
      // outside connection.
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD,"");
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
      DocumentBuilder	builder	= factory.newDocumentBuilder();
      // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
      // malformed XML such as an unclosed tag ends as a SAXException.
      builder.setErrorHandler(new DefaultHandler());
      dict	= toDict(builder.parse(new InputSource(src)).getDocumentElement());
    } catch(ParserConfigurationException | SAXException | DateTimeParseException ex) {
      // DateTimeParseException comes from UDate on a bad day such as month 13; only the message is
      // kept, not the cause.
      throw new UTLFException(ex.getMessage());
    }
  }

  public UTLF(File file) throws UTLFException, IOException {
    // The file's bytes are decoded as UTF-8.
    this(new InputStreamReader(EdbFile.openForRead(file),"UTF-8"));
  }

  /**
   * Text and comment nodes between elements are skipped, and an unknown tag aborts the whole
   * parse. Keys may repeat and order is kept; an element without a key attribute gets the empty
   * key, since getAttribute returns an empty string for an absent attribute.
   */
  static UDict	toDict(Element element) throws UTLFException {
    UDict	d	= new UDict();
    for(Node n = element.getFirstChild();n != null;n = n.getNextSibling()) {
      if(!(n instanceof Element)) {
        continue;
      }
      Element	e	= (Element)n;
      String	type	= e.getTagName();
      UObject	o;
      if("Dict".equals(type)) {
        o	= toDict(e);
      } else if("String".equals(type)) {
        // getTextContent joins all descendant text with entities already decoded, so &amp; arrives
        // as &.
        o	= new UString(e.getTextContent());
      } else if("Reference".equals(type)) {
        o	= new UReference(e.getTextContent());
      } else if("Date".equals(type)) {
        o	= new UDate(e.getTextContent());
      } else {
        throw new UTLFException("unknown object type : " + type);
      }
      d.addNodeObject(e.getAttribute("key"),o);
    }
    return d;
  }

  public UDict	getContentDict() {
    return dict;
  }

  /**
   * Walks every key but the last through nested dictionaries, taking the first entry for each key;
   * a missing key or a non-dictionary entry becomes an empty dictionary, so the result is an empty
   * list rather than an exception. The last key collects every matching entry of type c. Example:
   * path A,k over a Dict A holding two String k entries gives both strings in order. An empty path
   * throws ArrayIndexOutOfBoundsException.
   */
  public <T> List<T>	getNodeObjectList(Class<T> c,UPath path) {
    UDict	d	= dict;
    String[]	keys	= path.getKeys();
    for(int i = 0;i < keys.length - 1;i ++) {
      UObject	o	= d.getNodeObject(keys[i]);
      d	= (o instanceof UDict) ? (UDict)o : new UDict();
    }
    return d.getObjectList(c,keys[keys.length - 1]);
  }

  /**
   * Indents two spaces per nesting level; the writer is flushed but left open.
   */
  public void	write(Writer dst) throws IOException {
    dst.write("<UTLF>\n");
    dict.write(dst,"  ");
    dst.write("</UTLF>\n");
    dst.flush();
  }

  public void	save(File file) throws IOException {
    // try-with-resources closes the file even when writing fails.
    try(Writer dst = IOUtility.openWriter(file)) {
      write(dst);
    }
  }
}
