package iaik.formvalidation.results.cades;

import iaik.ades.AdESFormResult;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CAdESFormValidationResult is a structured multilevel CAdESPropertyValidationResult, whereas
 *  a linear CAdESPropertyValidationResult only contain simple success/fail validation.
 */
public class CAdESFormValidationResult extends CAdESBaseResult implements AdESFormResult {

    /**
     * A map containing any subItem of this result for a given result code
     */
    private Map resultsByCode;
    /**
     * The subFormResult of this FormValidationResult
     */
    private CAdESFormValidationResult child;

    /**
     * Initializes a new CAdESFormValidationResult with the specified name of a CAdES Form result to report.
     * @param name : name of the validation form
     */
    public CAdESFormValidationResult(String name) {
        super(name);
        // Only names listed in FORMS are accepted. Any other name throws, so every instance names
        // a known form.
        if(!FORMS.contains(name_)) throw new InvalidParameterException("The CAdES-Form "+name+" is not supported!");
        this.child = null;
        resultsByCode = new HashMap();
    }

    public void addIncompleteResult(String name){
        CAdESPropertyValidationResult incomplete = new CAdESPropertyValidationResult(name);
        incomplete.addSubResult("property is incomplete", "INCOMPLETE");
        // This entry always carries the code INCOMPLETE, so it joins any earlier incomplete
        // entries under that key.
        if(resultsByCode.containsKey(incomplete.getResultCode())) ((ArrayList)resultsByCode.get(incomplete.getResultCode())).add(incomplete);
        else {
            ArrayList results = new ArrayList();
            results.add(incomplete);
            resultsByCode.put(incomplete.getResultCode(), results);
        }
    }

    /**
     * Sets the child of this FormValidationResult to the specified CAdESFormValidationResult
     * @param child : The specified child of this higher level checklist e.g. CAdES_T of CAdES_LT
     */
    public void setChild(CAdESFormValidationResult child){
        this.child = child;
    }

    /**
     * Adds the specified CAdESPropertyValidationResult as a subResult of this CAdESFormValidationResult
     * @param pre : The subResult to be added to this CAdESFormValidationResult
     * @precondition pre != null
     * @postcondition : The specified CAdESPropertyValidationResult is added to the results of this form
     */
    public void addSubResult(CAdESPropertyValidationResult pre){
        // Keys are upper-cased so the "INVALID" and "INCOMPLETE" lookups below match whatever case
        // the code had. A null pre throws.
        String key = pre.getResultCode().toUpperCase();
        if (resultsByCode.containsKey(key)) ((ArrayList)resultsByCode.get(key)).add(pre);
        else {
            ArrayList results = new ArrayList();
            results.add(pre);
            resultsByCode.put(key, results);
        }
    }

    /**
     * Indents a multiform element by n tabs
     * @param n : Indent level
     * @return The tab
     */
    private String indent(int n){
        String res = "";
        for (int i = 0; i < n; i++) {
            res += '\t';
        }
        return res;
    }

    @Override
    public String toString(){
        return format(1);
    }

    private String format(int level) {
        // Level 1 prints the name flush left and its entries one tab in. Each deeper child adds
        // one tab and is printed before this form's own entries.
        String res = indent(level-1) + this.name_ + ": \n";
        String entryIndent = indent(level-1) + "\t";
        if (child != null) res += child.format(level+1);
        for(Object key: resultsByCode.keySet()){
            for(CAdESPropertyValidationResult result: (ArrayList<CAdESPropertyValidationResult>)resultsByCode.get(key)) {
                // Every embedded newline gets the prefix so multi-line details stay indented. The
                // group order follows the HashMap and is not fixed.
                res += entryIndent + result.toString().replaceAll("\\n", '\n'+entryIndent) + '\n';
            }
        }
        return res;
    }

    public CAdESFormValidationResult getFormSubResultByName(String name) {
        // The upper-cased name is compared to name_ as stored, so a match needs name_ in upper
        // case. Unknown names return null at once.
        String upperName = name.toUpperCase();
        if(!FORMS.contains(upperName)) return null;
        else if(this.name_.equals(upperName)) return this;
        else if(this.child == null) return null;
        else return child.getFormSubResultByName(upperName);
    }

    public List getPropertyResultByName(String name){
        // Unlike the form lookup, the name is used unchanged. Matches from child levels follow
        // this level's matches.
        if(!PROPERTIES.contains(name)) return new ArrayList();
        ArrayList res = new ArrayList();
        for(Object group: resultsByCode.values()){
            for(CAdESPropertyValidationResult prop: (ArrayList<CAdESPropertyValidationResult>)group){
                if(prop.getResultName().equals(name)) res.add(prop);
            }
        }
        if(child==null) return res;
        else {
            res.addAll(child.getPropertyResultByName(name));
            return res;
        }
    }

    public String getForm() {
        // Returns the first form down the chain that has results and none invalid or incomplete. A
        // form with no results is skipped, and "" means no form qualified.
        if(!resultsByCode.containsKey("INCOMPLETE") && !resultsByCode.containsKey("INVALID") && !resultsByCode.keySet().isEmpty()) return name_;
        else if(this.child != null) return child.getForm();
        else return "";
    }

    public boolean isValid() {
        if(resultsByCode.containsKey("INVALID") || resultsByCode.containsKey("INCOMPLETE")) return false;
        else if(child == null)                                                                      return true;
        else return child.isValid();
    }

    public boolean isComplete() {
        if(resultsByCode.containsKey("INCOMPLETE")) return false;
        else if(child == null) return true;
        else return child.isComplete();
    }

    public List getFailReason() {
        List res = new ArrayList();
        if(resultsByCode.containsKey("INVALID")) res.addAll((List)resultsByCode.get("INVALID"));
        if(resultsByCode.containsKey("INCOMPLETE")) res.addAll((List)resultsByCode.get("INCOMPLETE"));
        if(child != null) res.addAll(child.getFailReason());
        return res;
    }

    public String getResultCode() {
        String current = "";
        // Severity is INVALID, then INCOMPLETE, then VALID across the chain, and a form with no
        // results counts as VALID. For example, this form INCOMPLETE and its child INVALID gives
        // INVALID.
        if(resultsByCode.containsKey("INVALID")) return "INVALID";
        else if(resultsByCode.containsKey("INCOMPLETE")) current = "INCOMPLETE";
        else current = "VALID";

        if(child != null) {
            String sub = child.getResultCode();
            if (sub.equals("INVALID")     ) return "INVALID";
            if (current.equals("VALID")&& sub.equals("INCOMPLETE") ) return "INCOMPLETE";
        }

        return current;
    }

    @Override
    public String getInfo() {
        return toString();
    }

}
