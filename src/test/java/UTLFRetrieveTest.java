/*
 * Exercises UTLFRetrieve against a file-URL repository in a temporary folder that holds the same
 * one-string document under the IDs EDB:1 and EDB:2. The tests expect single retrieval to write
 * the document to a writer using the utlf.repository property. They expect list retrieval to use
 * the GET prefixes of a -conf file and save each document under the -dir folder as its URL-encoded
 * ID plus .utlf.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;

public class UTLFRetrieveTest
{
  @Rule
  public TemporaryFolder	tmp	= new TemporaryFolder();

  String	doc	= "<UTLF>\n  <String key=\"title\">one</String>\n</UTLF>\n";
  File		repo;
  File		dir;
  File		conf;

  /**
   * FileWriter uses the platform default charset, which is harmless here because every text
   * written is plain ASCII.
   */
  File		write(File file,String text) throws Exception {
    FileWriter	w	= new FileWriter(file);
    w.write(text);
    w.close();
    return file;
  }

  @Before
  public void	setUp() throws Exception {
    repo	= tmp.newFolder("repo");
    dir		= tmp.newFolder("out");
    // The colons stay raw in the file name, because the encoded request EDB%3A1 is decoded back to
    // this name when the file URL is opened.
    write(new File(repo,"EDB:1"),doc);
    write(new File(repo,"EDB:2"),doc);
    // The first GET prefix names a folder that is not expected to exist, so retrieval has to fall
    // through to the second prefix, the real repository.
    conf	= write(tmp.newFile(),"<UTLF><Dict key=\"Repository\"><String key=\"GET\">file:/dead/</String>"
      + "<String key=\"GET\">" + repo.toURI() + "</String></Dict></UTLF>");
    // The field is static and would otherwise keep its value from an earlier test.
    UTLFRetrieve.repository_dict	= null;
  }

  @Test
  public void	retrieveWritesTheDocumentFromTheDefaultRepository() throws Exception {
    StringWriter	out	= new StringWriter();
    System.setProperty("utlf.repository",repo.toURI().toString());
    UTLFRetrieve.opRetrieve(out,new UTLFId("EDB:1"));
    // EDB:3 is in no repository; this call is expected to write nothing and not throw, so the
    // output holds exactly one copy of doc.
    UTLFRetrieve.opRetrieve(out,new UTLFId("EDB:3"));
    assertEquals(doc,out.toString());

    // With the property cleared there is no repository, and the next call is expected to throw
    // UTLFException.
    System.clearProperty("utlf.repository");
    try {
      UTLFRetrieve.opRetrieve(out,new UTLFId("EDB:1"));
      fail();
    } catch(UTLFException ex) {
    }
  }

  @Test
  public void	retrieveListOfReferencesSavesEachDocumentThatTheConfRepositoriesHold() throws Exception {
    UTLFRetrieve.opConfig	= new UTLFRetrieve.Config(new String[] { "-conf", conf.getPath(), "-dir", dir.getPath() });
    UTLFRetrieve.opRetrieveList(new StringReader("<UTLF><Reference>EDB:1</Reference><Reference>EDB:3</Reference>"
      + "<Reference>EDB:2</Reference></UTLF>"));
    // doc is already in the form UTLF.write produces, so a faithful copy has exactly its length.
    assertEquals(doc.length(),new File(dir,"EDB%3A1.utlf").length());
    // EDB:2 comes after the missing EDB:3 in the list, so its file shows that one failed ID does
    // not stop the rest.
    assertTrue(new File(dir,"EDB%3A2.utlf").exists());
    assertFalse(new File(dir,"EDB%3A3.utlf").exists());
  }

  @Test
  public void	retrieveListKeyedByIdSavesOnlyThoseSinceTheDay() throws Exception {
    // With -since, a list of Date entries keyed by ID selects each ID by its own date.
    UTLFRetrieve.opConfig	= new UTLFRetrieve.Config(new String[] { "-conf", conf.getPath(), "-dir", dir.getPath(), "-since", "2026-11-30" });
    UTLFRetrieve.opRetrieveList(new StringReader("<UTLF><Date key=\"EDB:1\">2026-11-30</Date>"
      + "<Date key=\"EDB:2\">2026-11-29</Date></UTLF>"));
    // The since day itself counts: EDB:1, dated that day, is saved, and EDB:2, one day earlier, is
    // not.
    assertTrue(new File(dir,"EDB%3A1.utlf").exists());
    assertFalse(new File(dir,"EDB%3A2.utlf").exists());

    // -last 3 is expected to set sinceDate to three days before today's date in UTC.
    UTLFRetrieve.opConfig	= new UTLFRetrieve.Config(new String[] { "-last", "3" });
    assertEquals(LocalDate.now(ZoneOffset.UTC).minusDays(3).toString(),UTLFRetrieve.opConfig.sinceDate.getText());
  }
}
