/*
 * IOException subtype carrying a message, for codec failures.
 */
package obbetra.filexpert.codec;

import java.io.IOException;

public class CodecException
 extends IOException
{
 public CodecException( String s )
  {
    super( s );
  }
}
