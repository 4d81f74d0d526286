/*
 * Demo endpoint servlet. login stores a SessionLogin in the HTTP session and answers like whoami.
 * whoami replies with JSON holding the user and an encrypted token. main serves it with Jetty on
 * /api.
 */
package example;

import pelbetor.ri.annotation.EndpointTarget;
import pelbetor.ri.json.record.AbstractRecord;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.servlet.ServletResponder;
import pelbetor.ri.servlet.SessionLogin;
import pelbetor.ri.servlet.proxy.FASFIdentitySecurityToken;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class ExampleServlet extends ServletResponder
 {
  /**
   * org.json builds the JSON from the getters, so getUsername and getToken become the username and
   * token keys.
   */
  public static class UserRecord extends AbstractRecord
   { private final String username, token;

     public UserRecord(String username, String token) { this.username = username; this.token = token; }

     public String getUsername() { return username; }

     public String getToken() { return token; }
   }

  public ExampleServlet() {}

  /**
   * Binds the request and response for one call. Jetty instantiates the class through the no-arg
   * constructor.
   */
  public ExampleServlet(HttpServletRequest req, HttpServletResponse resp)
   { super(req, resp);
   }

  @EndpointTarget(target = "login")
  public void login() throws Exception
   { String username = getParameter("username");
     // getSession() creates a session if none exists. A repeat login replaces the stored
     // SessionLogin.
     getHttpServletRequest().getSession().setAttribute("SESSION_LOGIN", new SessionLogin(username, new FASFIdentity(username)));
     whoami();
   }

  @EndpointTarget(target = "whoami")
  public void whoami() throws Exception
   { SessionLogin sessionLogin = (SessionLogin) getHttpServletRequest().getSession().getAttribute("SESSION_LOGIN");
     UserRecord record = new UserRecord(getRemoteUsername(), new FASFIdentitySecurityToken(sessionLogin).getToken());
     // The test reads the record as users[0] and expects a non-JSON message to come back as {}.
     writeResponse(response.getWriter(), "users", getParameterAsJSONObject("message"), record);
   }

  public static void main(String[] args) throws Exception
   { Server server = new Server(Integer.getInteger("port", 8080));
     ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
     context.addServlet(ExampleServlet.class, "/api");
     server.setHandler(context);
     server.start();
     server.join();
   }
 }
