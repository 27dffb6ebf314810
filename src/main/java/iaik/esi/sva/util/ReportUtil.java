package iaik.esi.sva.util;

import iaik.esi.sva.Configuration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is an utility class providing some possibly different ways to manipulate status and data structure of
 * ValidationReports.
 *
 */
public final class ReportUtil {

    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private ReportUtil() {
    }

    /**
     * Sets the status of all reports to the given status.
     *
     * @param reports    the reports
     * @param status     the status
     * @param subStatus  the substatus
     */
    public static void setStatus(ValidationReport[] reports, SVAConstants.Status status,
                                 SVAConstants.SubStatus subStatus) {
        // Status and substatus are set independently, so they need not match the configured
        // mapping.
        for (ValidationReport report : reports) {
            report.setStatus(status);
            report.setSubStatus(subStatus);
        }
    }

    /**
     * Sets the sub status of the reports to a given sub status and changes the indication of the reports to the
     * main indication that matches the given sub status.
     *
     * @param reports  the reports
     * @param subStatus the substatus
     */
    public static void setStatus(ValidationReport[] reports, SVAConstants.SubStatus subStatus) {
        // The main indication is taken from the library configuration, keeping it consistent
        // with the substatus; without one, the default mapping applies.
        Configuration configuration = ValidationFactory.getLibraryConfiguration();
        SVAConstants.Status status = (configuration != null ? configuration : new Configuration())
                .getMainIndication(subStatus);
        for (ValidationReport report : reports) {
            report.setStatus(status);
            report.setSubStatus(subStatus);
        }
    }

    /**
     * Sets the status of the reports to a success indication.
     *
     * @param reports the reports
     */
    public static void resetReportStatus(ValidationReport[] reports) {
        for (ValidationReport report : reports) {
            report.setStatus(ValidationFactory.getLibraryConfiguration().getMainIndication(
                    SVAConstants.SubStatus.SUCCESS));
            report.setSubStatus(SVAConstants.SubStatus.SUCCESS);
            // Empty rather than null: the XML conversion skips text content only for an empty
            // string.
            report.setMessage("");
        }
    }

    /**
     * Sets a common message for all reports.
     *
     * @param reports the reports
     * @param message the message
     */
    public static void setMessage(ValidationReport[] reports, String message) {
        for (ValidationReport report : reports) {
            report.setMessage(message);
        }
    }

    /**
     * Converts a report into a XML data structure, attached to a given <code>parent</code> element.
     * The created XML structure has this form:
     * <pre>
     *   &lt;report_name indication="..."&gt;
     *     ...
     *     [&lt;subreports/&gt;]
     *   &lt;/report_name&gt;
     * </pre>
     * For each present report, a corresponding XML element will be created.
     *
     * @param validationResult the <code>ValidationReport</code> to be converted
     * @param doc the XML document
     * @param parent the parent node the created element will be attached to
     */
    public static void convertToXMLStructure(ValidationReport validationResult, Document doc, Element parent) {
        // Whitespace and single quotes are stripped to form the element name, e.g. "Signer's Cert"
        // becomes "SignersCert". Other characters not allowed in XML names make createElement
        // throw a DOMException.
        Element element = doc.createElement(validationResult.getValidationName().
                replaceAll("\\s", "").
                replaceAll("\'", ""));
        parent.appendChild(element);
        if (!(validationResult.getMessage().equals(""))) {
            element.setTextContent(validationResult.getMessage());
        }
        // The attribute carries the substatus, not the main status.
        element.setAttribute("indication", validationResult.getSubStatus().toString());

        // Recursion depth equals the nesting of subreports; each child is attached under its
        // parent's element.
        for (ValidationReport subReport : validationResult.getSubValidationReports()) {
            convertToXMLStructure(subReport, doc, element);
        }
    }
}
