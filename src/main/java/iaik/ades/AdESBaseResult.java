/*
 * Base for named validation results. It stores a result name given at construction and defines the
 * shared string constants that subclasses and callers compare against: status values, AdES form
 * names, baseline profile levels and property names. Subclasses supply the text returned by
 * getInfo.
 */
package iaik.ades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AdESBaseResult {
  
  /**
   * Set once by the constructor and returned unchanged by getResultName; it is protected, so
   * subclasses may read or replace it.
   */
  protected String name_;

  public final static String VALID = "VALID";
  public final static String INFO = "INFO";
  public final static String INVALID = "INVALID";
  public final static String INCOMPLETE = "INCOMPLETE";

  public final static String FORM_BES = "BES";
  public final static String FORM_EPES = "EPES";
  public final static String FORM_T = "T";
  public final static String FORM_X = "X";
  public final static String FORM_C = "C";
  public final static String FORM_XL = "XL";
  public final static String FORM_A = "A";
  
  public final static String PROFILE_B = "B";
  public final static String PROFILE_T = "T";
  public final static String PROFILE_LT = "LT";
  public final static String PROFILE_LTA = "LTA";

  /**
   * The order runs from BES to A, and FORMS copies this order before the profile levels.
   */
  protected static final String[] AdES_FORMS = {
    FORM_BES, FORM_EPES, FORM_T, FORM_X, FORM_C, FORM_XL, FORM_A
  };
  protected static final String[] BASELINE_PROFILE_LEVELS = {
    PROFILE_B, PROFILE_T, PROFILE_LT, PROFILE_LTA
  };

  /**
   * Raw list of 11 names: the seven forms, then the four profile levels. "T" occurs twice because
   * FORM_T and PROFILE_T share the value, so contains still works but indexOf finds only the form
   * entry.
   */
  protected static final List FORMS = new ArrayList();
  static {
    FORMS.addAll(Arrays.asList(AdES_FORMS));
    FORMS.addAll(Arrays.asList(BASELINE_PROFILE_LEVELS));    
  }

  ///////////////////////////
  // ATTRIBUTE SECTION
  public final static String PROPERTY_SIGNING_TIME = "signing-time";
  public final static String PROPERTY_SIGNING_CERTIFICATE = "signing-certificate";
  public final static String PROPERTY_SIGNEDDATA_CERTIFICATES = "SignedData.certificates";
  public final static String PROPERTY_SIGNING_CERTIFICATE_V2 = "signing-certificate-v2";
  public final static String PROPERTY_MESSAGE_DIGEST = "message-digest";
  public final static String PROPERTY_CONTENT_TYPE = "content-type";

  /**
   * Fixed-size list of six attribute names built by Arrays.asList, so add or remove throws
   * UnsupportedOperationException. Its order puts signing-certificate-v2 before
   * SignedData.certificates.
   */
  protected final static List PROPERTIES = Arrays.asList(new Object[] {
    //attributes     
    PROPERTY_SIGNING_TIME,
    PROPERTY_SIGNING_CERTIFICATE,
    PROPERTY_SIGNING_CERTIFICATE_V2,
    PROPERTY_SIGNEDDATA_CERTIFICATES,
    PROPERTY_MESSAGE_DIGEST,
    PROPERTY_CONTENT_TYPE
  });  
  
  public AdESBaseResult(String name) {
    name_ = name;
  }

  ///////////////////////////
  // util methods
  public String getResultName() {
    return name_;
  }
  
  ///////////////////////////
  //abstract methods
  public abstract String getInfo();
  
}
