/*
 * Validates one AdES signature file from the command line. It takes the level, signature and trust
 * store from the first three arguments and optional flag and value pairs after them. It then
 * registers the IAIK provider and sets the library configuration. A wrapper is chosen by file
 * extension: a PDF's first approval signature with its document time-stamps as PAdES, an .xml file
 * as XAdES, and anything else as CMS SignedData for CAdES. The chosen validation fills one report,
 * which is printed and, with -xml, also written as XML.
 */
import iaik.ades.AdESSignature;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.ades.pades.PAdESSignatureWrapper;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.PdfSignatureReader;
import iaik.security.provider.IAIK;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Security;

/**
 * Validates a CAdES, XAdES (.xml) or PAdES (.pdf) signature the way a caller of the library does:
 * java -cp CLASSPATH examples/Validate.java BASIC|ADEST|LONG_TERM SIGNATURE TRUSTSTORE
 *      [-content FILE] [-certs FOLDER] [-tsttrust FOLDER] [-schema XSD] [-base FOLDER] [-xml REPORT.xml]
 */
public class Validate {

    public static void main(String[] args) throws Exception {
        // Fewer than three arguments print the usage and end with exit status 2.
        if (args.length < 3) {
            System.err.println("usage: Validate BASIC|ADEST|LONG_TERM SIGNATURE TRUSTSTORE"
                    + " [-content FILE] [-certs FOLDER] [-tsttrust FOLDER] [-schema XSD] [-base FOLDER] [-xml REPORT.xml]");
            System.exit(2);
        }
        File file = new File(args[1]);
        String content = null, certs = null, tstTrust = null, xml = null;
        // getAbsoluteFile makes getParent non-null for a bare file name, so base defaults to the
        // signature's folder; the schema default is relative to the working directory.
        String schema = "src/main/resources/iaik/xades.xsd", base = file.getAbsoluteFile().getParent();
        // Options are read as pairs from index 3; an unknown flag is skipped with its value, and a
        // last flag without a value is ignored, e.g. with 6 arguments only indexes 3 and 4 form a
        // pair.
        for (int i = 3; i + 1 < args.length; i += 2) {
            if (args[i].equals("-content")) content = args[i + 1];
            else if (args[i].equals("-certs")) certs = args[i + 1];
            else if (args[i].equals("-tsttrust")) tstTrust = args[i + 1];
            else if (args[i].equals("-schema")) schema = args[i + 1];
            else if (args[i].equals("-base")) base = args[i + 1];
            else if (args[i].equals("-xml")) xml = args[i + 1];
        }
        Security.addProvider(new IAIK());
        ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(schema, certs, args[2], tstTrust,
                null, null, base));

        AdESSignature signature;
        // Lower-casing makes the extension test case-insensitive, so .PDF and .XML match too.
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            PdfSignatureReader pdf = new PdfSignatureReader(Files.readAllBytes(file.toPath()));
            // get(0) below needs at least one approval signature, so an empty list ends with exit
            // status 1.
            if (pdf.getApprovalSignatures().isEmpty()) {
                System.err.println(file + " holds no approval signature");
                System.exit(1);
            }
            ApprovalSignature approval = pdf.getApprovalSignatures().get(0);
            signature = new PAdESSignatureWrapper(approval, approval.getSignedData(), approval.getSignerInfo(),
                    approval.getSignerCertificate(), pdf.getDocumentTimestamps());
        } else if (file.getName().toLowerCase().endsWith(".xml")) {
            signature = new XAdESSignatureWrapper(new FileInputStream(file), null);
        } else {
            SignedDataStream signedData = new SignedDataStream(new FileInputStream(file));
            if (content != null) {
                signedData.setInputStream(new FileInputStream(content));
            }
            SignerInfo signerInfo = signedData.getSignerInfos()[0];
            signature = new CAdESSignatureWrapper(signedData, signerInfo,
                    signedData.getCertificate(signerInfo.getSignerIdentifier()));
        }

        ValidationReport report = new ValidationReport("Validation");
        // Enum valueOf needs the exact constant name, so an argument such as basic throws
        // IllegalArgumentException.
        ValidationFactory.getValidation(ValidationFactory.Validation.valueOf(args[0]))
                .validate(new ValidationData(signature), report);
        System.out.print(report);
        if (xml != null) {
            report.toXMLFile(new File(xml));
        }
    }
}
