/*
 * Holds the username that FASFEncrypter encrypts; it has no setter.
 */
package pelbetor.ri.security;

public class FASFIdentity
 {
  private String username;

  public FASFIdentity(String username) { this.username = username; }

  public String getUsername() { return username; }
 }
