/*
 * Base for servlets whose GET and POST both build a per-request instance through getServlet, set
 * that instance's content type and run its performRequest. The container's own instance comes from
 * the no-arg constructor and has no request, so getParameter only works on instances that
 * getServlet returns.
 */
package pelbetor.ri.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletBase extends HttpServlet
 {
  private HttpServletRequest request;
  protected HttpServletResponse response;

  public ServletBase() {}

  public ServletBase(HttpServletRequest req, HttpServletResponse resp)
   { request = req;
     response = resp;
   }

  protected abstract ServletBase getServlet(HttpServletRequest req, HttpServletResponse resp);

  protected abstract void performRequest() throws Exception;

  protected abstract String getServletMimeType();

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   { ServletBase servlet = getServlet(req, resp);
     resp.setContentType(servlet.getServletMimeType());
     // Checked exceptions from the handler are wrapped in ServletException.
     try { servlet.performRequest(); } catch (Exception ex) { throw new ServletException(ex); }
   }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   { doGet(req, resp); }

  public String getParameter(String name) { return request.getParameter(name); }

  public HttpServletRequest getHttpServletRequest() { return request; }
 }
