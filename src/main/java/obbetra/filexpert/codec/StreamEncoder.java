/*
 * Template for block-based text encoders. encodeBuffer reads fixed-size blocks, splits each into
 * units for encodeAtom, and calls the line prefix and line end hooks around them. encodeStart must
 * run first because it creates printStream, which the default encodeLineEnd writes to. encodeBytes
 * runs this in memory and reads the output as ISO-8859-1.
 */
package obbetra.filexpert.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class StreamEncoder
{
  protected PrintStream printStream;

  /**
   * Fills up to the buffer's length, returning fewer only at end of stream; 0 means nothing was
   * left.
   */
  protected int readBlock( InputStream in, byte[] blockBuffer )
   throws IOException
  {
    int i;
    for ( i = 0; i < blockBuffer.length; i++ )
     {
       int b = in.read();
       if ( b == -1 )
        break;
       blockBuffer[i] = (byte) b;
     }

    return i;
  }

  protected abstract int getBytesPerUnit();

  public String encodeBytes( byte[] data )
  {
    String result;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayInputStream in = new ByteArrayInputStream( data );
    try
     {
       encodeBuffer( in, out );
       result = out.toString( "8859_1" );
     }
    catch ( Exception e )
     {
       // Any failure, including an unsupported charset name, becomes an Error.
       throw new Error( "CharacterEncoder.encode internal error" );
     }

    return result;
  }

  public void encodeBuffer( InputStream in, OutputStream out )
   throws IOException
  {
    int i;
    byte[] buffer = new byte[getBlockSize()];
    encodeStart( out );
    while (true)
     {
       int length = readBlock( in, buffer );
       if ( length == 0 )
        break;

       encodeLinePrefix( out, length );
       // E.g. unit 3 and 10 bytes: units at 0, 3 and 6, then a final 1-byte unit at 9.
       for ( i = 0; i < length; i += getBytesPerUnit() )
        if ( i + getBytesPerUnit() <= length )
         encodeAtom( out, buffer, i, getBytesPerUnit() );
        else
         encodeAtom( out, buffer, i, length - i );

       // A short block is the last one and gets no line end; input that is an exact multiple of
       // the block size ends with a line end followed by a zero read.
       if ( length < getBlockSize() )
        break;

       encodeLineEnd( out );
     }

    encodeEnd( out );
  }

  protected void encodeStart( OutputStream out )
  {
    printStream = new PrintStream( out );
  }

  protected void encodeLinePrefix( OutputStream out, int length )
  {
  }

  protected abstract void encodeAtom( OutputStream out, byte[] data, int offset,
   int length ) throws IOException;

  protected abstract int getBlockSize();

  protected void encodeEnd( OutputStream out )
  {
  }

  protected void encodeLineEnd( OutputStream out )
  {
    printStream.println();
  }
}
