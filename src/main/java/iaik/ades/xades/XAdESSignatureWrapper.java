/*
 * Wraps a XAdES XML signature behind the AdESSignature interface and runs the checks a validator
 * requests. There are two ways to build it. One parses and schema-validates a stream and
 * unmarshals its first ds:Signature element. The other takes an already unmarshalled signature
 * together with its context and document. Both then derive the signer certificate, signature
 * algorithm, timestamps, certificate validation data and signing time once and keep them in
 * fields. The check methods work on the shared XMLSignatureContext: consistency checks compare the
 * KeyInfo certificate with the SigningCertificate CertIDs and IssuerSerial entries, cryptographic
 * checks validate the signature and optionally its Manifest references, and timestamp checks use
 * the stored timestamps and signing time.
 */
package iaik.ades.xades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.ades.util.URIUtil;
import iaik.asn1.structures.AlgorithmID;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.validation.ValidationData;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import org.apache.xml.security.algorithms.JCEMapper;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * @see iaik.ades.AdESSignature
 */
public class XAdESSignatureWrapper implements AdESSignature {

  /**
   * The URIDereferencer set on the validation context.
   */
  private URIDereferencer dereferencer = null;

  /**
   * The object which contains the XMLSignature and the DOMValidateContext.
   */
  protected XMLSignatureContext xmlsignaturecontext = null;

  /**
   * The certificate validation data of the signature
   */
  private XAdESCertificateValidationData certificateValidationData = null;

  /**
   * All timestamps of the signature:
   *   SignatureTST, ArchiveTST, SigAndRefsTST, RefsOnlyTST, AllDataObjTST, IndividualDataObjTST
   */
  private XAdESTStamps timeStamps = null;
  
  /**
   * The signer's certificate
   */
  private X509Certificate signerCertificate = null;
  
  /**
   * The Signature Algorithm ID
   */
  private AlgorithmID algorithmId = null;
  
  /**
   * The signing time
   */
  private Date signingTime = null;

  /**
   * When true it is checked whether all manifests verify or not
   */
  private boolean checkManifests = false;

