package iaik.esi.sva.validation;

/**
 * Strategy that extracts POEs from a signature.
 *
 */
public interface IPOEExctractionStrategy {

    /**
     * Extracts POEs from the signature and puts them into a container object.
     *
     * @param data the validation data holding the signature from which to extract the POEs
     * @param validationObject the validation object requesting the extraction
     * @param report the report in which to write any validation information
     * @return a container object with all extracted POEs
     */
    public POEContainer extractPOEs(ValidationData data, ValidationObject validationObject, ValidationReport report);
}
