/*
 * Template for line-based text decoders. decodeBuffer wraps the input in a PushbackInputStream,
 * calls onDecodeStart, then repeatedly asks for a line length, splits it into chunks for
 * decodeLine and calls onLineEnd. The loop ends only when a hook throws EndOfDataException, after
 * which onDecodeEnd runs; other IOExceptions propagate without it. Subclasses supply chunk and
 * line sizes and override decodeLine, whose default throws at once.
 */
package obbetra.filexpert.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class StreamDecoder
{
  /**
   * Returns the count read, or -1 only when the very first read hits end of stream; a count below
   * len means the stream ended mid-chunk.
   */
  protected int readBytes( InputStream in, byte[] buf, int off, int len )
   throws IOException
  {
    int i;

    for ( i = 0; i < len; i++ )
     {
       int b = in.read();
       if ( b != -1 )
        buf[i + off] = (byte) b;
       else
        return i != 0 ? i : -1;
     }

    return i;
  }

  public void decodeBuffer( InputStream in, OutputStream out )
   throws IOException
  {
    int i;
    PushbackInputStream pbin;

    pbin = new PushbackInputStream( in );

    onDecodeStart( pbin, out );
    try
     {
       while (true)
        {
          int length = getLineLength( pbin, out );
          // E.g. 4 bytes per chunk and length 10: chunks at 0 and 4, then a final 2-byte chunk;
          // length 8 gives two 4-byte chunks; length 0 makes one zero-length call.
          for ( i = 0; i + getBytesPerLine() < length; i += getBytesPerLine() )
           decodeLine( pbin, out, getBytesPerLine() );

          if ( i + getBytesPerLine() == length )
           decodeLine( pbin, out, getBytesPerLine() );
          else
           decodeLine( pbin, out, length - i );

          onLineEnd( pbin, out );
        }
     }
    catch ( EndOfDataException e )
     {
       onDecodeEnd( pbin, out );
     }
  }

  public byte[] decodeString( String s )
   throws IOException
  {
    byte[] asBytes = new byte[s.length()];
    // This getBytes form keeps only the low byte of each char, so input must be single-byte text.
    s.getBytes( 0, s.length(), asBytes, 0 );
    ByteArrayInputStream in = new ByteArrayInputStream( asBytes );
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    decodeBuffer( in, out );

    return out.toByteArray();
  }

  protected abstract int getBytesPerLine();

  protected abstract int getDecodedLineSize();

  protected void onDecodeStart( PushbackInputStream in, OutputStream out )
  {
  }

  protected void decodeLine( PushbackInputStream in, OutputStream out, int len )
   throws IOException
  {
    throw new EndOfDataException();
  }

  protected void onDecodeEnd( PushbackInputStream in, OutputStream out )
  {
  }

  protected int getLineLength( PushbackInputStream in, OutputStream out )
  {
    return getDecodedLineSize();
  }

  protected void onLineEnd( PushbackInputStream in, OutputStream out )
  {
  }
}
