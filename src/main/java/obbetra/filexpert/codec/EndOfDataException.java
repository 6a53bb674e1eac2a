/*
 * Message-less IOException that StreamDecoder catches to end decoding.
 */
package obbetra.filexpert.codec;

import java.io.IOException;

public class EndOfDataException
 extends IOException
{
}