  /**
   * Constructor
   */
  public XAdESSignatureWrapper(InputStream input, URIDereferencer dereferencer) throws FileNotFoundException, SignatureUnmarshallingException
  {
    DocumentBuilderFactory documentBuilderFactory;

    // Read the XML schema location from the configuration
    File schemaFile = new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.XML_SCHEMA_LOCATION));
    System.out.println("schema file: " + schemaFile.getPath());

    // The schema path comes from the library configuration, and a missing file stops construction
    // before any input is read.
    if (schemaFile == null || !schemaFile.exists())
    {
      throw new FileNotFoundException("XML schema file not found");
    }

    // The parser is namespace-aware, validates against the configured W3C XML Schema file, keeps
    // entity references unexpanded and drops whitespace-only element content.
    documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setNamespaceAware(true);
    documentBuilderFactory.setIgnoringElementContentWhitespace(true);
    documentBuilderFactory.setExpandEntityReferences(false);
    documentBuilderFactory.setValidating(true);
    documentBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
        "http://www.w3.org/2001/XMLSchema");
    documentBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaFile);
    // This Xerces feature keeps values in the DOM as written instead of replacing them with
    // schema-normalized values, so the bytes that reference digests are computed over stay
    // unchanged.
    documentBuilderFactory.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);
    // Do not resolve external entities of the parsed document
    try {
      // If the parser rejects either feature, the exception is ignored and the parser's default
      // for that feature stays in effect.
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
    }

    DocumentBuilder documentBuilder;
    Document doc = null;
    try
    {
      // Any exception from creating the builder or from parsing becomes a
      // SignatureUnmarshallingException, and the original exception is not passed on.
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
      doc = documentBuilder.parse(new BufferedInputStream(input));
    } catch (Exception ex)
    {
      throw new SignatureUnmarshallingException();
    }

    NodeList signatureNodeList = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");

    // A document without a ds:Signature element in the XML Signature namespace is rejected here,
    // before any provider is registered.
    if (signatureNodeList.getLength() == 0)
    {
      throw new SignatureUnmarshallingException("Cannot find Signature element inX509Certificate the supplied file.");
    }
    
    // Security.addProvider appends at the lowest preference and leaves the list unchanged if a
    // provider with the same name is already installed, so building many wrappers does not stack
    // copies.
    XSecProvider secProvider = new XSecProvider();
    Security.addProvider(secProvider);
    
    // Move the XMLDSig provider behind the provider added above.
    Provider xmlDSigProvider = Security.getProvider("XMLDSig");
    // Removing and re-adding appends the provider again, which puts XMLDSig after XSecProvider.
    // This order is JVM-wide and affects every later provider lookup in the process, not only this
    // object.
    if (xmlDSigProvider != null) {
        Security.removeProvider(xmlDSigProvider.getName());
        Security.addProvider(xmlDSigProvider);
    }        
    
    // The factory is requested from the XSecProvider instance itself rather than by preference
    // order, and the cast after unmarshalling expects it to produce an XAdESSignature.
    XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM", secProvider);
    // Only the first ds:Signature element in document order is validated, and any further ones are
    // ignored.
    DOMValidateContext context = new DOMValidateContext(new KeySelectorImpl(), signatureNodeList.item(0));

    // With a null dereferencer the context keeps its default URI resolution and the field stays
    // null.
    if (dereferencer != null) {
        context.setURIDereferencer(dereferencer);
        this.dereferencer = dereferencer;
    }
    // This standard property asks validation to cache the dereferenced reference data so it can be
    // read back from each Reference after validate.
    context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
    
    // Relative reference URIs resolve against the configured base path, turned into an absolute
    // file URI. If that conversion fails, the base URI stays unset and construction continues.
    try {
        context.setBaseURI(URIUtil.file2AbsoluteURI(new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.BASE_PATH))).toString());
    } catch (URI.MalformedURIException e) {
    } catch (URIException e) {
    } catch (URISyntaxException e) {
    }
    
    XAdESSignature xmlSig;
    try
    {
      xmlSig = (XAdESSignature) sigFactory.unmarshalXMLSignature(context);
    } catch (MarshalException ex)
    {
      // Only the message of the MarshalException is kept.
      throw new SignatureUnmarshallingException(ex.getMessage());
    }
    
    this.xmlsignaturecontext = new XMLSignatureContext(doc, xmlSig, context);
    this.certificateValidationData = new XAdESCertificateValidationData(xmlSig);
    // The signer certificate comes from KeyInfo, not from the SigningCertificate property;
    // verifyCertificateDigest and verifyIssuerSerial compare the two.
    this.signerCertificate = XAdESUtil.loadCertFromKeyInfo(xmlSig.getKeyInfo());
    // Taken from the XML SignatureMethod.
    this.algorithmId = signatureAlgorithmOf(xmlSig);
    this.timeStamps = new XAdESTStamps(xmlSig);    
    // A missing element anywhere in the QualifyingProperties chain, including an absent
    // SigningTime, raises a NullPointerException that is recorded as no signing time.
    try {
    	this.signingTime = xmlSig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningTime().getDate();
    } catch (NullPointerException e) {
    	this.signingTime = null;
    }
  }
  
  /**
   * Constructor
   */
  public XAdESSignatureWrapper(XAdESSignature xmlSig, DOMValidateContext context, Document doc)
  {
    // Performs the same derivations as the stream constructor, but without parsing, provider setup
    // or a base URI. The caller's context is used as it is, and the dereferencer field stays null
    // even if that context already has one.
    this.xmlsignaturecontext = new XMLSignatureContext(doc, xmlSig, context);
    this.certificateValidationData = new XAdESCertificateValidationData(xmlSig);
    this.signerCertificate = XAdESUtil.loadCertFromKeyInfo(xmlSig.getKeyInfo());
    this.algorithmId = signatureAlgorithmOf(xmlSig);
    this.timeStamps = new XAdESTStamps(xmlSig);    
    try {
    	this.signingTime = xmlSig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningTime().getDate();
    } catch (NullPointerException e) {
    	this.signingTime = null;
    }    
  }
  
  /**
   * Constructor
   */
  public XAdESSignatureWrapper(XAdESSignature xmlSig, DOMValidateContext context, Document doc, boolean checkManifests)
  {

    // Delegating first means checkManifests is set only after all derived state exists; the other
    // constructors leave it false.
    this(xmlSig, context, doc);
    this.checkManifests = checkManifests;
    
  }
  
  public void doSignatureConsistencyValidation() throws NoCertDigestIncludedException, NoSignerCertFoundException, DigestVerificationFailedException, IssuerSerialNotMatchingException, NoIssuerSerialFoundException 
  {
    // The digest check runs first, so a missing signer certificate or SigningCertificate property
    // fails there before any IssuerSerial is compared.
    verifyCertificateDigest();
    verifyIssuerSerial();
  }
  public void doCryptographicVerification() throws NoSignedObjectFoundException, ObjectIntegrityCheckFailedException, SignatureNotVerifiedException 
  {
    XAdESSignature xadesSignature = xmlsignaturecontext.getXAdESSignature();
    try {
      // validate checks the SignatureValue and every SignedInfo reference. On failure the
      // SignatureValue is checked alone, which tells a bad signature apart from a bad reference
      // digest.
      if (!xadesSignature.validate(xmlsignaturecontext.getValContext()))
      {
        // For example, a signed document altered after signing leaves the SignatureValue valid but
        // one reference digest wrong, which ends in ObjectIntegrityCheckFailedException.
        if (!xadesSignature.getSignatureValue().validate(xmlsignaturecontext.getValContext()))
        {
          throw new SignatureNotVerifiedException("Signature does not verify");
        }
        else
        {
          throw new ObjectIntegrityCheckFailedException("Integrity check of signed data objects failed.");
          
        }
      }
      else if(checkManifests)
      {
      // Additionally verify possible Manifests
      List objs = xadesSignature.getObjects();
      List objlist;
      List manifestlist;
      XMLStructure objstructitem;
      Reference referenceitem;
      
      // Core validation does not cover Manifest references, so when checkManifests is set each one
      // is validated here, and only after core validation has passed. The first failing reference
      // ends the check.
      if (objs != null && !objs.isEmpty())
      {
        for (Iterator iter = objs.iterator(); iter.hasNext();)
        {
          // Each content item of each ds:Object is inspected, and items that are not a Manifest
          // are skipped.
          objlist = ((javax.xml.crypto.dsig.XMLObject) iter.next()).getContent();
          for (Iterator objiter = objlist.iterator(); objiter.hasNext();)
          {
            objstructitem = (XMLStructure) objiter.next();
            if (objstructitem instanceof Manifest)
            {
              manifestlist = ((Manifest) objstructitem).getReferences();
              
              for (Iterator maniter = manifestlist.iterator(); maniter.hasNext();)
              {
                referenceitem = (Reference) maniter.next();
                
                // Manifest references use the same context, so the same dereferencer, base URI and
                // reference caching apply.
                if (!referenceitem.validate(xmlsignaturecontext.getValContext()))
                {
                  throw new SignatureNotVerifiedException("Manifest does not verify");
                }
              }
            }
          }
        }
      }
      }
    }catch (XMLSignatureException e)
    {
      // A URIReferenceException cause means a signed object could not be dereferenced; any other
      // cause is reported as a signature that does not verify.
      if (e.getCause() instanceof URIReferenceException)
      throw new NoSignedObjectFoundException("Could not find one or more signed objects");
      throw new SignatureNotVerifiedException("Signature does not verify");
      
    }
    
    
    

  }
  public boolean doTimeStampHashValidation(TimeStamp timeStamp) 
  {
    DOMValidateContext valcontext = this.xmlsignaturecontext.getValContext();
    XAdESTimeStamp xadesTimeStamp = (XAdESTimeStamp)timeStamp.getTimeStamp();
    boolean isValid=false;
    // Any exception from validate yields false, so false covers both a digest mismatch and a
    // failure to compute the digest.
    try {
    isValid = xadesTimeStamp.validate(valcontext);	
			
    }catch(Exception e) {}
	  
    return isValid;
	    }
  public boolean doTimeStampSignatureValidation(TimeStamp timeStamp) 
  {
    X509Certificate certificate = timeStamp.getSignatureCertificate();
    XAdESTimeStamp xadesTimeStamp = (XAdESTimeStamp)timeStamp.getTimeStamp();
    boolean isValid = false;
    try
    {
    	// The token's signature is checked with the certificate the TimeStamp reports. Any
    	// exception during verification gives false, the same as a signature that does not verify.
    	isValid = xadesTimeStamp.getTimeStampToken().validateSignature(certificate);
    } catch (Exception e)
    {
    	
    }
    
    return isValid;
    
  }
  public boolean doTimeStampCoherenceValidation(TimeStamp timeStamp) 
  {
    // The configured tolerance is in seconds. The product is an int, so configured values must
    // stay below about 2147483 seconds to avoid wrap-around.
    int tolerance = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE)*1000; /* convert to milliseconds */
    /* Check time coherence with the signature time */
    try {
    	// This fails only when the signing time is more than the tolerance later than the
    	// timestamp. For example, with a 60 s tolerance a signing time 90 s after the timestamp
    	// gives 90000 > 60000 and false, while a signing time before the timestamp always passes.
    	// A null on either side skips the check.
    	if (signingTime.getTime()-timeStamp.getSigningTime().getTime() > tolerance) {
    		return false;
    	}
    } catch (NullPointerException e) {} /* If we can't check signing time, do nothing */
    /* Check time coherence with the all-data-objects timestamps */
    try {
    	// No all-data-objects timestamp may be more than the tolerance later than this timestamp.
    	// A null met anywhere abandons the remaining entries of this loop without failing.
    	Iterator<TimeStamp> i = timeStamps.getAllDataObjectsTimeStamps().iterator();
    	while(i.hasNext()) {
    		if (((AllDataObjectsTimeStamp)i.next().getTimeStamp()).getTimeStampToken().getTime().getTime()-timeStamp.getSigningTime().getTime() > tolerance) {
    			return false;
            }
    	}
    } catch (NullPointerException e) {}
    /* Check time coherence with the individual-data-objects timestamps */
    try {
        Iterator<TimeStamp> i = timeStamps.getIndividualDataObjectsTimeStamps().iterator();
        while(i.hasNext()) {
            // Individual-data-objects timestamps must come strictly before this timestamp, with no
            // tolerance, so an equal time also fails.
            if (!((IndividualDataObjectsTimeStamp)i.next().getTimeStamp()).getTimeStampToken().getTime().before(timeStamp.getSigningTime())) {
                return false;
            }
        }
    } catch (NullPointerException e) {}
    
    return true;
  }
  /**
   * Returns false if a reference (or, when manifests are checked, a manifest reference)
   * uses a digest algorithm whose lower-case URI contains the given string.
   */
  public boolean doHashingAlgorithmConstraintCheck(String hashAlg) 
  {
	// hashAlg is matched as a substring of the lower-cased URI, so it must be given in lower case;
	// for example, "sha1" matches any digest URI containing sha1.
	for(Object objReference : getXMLSigcontext().getXAdESSignature().getSignedInfo().getReferences()) {
    if (((Reference)objReference).getDigestMethod().getAlgorithm().toLowerCase().contains(hashAlg))
    {
      return false;
    }

    // The Manifest scan sits inside the loop over SignedInfo references, so it runs once per
    // reference with the same result, and not at all if SignedInfo has no references.
    if(checkManifests)
    {
    // Additionally check the references of possible Manifests
    List objs = xmlsignaturecontext.getXAdESSignature().getObjects();
    List objlist;
    List manifestlist;
    XMLStructure objstructitem;
    Reference referenceitem;
    
    if (objs != null && !objs.isEmpty())
    {
      for (Iterator iter = objs.iterator(); iter.hasNext();)
      {
        objlist = ((javax.xml.crypto.dsig.XMLObject) iter.next()).getContent();
        for (Iterator objiter = objlist.iterator(); objiter.hasNext();)
        {
          objstructitem = (XMLStructure) objiter.next();
          if (objstructitem instanceof Manifest)
          {
            manifestlist = ((Manifest) objstructitem).getReferences();
            
            for (Iterator maniter = manifestlist.iterator(); maniter.hasNext();)
            {
              referenceitem = (Reference) maniter.next();
              
              if (referenceitem.getDigestMethod().getAlgorithm().toLowerCase().contains(hashAlg))
              {
                return false;
              }
            }
          }
        }
      }
    }
    }
		}
	    return true;
	  }

  /**
   * Returns the name of the AlgorithmID resolved from SignatureMethod when the wrapper was built.
   */
  public String getSignatureAlgorithm() {
    return algorithmId.getName();
  }

  /** The algorithm that the SignatureMethod URI names, e.g. SHA256withRSA for "...#rsa-sha256". */
  private static AlgorithmID signatureAlgorithmOf(XMLSignature xmlSig) {
    // Apache Santuario is initialised so JCEMapper has its URI table. The JCA name it yields is
    // turned by the Bouncy Castle finder into an OID string for AlgorithmID, and a URI or name
    // either library does not know makes construction fail with an unchecked exception.
    org.apache.xml.security.Init.init();
    String name = JCEMapper.translateURItoJCEID(xmlSig.getSignedInfo().getSignatureMethod().getAlgorithm());
    return new AlgorithmID(new DefaultSignatureAlgorithmIdentifierFinder().find(name).getAlgorithm().getId());
  }
    
  public X509Certificate getSignerCertificate() {
      return signerCertificate;
  }

  public CertificateValidationData getCertificateValidationData() {
    return certificateValidationData;
  }
  
  /**
   * Null when the signature has no readable SigningTime property.
   */
  public Date getSigningTime() {
	  return signingTime;
  }
  

  public TimeStamps getTimeStamps()
  {
    return timeStamps;
  }
  
  public Set<TimeStamp> getContentTimeStamp()
  {
    // This is a new set, so all-data-objects and individual-data-objects timestamps that are equal
    // as TimeStamp objects collapse into one entry.
    Set<TimeStamp> contentTimeStamps = new HashSet<TimeStamp>(timeStamps.getAllDataObjectsTimeStamps());
    contentTimeStamps.addAll(timeStamps.getIndividualDataObjectsTimeStamps());
    return contentTimeStamps;
  }

  /**
   * No baseline profile or form is determined for XAdES signatures here, and callers receive null.
   */
  public BaseLineProfile getBaseLineProfile() {
    return null;
  }

  public AdESForm getForm() {
    return null;
  }

  public AdESSignatureType getType() {
    return AdESSignatureType.XAdES;
  }

  public Object getSignature() {
    return xmlsignaturecontext.getXAdESSignature();
  }

  /**
   * The dereferencer is also set on the current context so later validation uses it; a context
   * installed afterwards through setXMLSigContext does not receive it.
   */
  public void setURIDereferencer(URIDereferencer dereferencer) {
    this.dereferencer = dereferencer;
    xmlsignaturecontext.getValContext().setURIDereferencer(dereferencer);
  }

  public URIDereferencer getURIDereferencer() {
    return this.dereferencer;
  }

  /**
   * The check methods read the new context, but the signer certificate, algorithm, timestamps and
   * signing time still come from the signature given at construction.
   */
  public void setXMLSigContext(XMLSignatureContext xmlSigContext) {
    this.xmlsignaturecontext = xmlSigContext;
  }

  public XMLSignatureContext getXMLSigcontext() {
    return xmlsignaturecontext;
  }
  private void verifyCertificateDigest() throws DigestVerificationFailedException, NoCertDigestIncludedException, NoSignerCertFoundException {
    boolean match = false;
    X509Certificate signerCertificate = this.signerCertificate;
    try{
      if(signerCertificate != null) 
      {

        String messDigAlg;
        MessageDigest md;
        byte[] computedDigest;
        List<CertID> certIDList;
        String errorString = "Signature does not contain certificate digests.";
        SigningCertificate sigCert = null;
        try 
        {
          // A missing element in the chain up to SignedSignatureProperties is reported the same
          // way as an absent SigningCertificate.
          sigCert = xmlsignaturecontext.getXAdESSignature().getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
        } catch (NullPointerException ex)
        {
          throw new NoCertDigestIncludedException(errorString);
        }
        if (sigCert == null)
        {
          throw new NoCertDigestIncludedException(errorString);
        }
        
        // The signature may contain many certIDs; one of them has to match the signer's certificate.
        certIDList = sigCert.getCertIDs();

        for (int i = 0; i < certIDList.size(); i++)
        {
          // The algorithm name is the fragment after '#' in the DigestMethod URI, for example
          // sha256 from a URI ending in #sha256.
          messDigAlg = certIDList.get(i).getCertDigest().getDigestMethod().getAlgorithm().split("#")[1];

          // The algorithm is looked up only in the provider named "IAIK"; a CertID with an unknown
          // one is passed over, as a later CertID may still match.
          try {
            md = MessageDigest.getInstance(messDigAlg, "IAIK");
          } catch (NoSuchAlgorithmException ex) {
            continue;
          }
          // The digest covers the certificate's full DER encoding, which is compared byte for byte
          // with the CertDigest value.
          computedDigest = md.digest(signerCertificate.getEncoded());
          match = Arrays.equals(certIDList.get(i).getCertDigest().getDigestValue(), computedDigest);
          if (match == true)
          {
            break;
          } // if the CertID matches, verification succeed, else continue till end of the CertID list .
        }
      }
      else
      {
        throw new NoSignerCertFoundException("No signer certificate found");
      }
    }
    catch(NoSuchProviderException | CertificateEncodingException ex)

    {
      // ignored; the digest then counts as not verified
    }
    // An empty CertID list, CertIDs whose algorithms are all unknown, no matching digest, or a
    // missing IAIK provider all end here.
    if (match==false)
    {
      throw new DigestVerificationFailedException("Certificate digest could not be verified.");
    }

  }
  private void verifyIssuerSerial() throws IssuerSerialNotMatchingException, NoIssuerSerialFoundException 
  {
    X509Certificate signerCertificate = this.signerCertificate;
    XAdESSignature xadesSignature = xmlsignaturecontext.getXAdESSignature();
    // When called from doSignatureConsistencyValidation, signerCertificate is non-null here
    // because verifyCertificateDigest throws otherwise.
    boolean hasKeyInfoIssuerSerial = verifyIssuerSerialInKeyInfo(xadesSignature, signerCertificate);
    boolean hasSigCertIssuerSerial = verifyIssuerSerialInSigningCertificate(xadesSignature, signerCertificate);
  
    // Both places are checked even if the first already had an IssuerSerial, and a present entry
    // that does not match throws at once. Only absence from both places gives
    // NoIssuerSerialFoundException.
    if(hasKeyInfoIssuerSerial == false && hasSigCertIssuerSerial == false)
    {
      throw new NoIssuerSerialFoundException("No IssuerSerial field present in the signature");
    }
  }

  /**
   * Every X509IssuerSerial in every X509Data must match the certificate, and finding any one of
   * them sets the flag before it is compared.
   */
  private boolean verifyIssuerSerialInKeyInfo(XAdESSignature xadesSignature, X509Certificate signerCertificate) throws IssuerSerialNotMatchingException
  {
    List keyInfoContent = xadesSignature.getKeyInfo().getContent();
    boolean issuerSerialFound = false;
    for (Iterator i = keyInfoContent.iterator(); i.hasNext();)
    {
      Object content = i.next();
      if (content instanceof X509Data)
      {
        for (Iterator iter = ((X509Data) content).getContent().iterator(); iter.hasNext();)
        {
          Object item = iter.next();
          if (item instanceof X509IssuerSerial)
          {
            issuerSerialFound = true;

            X509IssuerSerial issuerSerial = (X509IssuerSerial) item;
            // Issuer names are compared as distinguished names, so spacing and case do not count.
            boolean issuerSerialMatches = sameName(issuerSerial.getIssuerName(), signerCertificate.getIssuerX500Principal())
                && (issuerSerial.getSerialNumber().compareTo(signerCertificate.getSerialNumber()) == 0);
            if (issuerSerialMatches == false)
            {
              throw new IssuerSerialNotMatchingException(
                  "IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
            }
          }
        }
      }
    }
    return issuerSerialFound;

  }
  /**
   * Returns false when the property chain up to SigningCertificate is missing, true when at least
   * one CertID carries an IssuerSerial and all of those match, and throws on the first mismatch.
   */
  private boolean verifyIssuerSerialInSigningCertificate(XAdESSignature xadesSignature, X509Certificate signerCertificate) throws IssuerSerialNotMatchingException 
  {
    SigningCertificate signingCertificate = null;
    List<CertID> certIds;
    boolean issuerSerialFound = false;
    try 
    {
      signingCertificate = xadesSignature.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
    } catch( NullPointerException ex)
    {
      return false;
    }
    certIds = signingCertificate.getCertIDs();
    for (Iterator<CertID> i = certIds.iterator(); i.hasNext();)
    {
      // Unlike the digest check, where one match suffices, every CertID that carries an
      // IssuerSerial must match; IssuerSerialV2 of SigningCertificateV2 is optional.
      X509IssuerSerial issuerSerial = i.next().getIssuerSerial();
      if (issuerSerial == null)
        continue;
      issuerSerialFound=true;
      boolean issuerSerialMatches = sameName(issuerSerial.getIssuerName(), signerCertificate.getIssuerX500Principal())
          && (issuerSerial.getSerialNumber().compareTo(signerCertificate.getSerialNumber()) == 0);
      if (issuerSerialMatches == false)
      {
        throw new IssuerSerialNotMatchingException(
                                                   "IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
      }    
    }

    return issuerSerialFound;
  }
  /** Whether the X509IssuerName (RFC 2253 string) names the given principal; a malformed name does not. */
  private static boolean sameName(String issuerName, X500Principal principal) {
    try {
      // A string that is not a valid distinguished name makes X500Principal throw
      // IllegalArgumentException; this maps to false, which the callers report as a mismatch.
      return new X500Principal(issuerName).equals(principal);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * Form validation is not performed for XAdES signatures.
   *
   * @return always false
   */
  public boolean performFormValidation(ValidationData param) {
    return false;
  }
}
