package iaik.formvalidation.results.cades;

import iaik.ades.AdESBaseResult;

/**
 * Common base of the CAdES results; it only passes the name on.
 */
public abstract class CAdESBaseResult extends AdESBaseResult{

    /**
     * Initializes the CAdESBaseResult with the name of the result to report.
     * @param name : The name of the result i.e. validation checklist to report
     */
    public CAdESBaseResult(String name) {
        super(name);
    }


}
