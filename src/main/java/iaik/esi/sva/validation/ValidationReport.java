/*
 * Holds the result of a validation step as a tree: each node has a name, a status and sub-status,
 * a message, optional long text and an attachment, plus child reports added with addReport. A
 * critical-error flag freezes a node's own fields so that later steps cannot overwrite an earlier
 * failure. The query methods walk the tree depth-first, parent before children, and return
 * detached copies, except getSpecificResult, which returns the live node. toXMLFile writes the
 * tree to an XML file with a failing trace and a detailed report.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.ReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ValidationReport {
    /** the name of the validation. */
    private String validationName;
    /** the used subStatus. */
    protected SubStatus subStatus;
    /** the used status. */
    protected Status status;
    /** the message. */
    private String message;

    /**
     * Free-form detail text, such as a certificate's toString in X509CertValidation; null until
     * set and not carried into the copies the query methods build.
     */
    private String longText;

    /**
     * Once true, the setters for status, sub-status, message, name, attachment and long text do
     * nothing; ValidationObject.validate sets it when it keeps running sub-validations after a
     * failure.
     */
    private boolean criticalError;

    /** the sub validation report. */
    private List<ValidationReport> subValidationReports;

    /**
     * Arbitrary payload; X509CertValidation stores dates and FileContainer objects here.
     */
    private Object attachment;

    /**
     * A fresh report reads as SUCCESS/SUCCESS with an empty message, so a step that never sets
     * anything counts as successful; longText and attachment stay null.
     */
    public ValidationReport(final String validationName) {
        super();
        this.validationName = validationName;
        this.subValidationReports = new ArrayList<ValidationReport>();
        status = SVAConstants.Status.SUCCESS;
        subStatus = SVAConstants.SubStatus.SUCCESS;
        message = "";
        criticalError = false;
    }

    /**
     * The query methods use this form to build detached copies that carry only these four fields.
     */
    public ValidationReport(final String validationName, final Status status,
            final SubStatus subStatus, final String message) {
        this(validationName);
        this.status = status;
        this.subStatus = subStatus;
        this.message = message;
    }

    /**
     * Set the status.
     * 
     * @param status
     */
    public void setStatus(final Status status) {
        // don't overwrite a Critical Error
        if (criticalError) {
            // The call is ignored without any error, so callers cannot tell the value was kept.
            return;
        }
        this.status = status;
    }

    /**
     * get the status.
     * 
     * @return status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * set a subStatus
     * 
     * @param subStatus
     */
    public void setSubStatus(final SubStatus subStatus) {
        // don't overwrite a Critical Error
        if (criticalError) {
            return;
        }
        this.subStatus = subStatus;
    }

    /**
     * get the subStatus
     * 
     * @return
     */
    public SubStatus getSubStatus() {
        return subStatus;
    }

    /**
     * set a message
     * 
     * @param message
     */
    public void setMessage(final String message) {
        // don't overwrite a Critical Error
        if (criticalError) {
            return;
        }
        this.message = message;
    }

    /**
     * get message
     * 
     * @return
     */
    public String getMessage() {
        return message;
    }

    /**
     * get Validationname
     * 
     * @return
     */
    public String getValidationName() {
        return validationName;
    }

    public void setValidationName(final String validationName) {
        // don't overwrite a Critical Error
        if (criticalError) {
            // Even the name is frozen after a critical error.
            return;
        }
        this.validationName = validationName;
    }

    public List<ValidationReport> getSubValidationReports() {
        // Returns the live list, so changes made through it change this report's tree.
        return subValidationReports;
    }

    /**
     * add a new SubValidationReport
     * 
     * @param report
     */
    public void addReport(final ValidationReport report) {
        // Not guarded by the critical-error flag, so children can still be appended after the
        // node's own fields are frozen.
        subValidationReports.add(report);
    }

    public String toString() {
        return toString("");
    }

    public String toString(final String prefix) {
        // Each level indents two more spaces, and the sub-status part is left out when it is
        // SUCCESS; a root with one child gives two lines, the child's starting with two spaces.
        String result = prefix + validationName + ": " + status.toString()
                + (subStatus.equals(SubStatus.SUCCESS) ? "" : "/" + subStatus.toString()) + ", msg: " + message
                + "\n";
        for (final ValidationReport subReport : subValidationReports) {
            result += subReport.toString(prefix + "  ");
        }
        return result;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(final Object attachment) {
        // don't overwrite a Critical Error
        if (criticalError) {
            return;
        }
        this.attachment = attachment;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(final String longText) {
        // don't overwrite a Critical Error
        if (criticalError) {
            return;
        }
        this.longText = longText;
    }

    // cannot be resetted
    public void setCriticalError() {
        // There is no way to clear the flag again.
        criticalError = true;
    }

    public ValidationReport getSpecificResult(final String name) {
        // Searches parent first, then each child in order, matching the exact name; the first hit
        // is returned as the live node, and null when nothing matches.
        ValidationReport report = null;
        if (validationName.equals(name)) {
            return this;
        }

        for (final ValidationReport subReport : subValidationReports) {
            report = subReport.getSpecificResult(name);
            if (report != null) {
                return report;
            }
        }
        return report;
    }

    public ValidationReport getFailingTrace() {
        // if success, no failing trace available
        if (status == SVAConstants.Status.SUCCESS) {
            return null;
        }

        // The copy keeps every non-SUCCESS node whatever its status, unlike filterByStatus, which
        // keeps only one status.
        ValidationReport failingTrace = new ValidationReport(validationName, status, subStatus,
                message);

        // getting all Traces
        for (final ValidationReport subReport : subValidationReports) {
            ValidationReport subTrace = subReport.getFailingTrace();
            if (subTrace != null) {
                failingTrace.addReport(subTrace);
            }
        }

        return failingTrace;
    }

    public List<ValidationReport> getResultStartWith(final String name) {
        final List<ValidationReport> list = new ArrayList<ValidationReport>();
        // Prefix match on the name; searching for "Certificate" matches Certificate0, Certificate1
        // and so on. The matches come back as a flat list of copies without children.
        if (validationName.startsWith(name)) {
            list.add(new ValidationReport(validationName, status, subStatus, message));
        }

        for (final ValidationReport subReport : subValidationReports) {
            list.addAll(subReport.getResultStartWith(name));
        }
        return list;
    }

    public List<ValidationReport> getResultByStatus(final Status status) {
        final List<ValidationReport> list = new ArrayList<ValidationReport>();
        // Flat list of childless copies of every node whose status equals the argument, in
        // parent-first order.
        if (this.status.equals(status)) {
            list.add(new ValidationReport(validationName, this.status, subStatus, message));
        }

        for (final ValidationReport subReport : subValidationReports) {
            list.addAll(subReport.getResultByStatus(status));
        }
        return list;
    }

    public List<ValidationReport> getResultBySubStatus(final SubStatus subStatus) {
        final List<ValidationReport> list = new ArrayList<ValidationReport>();
        if (this.subStatus.equals(subStatus)) {
            // The argument equals this node's sub-status here, so the copy carries the same value.
            list.add(new ValidationReport(validationName, status, subStatus, message));
        }

        for (final ValidationReport subReport : subValidationReports) {
            list.addAll(subReport.getResultBySubStatus(subStatus));
        }
        return list;
    }

    /**
     * Generate an ValidationReport only with validationNames with the given
     * status.
     * 
     * @param s
     *            the filter.
     * @return the filtered validationTrace
     */
    public ValidationReport filterByStatus(final Status s) {
        // if this object hasn't the status return nothing
        if (status != s) {
            // When the root itself differs from the filter, there is no trace at all.
            return null;
        }

        // Keeps only nodes whose status equals the filter; a child with another status drops its
        // whole subtree.
        return filterStatus(s, null);
    }

    private ValidationReport filterStatus(final Status s, final ValidationReport parent) {
        ValidationReport result = null;
        if (status == s) {
            result = new ValidationReport(validationName, status, subStatus, message);
            for (final ValidationReport subReport : subValidationReports) {
                final ValidationReport subTrace = subReport.filterStatus(s, result);
                if (subTrace != null) {
                    result.addReport(subTrace);
                }
            }
        }
        return result;
    }

    public void toXMLFile(final File output) throws ParserConfigurationException, TransformerException {
        // Missing parent directories are created only when the output file does not exist yet.
        if (!output.exists()) {
            output.getAbsoluteFile().getParentFile().mkdirs();
        }

        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

        // root element
        final Document doc = dBuilder.newDocument();

        // These failures give no report
        if (status == SVAConstants.Status.INVALID && (subStatus == SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED || 
                subStatus == SVAConstants.SubStatus.INVALID_SVA_CONFIGURATION ||
                subStatus == SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND)) {
            // These three INVALID sub-statuses make the method throw before any element is built
            // or any file is written.
            throw new ParserConfigurationException("FAAAAAil");
        }

        // The root element takes its name from the status's toString.
        final Element rootElement = doc.createElement(status.toString());
        doc.appendChild(rootElement);
        // SubStatus
        final Element subStatusE = doc.createElement("SUBINDICATION");
        rootElement.appendChild(subStatusE);
        subStatusE.setTextContent(subStatus.toString());

        // VerificationTime
        final Element verificationTime = doc.createElement("VerificationTime");
        rootElement.appendChild(verificationTime);
        // Records when the file is written, not the time the validation used.
        verificationTime.setTextContent(new Date().toString());

        // filterByStatus(status) cannot return null here, because the root's status always matches
        // itself.
        if (status != SVAConstants.Status.SUCCESS) {
            // Failing Trace
            final Element failingTrace = doc.createElement("FailingTrace");
            rootElement.appendChild(failingTrace);
            ReportUtil.convertToXMLStructure(filterByStatus(status), doc, failingTrace);
        }
        
        // DetailedReport
        final Element detailedReport = doc.createElement("DetailedReport");
        rootElement.appendChild(detailedReport);
        // The full tree is written, including SUCCESS nodes.
        ReportUtil.convertToXMLStructure(this, doc, detailedReport);

        // A default Transformer writes the DOM to the absolute path, replacing any existing file
        // content.
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        final DOMSource source = new DOMSource(doc);
        final StreamResult streamResult = new StreamResult(output.getAbsolutePath());
        transformer.transform(source, streamResult);

    }
}
