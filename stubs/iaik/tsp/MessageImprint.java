// Stand-in for an outside library class (iaik.tsp.MessageImprint): the message imprint of a TSTInfo
// (RFC 3161), a type the project uses without naming it: hash algorithm and hashed message.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

public class MessageImprint {

  private final AlgorithmID hashAlgorithm;
  private final byte[] hashedMessage;

  MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
    this.hashAlgorithm = hashAlgorithm;
    this.hashedMessage = hashedMessage;
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm;
  }

  public byte[] getHashedMessage() {
    return hashedMessage.clone();
  }
}
