/**
 * Supplies a text label.
 */
public interface LabelProvider {

	/**
	 * Returns the label text.
	 * 
	 * @return String The string value to use as a label.
	 */
	public String getLabel();
}
