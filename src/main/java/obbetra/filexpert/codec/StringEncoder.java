package obbetra.filexpert.codec;

import java.io.IOException;
import java.io.OutputStream;

public class StringEncoder
 extends StreamEncoder
{
  static final char[] ALPHABET =
   "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  protected int getBytesPerUnit()
  {
    return 3;
  }

  protected int getBlockSize()
  {
    return 57;
  }

  protected void encodeAtom( OutputStream out, byte[] data, int offset, int length )
   throws IOException
  {
    int b0 = data[offset] & 0xff;
    int b1 = length > 1 ? data[offset + 1] & 0xff : 0;
    int b2 = length > 2 ? data[offset + 2] & 0xff : 0;
    out.write( ALPHABET[b0 >>> 2] );
    out.write( ALPHABET[( ( b0 << 4 ) | ( b1 >>> 4 ) ) & 0x3f] );
    out.write( length > 1 ? ALPHABET[( ( b1 << 2 ) | ( b2 >>> 6 ) ) & 0x3f] : '=' );
    out.write( length > 2 ? ALPHABET[b2 & 0x3f] : '=' );
  }
}
