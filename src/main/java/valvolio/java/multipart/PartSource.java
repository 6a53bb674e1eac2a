/*
 * Describes a multipart source by its length, its file name and an InputStream from
 * createInputStream, which may throw IOException.
 */
package valvolio.java.multipart;

import java.io.IOException;
import java.io.InputStream;

public abstract interface PartSource
{
  public abstract long getLength();

  public abstract String getFileName();

  public abstract InputStream createInputStream()
    throws IOException;
}
