package iaik.formvalidation.results.cades;

import iaik.ades.AdESPropertyResult;

/**
 * A CAdESPropertyValidationResult is a linear version of the CAdESFormValidationResult, whereas
 *  a CAdESFormValidationResult is a structured multilevel result besides the dynamic multilined verbose output.
 */
public class CAdESPropertyValidationResult extends CAdESBaseResult implements AdESPropertyResult {

    /**
     * The result code of this CAdESPropertyValidationResult
     */
    private       String        resultCode;
    /**
     * The details of this CAdESPropertyValidationResult
     */
    private       StringBuilder details;

    /**
     * Initializes a new PropertyValidationResult with the specified name of the result to report.
     *
     * @param name : name of the validation result to be reported
     */
    public  CAdESPropertyValidationResult(String name) {
        super(name);
        // Starts as VALID, so a result with no entries reports VALID.
        this.resultCode = "VALID";
        this.details = new StringBuilder();
    }

    /**
     * Adds the specified description to the details of this CAdESPropertyValidationResult
     *
     * @param description : The message of this entry
     * @param code : The result code of this entry
     */
    public  void addSubResult(String description, String code) {
        // The code only escalates: INVALID is never undone, and INCOMPLETE replaces only VALID.
        // Any other code changes nothing but is still recorded.
        if(code.equals("INVALID")) this.resultCode = "INVALID";
        else if(code.equals("INCOMPLETE") && this.resultCode.equals("VALID")) this.resultCode = "INCOMPLETE";
        // Each entry becomes its own line, e.g. "\n\to desc --> INVALID", so toString lists the
        // entries under the name and code.
        this.details.append('\n');
        this.details.append('\t');
        this.details.append("o ");
        this.details.append(description);
        this.details.append(" --> ");
        this.details.append(code);
    }

    public String getResultCode() {
        return this.resultCode;
    }

    @Override
    /**
     * Returns a formatted detail information regarding this test result.
     *
     * @return A string representation of the detail information of this test result.
     */
    public String toString()
    {
        return this.name_ + " " + this.resultCode + this.details.toString();
    }

    @Override
    public String getInfo() {
        return toString();
    }
}
