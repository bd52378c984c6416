import org.json.JSONArray;

/**
 * A JSON array: org.json's JSONArray with the append the application calls.
 */
public class JsonArray extends JSONArray {

	public JsonArray() {
		super();
	}

	/**
	 * Appends the value at the end of the array.
	 */
	public void add(Object value) {
		put(value);
	}
}
