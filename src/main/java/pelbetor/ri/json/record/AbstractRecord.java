/*
 * Serializes a subclass to JSON by reflecting its public getters through org.json.
 */
package pelbetor.ri.json.record;

import org.json.JSONObject;
import org.json.JSONString;

public abstract class AbstractRecord implements JSONString
 {
  public String toJSONString()
   { return new JSONObject(this).toString(); }
 }
