package iaik.esi.sva.util;

import java.util.Date;

/**
 * Gives the time at which a validation judges certificates, revocation data and constraints.
 */
public interface ITimeStrategy {

	/**
	 * @return the validation time
	 */
	public Date getTime();
}
