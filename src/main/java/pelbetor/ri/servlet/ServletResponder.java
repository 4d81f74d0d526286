/*
 * Dispatches each servlet request to a public method picked by its EndpointTarget name, and builds
 * JSON replies from records. getServlet makes a new instance per request from the (request,
 * response) constructor. performRequest reads the "_target_" parameter, finds the matching method
 * and invokes it on that instance, falling back to the "_default_" target. The processResponse and
 * writeResponse overloads put records under one array key with an optional message object.
 */
package pelbetor.ri.servlet;

import pelbetor.ri.annotation.EndpointTarget;
import org.json.JSONException;
import org.json.JSONObject;
import pelbetor.ri.json.record.AbstractRecord;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletResponder extends ServletBase
 {
  public ServletResponder() {}

  public ServletResponder(HttpServletRequest req, HttpServletResponse resp)
   { super(req, resp);
   }

  @Override
  protected ServletBase getServlet(HttpServletRequest req, HttpServletResponse resp)
   { try
      { Constructor constructor = getClass().getConstructor(HttpServletRequest.class, HttpServletResponse.class);
        return (ServletBase) constructor.newInstance(req, resp);
      }
     catch (Exception ex)
      { ex.printStackTrace(); return null; }
   }

  @Override
  protected void performRequest() throws Exception
   {
    String target = getParameter("_target_");

    // A missing "_target_" parameter gives null, which equalsIgnoreCase never matches, so control
    // goes to the default target.
    Method method = findTargetMethod(this.getClass(), target);

    if (method != null)
     { method.invoke(this); }
    else
     { // Fall back to the method annotated as the default target
       method = findTargetMethod(this.getClass(), "_default_");

       if (method == null)
        { response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid request");
          throw new UnsupportedOperationException("Missing or unknown target");
        }

       method.invoke(this);
     }
   }

  @Override
  protected String getServletMimeType()
   { return "application/json; charset=UTF-8";
   }

  public String getRemoteUsername()
   { SessionLogin sessionLogin = (SessionLogin) getHttpServletRequest().getSession().getAttribute("SESSION_LOGIN");
     return sessionLogin.getUsername();
   }

  protected Method findTargetMethod(Class clazz, String target)
   { for (Method method : clazz.getMethods())
      { if (method.isAnnotationPresent(EndpointTarget.class))
         { EndpointTarget targetAnnotation = method.getAnnotation(EndpointTarget.class);

           if (targetAnnotation.target().equalsIgnoreCase(target))
            { return method; }
         }
      }
     return null;
   }

  protected JSONObject getParameterAsJSONObject(String config)
   { try { return new JSONObject(getParameter(config)); } catch (Exception e) { return new JSONObject(); }
   }

  protected JSONObject processResponse(String arrayKey, AbstractRecord... records) throws JSONException
   { return processResponse(arrayKey, null, Arrays.asList(records)); }

  protected JSONObject processResponse(String arrayKey, JSONObject jMessage, AbstractRecord... records) throws JSONException
   { return processResponse(arrayKey, jMessage, Arrays.asList(records)); }

  protected JSONObject processResponse(String arrayKey, Collection<? extends AbstractRecord> records) throws JSONException
   { return processResponse(arrayKey, null, records);
   }

  protected JSONObject processResponse(String arrayKey, JSONObject jMessage, Collection<? extends AbstractRecord> records) throws JSONException
   { JSONObject jResponse = new JSONObject();

     for (AbstractRecord record : records)
      { jResponse.append(arrayKey, record); }

     // putOpt skips a null message, so "message" only appears when one is given.
     jResponse.putOpt("message", jMessage);
     return jResponse;
   }

  protected JSONObject writeResponse(PrintWriter writer, String arrayKey, AbstractRecord... records) throws JSONException
   { JSONObject jResponse = processResponse(arrayKey, null, Arrays.asList(records));
     writer.println(jResponse);
     // Flushing right after println sends the JSON body to the client at once.
     writer.flush();
     return jResponse;
   }

  protected JSONObject writeResponse(PrintWriter writer, String arrayKey, JSONObject jMessage, AbstractRecord... records) throws JSONException
   { JSONObject jResponse = processResponse(arrayKey, jMessage, Arrays.asList(records));
     writer.println(jResponse);
     writer.flush();
     return jResponse;
   }

  protected JSONObject writeResponse(PrintWriter writer, String arrayKey, Collection<? extends AbstractRecord> records) throws JSONException
   { JSONObject jResponse = processResponse(arrayKey, null, records);
     writer.println(jResponse);
     writer.flush();
     return jResponse;
   }

  protected JSONObject writeResponse(PrintWriter writer, String arrayKey, JSONObject jMessage, Collection<? extends AbstractRecord> records) throws JSONException
   { JSONObject jResponse = new JSONObject();

     // Builds the same shape as processResponse: records under the array key, then the optional
     // message.
     for (AbstractRecord record : records)
      { jResponse.append(arrayKey, record); }

     jResponse.putOpt("message", jMessage);
     writer.println(jResponse);
     writer.flush();
     return jResponse;
   }
 }
