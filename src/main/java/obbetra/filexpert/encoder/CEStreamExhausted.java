/*
 * A message-less IOException subtype that adds nothing but a fixed serialization id.
 */
package obbetra.filexpert.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
    private static final long serialVersionUID = -6203835721795542342L;
}
