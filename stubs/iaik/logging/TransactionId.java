// Stand-in for an outside library class (iaik.logging.TransactionId): the name of one validation
// run, handed through to the PKI module; nothing else.
package iaik.logging;

public class TransactionId {

  private final String id;

  public TransactionId(String id) {
    this.id = id;
  }

  public String toString() {
    return id;
  }
}
