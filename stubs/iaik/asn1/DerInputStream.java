// Stand-in for an outside library class (iaik.asn1.DerInputStream): a stream over DER bytes that
// can step into a SEQUENCE or SET (definite lengths) and read an OID; BouncyCastle decodes the OID.
package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DerInputStream extends InputStream {

  private final InputStream in;

  public DerInputStream(InputStream in) {
    this.in = in;
  }

  public int read() throws IOException {
    return in.read();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return in.read(b, off, len);
  }

  public void close() throws IOException {
    in.close();
  }

  /** Reads a SEQUENCE and returns a stream over its contents. */
  public DerInputStream readSequence() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContents(0x30)));
  }

  /** Reads a SET and returns a stream over its contents. */
  public DerInputStream readSet() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContents(0x31)));
  }

  public ObjectID readObjectID() throws IOException {
    try {
      return new ObjectID(ASN1ObjectIdentifier.fromContents(readContents(0x06)).getId());
    } catch (IllegalArgumentException e) {
      throw new IOException("Bad object identifier", e);
    }
  }

  private byte[] readContents(int tag) throws IOException {
    int t = readByte();
    if (t != tag) {
      throw new IOException("Expected tag " + tag + ", found " + t);
    }
    int length = readByte();
    if (length == 0x80) {
      throw new IOException("Indefinite length not supported");
    }
    if (length > 0x80) {
      int n = length & 0x7f;
      if (n > 4) {
        throw new IOException("Length too long");
      }
      length = 0;
      for (int i = 0; i < n; i++) {
        length = (length << 8) | readByte();
      }
      if (length < 0) {
        throw new IOException("Length too long");
      }
    }
    byte[] contents = new byte[length];
    for (int off = 0; off < length;) {
      int r = in.read(contents, off, length - off);
      if (r < 0) {
        throw new EOFException("Truncated ASN.1 object");
      }
      off += r;
    }
    return contents;
  }

  private int readByte() throws IOException {
    int b = in.read();
    if (b < 0) {
      throw new EOFException("Unexpected end of ASN.1 data");
    }
    return b;
  }
}
