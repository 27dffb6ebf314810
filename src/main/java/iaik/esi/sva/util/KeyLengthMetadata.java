package iaik.esi.sva.util;

import java.util.Date;

/**
 * This class holds the metadata of the keylength constraints, i.e. the inception date and the minimum
 * keylength.
 *
 */
public class KeyLengthMetadata {
    /**
     * Both values are set only in the constructor and neither is checked, so zero or negative
     * lengths and a null date are stored as given.
     */
    private int minKeyLength;
    private Date inceptionDate;

    /**
     * Creates a new {@link KeyLengthMetadata} object with the minimum allowed key length in bit and the supplied
     * inception date.
     *
     * @param minKeyLength the minimum allowed key length in bits
     * @param inceptionDate the inception date
     */
    public KeyLengthMetadata(int minKeyLength, Date inceptionDate) {
        this.minKeyLength = minKeyLength;
        this.inceptionDate = inceptionDate;
    }

    /**
     * Returns the minimum allowed key length in bits.
     *
     * @return the minimum allowed key length in bits
     */
    public int getMinKeylength() {
        return minKeyLength;
    }

    /**
     * Returns the inception date.
     *
     * @return the inception date
     */
    public Date getInceptionDate() {
        return inceptionDate;
    }
}
