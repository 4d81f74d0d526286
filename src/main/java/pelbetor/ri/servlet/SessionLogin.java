/*
 * Pairs a username with an identity object, kept in the HTTP session after login.
 */
package pelbetor.ri.servlet;

public class SessionLogin
 {
  private String username;
  private Object sessionIdentity;

  public SessionLogin(String username, Object sessionIdentity)
   { this.username = username;
     this.sessionIdentity = sessionIdentity;
   }

  public String getUsername() { return username; }

  public Object getSessionIdentity() { return sessionIdentity; }
 }
