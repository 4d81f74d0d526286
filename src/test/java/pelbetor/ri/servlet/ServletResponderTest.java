/*
 * Starts one Jetty server on a free port with fasf.key set, then drives the example servlet over
 * HTTP. The tests check target dispatch and JSON answers, that each session keeps its own user,
 * and that tokens decrypt with the SHA-256-derived AES-GCM key. They also check for a null token
 * when the key is missing. All tests share the server and the fasf.key property.
 */
package pelbetor.ri.servlet;

import example.ExampleServlet;
import pelbetor.ri.annotation.EndpointTarget;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.servlet.proxy.FASFIdentitySecurityToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ServletResponderTest
 {
  /**
   * Adds a _default_ target; the test expects a request without _target_ to reach it.
   */
  public static class DefaultServlet extends ExampleServlet
   { public DefaultServlet() {}

     public DefaultServlet(HttpServletRequest req, HttpServletResponse resp) { super(req, resp); }

     @EndpointTarget(target = "_default_")
     public void fallback() throws Exception { response.getWriter().print("default"); }
   }

  private static Server server;
  private static String base;

  @BeforeClass
  public static void start() throws Exception
   { System.setProperty("fasf.key", "test-key");
     // Port 0 lets the OS pick a free port; base reads the bound port back after start.
     server = new Server(0);
     ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
     context.addServlet(ExampleServlet.class, "/api");
     context.addServlet(DefaultServlet.class, "/default");
     server.setHandler(context);
     server.start();
     base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
   }

  @AfterClass
  public static void stop() throws Exception { server.stop(); }

  /**
   * This only opens the connection. The request is sent when a response code, header or body is
   * first read.
   */
  private static HttpURLConnection get(String path, String cookie) throws Exception
   { HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
     if (cookie != null) connection.setRequestProperty("Cookie", cookie);
     return connection;
   }

  private static String body(HttpURLConnection connection) throws Exception
   { try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) { return scanner.useDelimiter("\\A").next(); }
   }

  @Test
  public void dispatchesTargetsAndAnswersJSON() throws Exception
   { HttpURLConnection login = get("/api?_target_=LOGIN&username=ann&message=%7B%22a%22:1%7D", null);
     assertEquals(200, login.getResponseCode());
     assertTrue(login.getContentType().startsWith("application/json"));
     JSONObject answer = new JSONObject(body(login));
     assertEquals("ann", answer.getJSONArray("users").getJSONObject(0).getString("username"));
     assertEquals(1, answer.getJSONObject("message").getInt("a"));

     // A message that is not JSON should come back as an empty object. An unknown target should
     // give status 400.
     assertEquals("{}", new JSONObject(body(get("/api?_target_=login&username=ann&message=nojson", null))).get("message").toString());
     assertEquals(400, get("/api?_target_=unknown", null).getResponseCode());
     assertEquals("default", body(get("/default", null)));
   }

  @Test
  public void sessionsKeepTheirUserAndTokenDecrypts() throws Exception
   { String[] cookies = new String[2];
     for (int i = 0; i < 2; i++)
      { cookies[i] = get("/api?_target_=login&username=user" + i, null).getHeaderField("Set-Cookie").split(";")[0]; }

     for (int i = 0; i < 2; i++)
      { JSONObject user = new JSONObject(body(get("/api?_target_=whoami", cookies[i]))).getJSONArray("users").getJSONObject(0);
        assertEquals("user" + i, user.getString("username"));

        // The token is URL-decoded before Base64. It is then split as FASFEncrypter wrote it: a
        // 12-byte nonce, then the ciphertext with a 16-byte tag.
        byte[] token = Base64.getDecoder().decode(URLDecoder.decode(user.getString("token"), "UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("test-key".getBytes("UTF-8")), "AES"),
                    new GCMParameterSpec(128, token, 0, 12));
        // GCM verifies the tag, so a wrong key or altered token throws here instead of yielding a
        // wrong name.
        assertEquals("user" + i, new String(cipher.doFinal(token, 12, token.length - 12), "UTF-8"));
      }
   }

  @Test
  public void tokenIsNullWithoutKey()
   { System.clearProperty("fasf.key");
     try { assertNull(new FASFIdentitySecurityToken(new FASFIdentity("x")).getToken()); }
     finally { System.setProperty("fasf.key", "test-key"); }
   }
 }
