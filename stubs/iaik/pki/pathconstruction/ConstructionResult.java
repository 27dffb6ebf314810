// Stand-in for an outside library class (iaik.pki.pathconstruction.ConstructionResult): the number
// of certificate chains that path building found.
package iaik.pki.pathconstruction;

public class ConstructionResult {

  private final int chainsCount;

  public ConstructionResult(int chainsCount) {
    this.chainsCount = chainsCount;
  }

  public int getChainsCount() {
    return chainsCount;
  }
}
