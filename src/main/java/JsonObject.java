import org.json.JSONObject;

/**
 * A JSON object: org.json's JSONObject with the object getter the application calls.
 */
public class JsonObject extends JSONObject {

	public JsonObject() {
		super();
	}

	public JsonObject(String source) {
		super(source);
	}

	/**
	 * Returns the object under the key; throws when there is none.
	 */
	public JsonObject getObject(String key) {
		return new JsonObject(getJSONObject(key).toString());
	}
}
