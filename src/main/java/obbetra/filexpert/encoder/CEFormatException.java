/*
 * An IOException subtype that carries only the caller's detail message and adds no state of its
 * own.
 */
package obbetra.filexpert.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {
    private static final long serialVersionUID = 3389794728213068280L;

    public CEFormatException(String detailMessage) {
        super(detailMessage);
    }
}
