/*
 * Supplies a token value and the name of the cookie it is sent under.
 */
package pelbetor.ri.servlet.proxy;

public interface SecurityTokenIF
{
    public String getToken();
    public String getCookieName();

}
