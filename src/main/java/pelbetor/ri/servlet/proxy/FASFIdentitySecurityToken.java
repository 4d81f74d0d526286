/*
 * Carries a FASF identity, from a session login or passed in, as a token: the identity encrypted
 * by FASFEncrypter and URL-encoded as UTF-8, sent under a settable cookie name.
 */
package pelbetor.ri.servlet.proxy;

import pelbetor.ri.security.FASFEncrypter;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.servlet.SessionLogin;

import java.net.URLEncoder;

public class FASFIdentitySecurityToken implements SecurityTokenIF
{
    private FASFIdentity identity;
    private String cookieName = "FASF_SESSION_IDENTITY";

    public FASFIdentitySecurityToken(SessionLogin sessionLogin) {
        // Throws ClassCastException if the session identity is not a FASFIdentity.
        identity = (FASFIdentity) sessionLogin.getSessionIdentity();
    }

    public FASFIdentitySecurityToken(FASFIdentity fasfIdentity) {
        identity = fasfIdentity;
    }

    public String getToken() {
        try {
            return URLEncoder.encode(new FASFEncrypter().encryptFASFIdentity(identity), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public FASFIdentity getIdentity() {
        return identity;
    }
}
