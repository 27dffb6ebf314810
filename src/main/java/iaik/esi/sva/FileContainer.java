package iaik.esi.sva;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Container to carry a named file together with its content and MIME type.
 */
public class FileContainer
{
  /**
   * The public constant denotes that the specific {@link FileContainer} is representing a user certificate.
   */
  public static final String MIME_TYPE_X509_USER = "application/x-x509-user-cert";

  /**
   * The public constant denotes that the specific {@link FileContainer} is representing a CA certificate.
   */
  public static final String MIME_TYPE_X509_CA = "application/x-x509-ca-cert";

  /**
   * The public constant denotes that the specific {@link FileContainer} is representing binary data.
   */
  public static final String MIME_TYPE_BINARY = "application/x-binary";

  /**
   * the filename of the {@link FileContainer}.
   */
  private String fileName;

  /**
   * The Mime type of the {@link FileContainer}.
   */
  private String mimeType;

  /**
   * The byte content of the {@link FileContainer}
   */
  private byte[] content;

  /**
   * Constructor to set the attributes
   */
  public FileContainer(String fileName, byte[] content, String mimetype)
  {
    // The content array is stored as given, not copied. Later changes by the caller show up in
    // every stream from getInputStream.
    this.fileName = fileName;
    this.content = content;
    this.mimeType = mimetype;
  }

  /**
   * Returns the name of the data file attached to this file container.
   *
   * @return the filename.
   */
  public String getFileName()
  {
    return this.fileName;
  }

  /**
   * Returns an input stream with the content of this file container.
   *
   * @return the new created {@link ByteArrayInputStream}
   */
  public InputStream getInputStream()
  {
    // Each call returns a new stream that starts at the beginning of the same array. Null content
    // makes this throw NullPointerException.
    return new ByteArrayInputStream(this.content);
  }

  /**
   * Method to get the Mime-type
   *
   * @return the mimetype
   */
  public String getMimeType()
  {
    return this.mimeType;
  }
}
