package iaik.esi.sva.util;

import iaik.esi.sva.SVAConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an utility class for all parsing and handling operations required for converting different configuration
 * types into other representations.
 *
 */
public class ConfigurationUtil {

    /**
     * Parses the sub main indication match map string from an external configuration to a map using
     * {@link iaik.esi.sva.SVAConstants.SubStatus} as keys and {@link iaik.esi.sva.SVAConstants.Status} as values.
     *
     * @param subMainIndicationMap the map that will be filled with the parsed {@link iaik.esi.sva.SVAConstants.SubStatus}
     *                             to {@link iaik.esi.sva.SVAConstants.Status} pairs
     * @param subMainIndicationMatchConfig the string containing the external configuration
     */
    public static void parseSubMainIndicationMapping(Map<SVAConstants.SubStatus, SVAConstants.Status> subMainIndicationMap,
                                                     String subMainIndicationMatchConfig) {
        // Null input leaves the given map untouched. When parsing, existing entries are kept
        // unless overwritten.
        if (subMainIndicationMatchConfig == null) {
            return;
        }
        String[] subMainIndicationPairs = subMainIndicationMatchConfig.split(";");
        for (String pair : subMainIndicationPairs) {
            // Braces are removed anywhere in the pair, e.g. "{A,B}" gives ["A","B"]; pairs without
            // exactly two fields are skipped.
            String[] entries = pair.replace("{","").replace("}","").split(",");
            if (entries.length == 2) {
                try {
                    // Names must equal enum constants exactly after trimming. An unknown name
                    // throws and the pair is skipped silently. A repeated substatus overwrites the
                    // earlier one.
                    SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.valueOf(entries[0].trim());
                    SVAConstants.Status status = SVAConstants.Status.valueOf(entries[1].trim());
                    subMainIndicationMap.put(subStatus, status);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Parses the forbidden hash algorithm configuration string supplied by an external configuration like
     * config.properties into a Map using the <tt>hash identifier</tt> string as keys, and <tt>end dates</tt> as values.
     *
     * @param forbiddenHashAlgs the configuration string
     * @return a {@link Map} relating hash identifiers to end dates
     */
    public static Map<String, Date> parseForbiddenHashAlgs(String forbiddenHashAlgs) {
        Map<String, Date> retVal = new HashMap<String, Date>();
        if (forbiddenHashAlgs == null) {
            return retVal;
        }
        // The minute format is tried first because the day-only format would also accept the
        // longer string and drop its time part. Both formats parse in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
        for (String entry : forbiddenHashAlgs.split(";")) {
            String[] fields = entry.replace("{","").replace("}","").split(",");
            // Entries other than {alg,date} are ignored; a later entry for the same algorithm
            // replaces an earlier one.
            if (fields.length == 2) {
                try {
                    retVal.put(fields[0].trim(), dateFormat.parse(fields[1].trim()));
                } catch (ParseException e) {
                    try {
                        // The day-only fallback gives midnight of that day; a value matching
                        // neither format is dropped.
                        retVal.put(fields[0].trim(), dateFormatDay.parse(fields[1].trim()));
                    } catch (ParseException e1) {
                        // Ignore
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Parses the minimal keylength configuration string supplied by an external configuration like
     * config.properties into a Map using the <tt>algorithm identifier</tt> string as keys, and
     * {@link KeyLengthMetadata} objects as values.
     *
     * @param minKeyLengthString the configuration string
     * @return a {@link Map} relating algorithm identifiers to {@link KeyLengthMetadata} objects
     */
    public static Map<String, KeyLengthMetadata> parseMinKeyLength(String minKeyLengthString) {
        Map<String, KeyLengthMetadata> retVal = new HashMap<String, KeyLengthMetadata>();
        if (minKeyLengthString == null) {
            return retVal;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
        for (String entry : minKeyLengthString.split(";")) {
            String[] fields = entry.replace("{","").replace("}","").split(",");
            // Expects triples {alg,bits,date}, e.g. {RSA,2048,yyyy-MM-dd}; anything else is
            // ignored.
            if (fields.length == 3) {
                try {
                    Date inceptionDate = dateFormat.parse(fields[2].trim());
                    retVal.put(fields[0].trim(), new KeyLengthMetadata(Integer.parseInt(fields[1].trim()), inceptionDate));
                } catch (Exception e) {
                    try {
                        Date inceptionDate = dateFormatDay.parse(fields[2].trim());
                        retVal.put(fields[0].trim(), new KeyLengthMetadata(Integer.parseInt(fields[1].trim()), inceptionDate));
                    } catch (ParseException | NumberFormatException e1) {
                        // Ignore
                    }
                }
            }
        }
        return retVal;
    }
}
