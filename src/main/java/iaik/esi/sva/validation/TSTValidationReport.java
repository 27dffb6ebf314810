/*
 * Carries two time stamp lists through the TST steps: candidates still to be checked and trusted
 * stamps that passed. The getters return the live lists, so callers change them directly; the
 * cryptographic verification, for one, clears the candidates and appends to the trusted list.
 */
package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;

import java.util.ArrayList;
import java.util.List;

public class TSTValidationReport extends ValidationReport {
	
	private List<TimeStamp> candidateTimeStamps;
	private List<TimeStamp> trustedTimeStamps;

	public TSTValidationReport(String name) {
		super(name);
		trustedTimeStamps = new ArrayList<TimeStamp>();
		candidateTimeStamps = new ArrayList<TimeStamp>();
	}

	public void addTrustedTimeStamp(TimeStamp timeStamp) {
		trustedTimeStamps.add(timeStamp);
	}

	public List<TimeStamp> getTrustedTimeStamps() {
		return trustedTimeStamps;
	}
	
	public void addCandidateTimeStamp(TimeStamp timeStamp) {
		candidateTimeStamps.add(timeStamp);
	}
	
	/**
	 * Adds every element of the given list in order; duplicates are kept.
	 */
	public void addCandidateTimeStamps(List<TimeStamp> timeStamps) {
		candidateTimeStamps.addAll(timeStamps);
	}

	public List<TimeStamp> getCandidateTimeStamps() {
		return candidateTimeStamps;
	}

}
