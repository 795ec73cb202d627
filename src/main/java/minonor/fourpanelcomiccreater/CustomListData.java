/*
 * One row's label for CustomAdapter; it is null until setTextData is called.
 */
package minonor.fourpanelcomiccreater;

public class CustomListData {
	private String textData;

	public void setTextData(String data) {
		textData = data;
	}

	public String getTextData() {
		return textData;
	}
}
