/*
 * Checks that a document read by UTLF and written back comes out identical, and that malformed
 * documents and empty IDs raise UTLFException.
 */
import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UString;

public class UTLFTest
{
  @Test
  public void	writtenDocumentReadsBackTheSame() throws Exception {
    // The text is laid out exactly as UTLF.write writes it, with two-space indents and no key
    // attribute for the empty key, so the round trip can compare whole strings.
    String	doc	= "<UTLF>\n"
      + "  <Dict key=\"A\">\n"
      + "    <String key=\"k\">x &amp; y &lt;z&gt; &quot;q&quot;</String>\n"
      + "    <String key=\"k\">second</String>\n"
      + "  </Dict>\n"
      + "  <Reference>EDB:1</Reference>\n"
      + "  <Date key=\"EDB:2\">2026-11-30</Date>\n"
      + "</UTLF>\n";
    UTLF		utlf	= new UTLF(new StringReader(doc));
    // The escaped text arrives decoded, and path A,k collects both k entries in document order.
    assertEquals("[x & y <z> \"q\", second]",utlf.getNodeObjectList(UString.class,new UPath("A","k")).toString());

    StringWriter	out	= new StringWriter();
    utlf.write(out);
    assertEquals(doc,out.toString());
  }

  @Test
  public void	badDocumentsAndIdsAreUTLFExceptions() {
    // The first has month 13, which raises DateTimeParseException inside UDate; the second is
    // unclosed XML, which raises SAXException; both must arrive wrapped.
    String[]	bad	= { "<UTLF><Date>2026-13-01</Date></UTLF>", "<UTLF><String>open</UTLF>" };
    for(String doc : bad) {
      try {
        new UTLF(new StringReader(doc));
        fail(doc);
      } catch(Exception ex) {
        // Comparing the exact class also fails on a subclass or on an unwrapped parser exception.
        assertEquals(UTLFException.class,ex.getClass());
      }
    }
    try {
      new UTLFId("");
      fail();
    } catch(UTLFException ex) {
    }
  }
}
