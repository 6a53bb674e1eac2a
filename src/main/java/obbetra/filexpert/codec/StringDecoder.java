package obbetra.filexpert.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class StringDecoder
 extends StreamDecoder
{
  protected int getBytesPerLine()
  {
    return 4;
  }

  protected int getDecodedLineSize()
  {
    return 72;
  }

  protected void decodeLine( PushbackInputStream in, OutputStream out, int len )
   throws IOException
  {
    int[] v = new int[4];
    int n = 0;
    while ( n < 4 )
     {
       int c = in.read();
       if ( c == -1 )
        {
          if ( n == 0 )
           throw new EndOfDataException();
          throw new CodecException( "bad base64 data" );
        }
       if ( c == '=' )
        v[n++] = -1;
       else if ( c > ' ' )
        {
          int d = new String( StringEncoder.ALPHABET ).indexOf( c );
          if ( d < 0 )
           throw new CodecException( "bad base64 data" );
          v[n++] = d;
        }
     }
    out.write( ( v[0] << 2 ) | ( v[1] >>> 4 ) );
    if ( v[2] >= 0 )
     out.write( ( ( v[1] << 4 ) | ( v[2] >>> 2 ) ) & 0xff );
    if ( v[3] >= 0 )
     out.write( ( ( v[2] << 6 ) | v[3] ) & 0xff );
  }
}
