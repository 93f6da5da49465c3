/*
 * Contract for a codec that encodes or decodes a byte range, or decodes a string, writing output
 * to a stream and returning an int.
 */
package com.symetor.cipher;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

    public int encode(final byte[] in, int inPos, final int inAvail, final OutputStream out) throws IOException;

    public int decode(final byte[] in, int inPos, final int inAvail, final OutputStream out) throws IOException;

    public int decode(String decodeStr, final OutputStream out) throws IOException;
}
