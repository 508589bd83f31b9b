/*
 * Opens a file for writing UTF-8 text, replacing any existing content; the caller owns the writer
 * and must close it.
 */
package jp.ac.tokushima_u.db.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class IOUtility
{
  public static Writer	openWriter(File file)
    throws UnsupportedEncodingException, FileNotFoundException
  {
    return new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
  }
}
