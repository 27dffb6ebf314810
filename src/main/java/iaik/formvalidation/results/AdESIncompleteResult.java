package iaik.formvalidation.results;

import iaik.ades.AdESBaseResult;
import iaik.ades.AdESPropertyResult;
import iaik.pki.utils.Constants;

/**
 * Introduces an AdESIncompleteResult for the validation of properties e.g. incomplete forms etc.
 */
public class AdESIncompleteResult extends AdESBaseResult implements AdESPropertyResult {

    /**
     * Initializes this AdESIncompleteResult with the name of the result to report.
     * @param name : The name of the result i.e. validation checklist to report
     */
    public AdESIncompleteResult(String name) {
        super(name);
    }

    @Override
    public String getInfo() {
        // name_ is the inherited result name. The report adds one fixed line saying that loading
        // ended INCOMPLETE.
        return name_ + Constants.LINE_SEPARATOR + "o error while loading INCOMPLETE";
    }

    /**
     * The code is fixed, whatever the name.
     */
    public String getResultCode() {
        return "INCOMPLETE";
    }

}
