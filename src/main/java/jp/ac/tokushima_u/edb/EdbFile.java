/*
 * Opens a file as a raw byte stream, throwing FileNotFoundException when it is missing or
 * unreadable; the caller closes the stream.
 */
package jp.ac.tokushima_u.edb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class EdbFile
{
  public static InputStream	openForRead(File file) throws FileNotFoundException {
    return new FileInputStream(file);
  }
}
