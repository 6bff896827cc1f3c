/*
 * Holds the numbers, message contents, prompt, count and unit price for a free and a charged
 * message, plus flags and counters. toString lists the free and charged fields one labelled line
 * each, ending with a blank line; enabled, sendCount, chargeStatus and timestamp are left out.
 */
package unnamed;

public final class SmsInfo {
	public String freeNumber = "";
	public String freeContent = "";
	public String chargeNumber = "";
	public String chargeContent = "";
	public String chargePrompt = "";
	public int chargeCount;
	public int unitPrice;
	public boolean enabled;
	public int sendCount = 0;
	public int chargeStatus = 0;
	public long timestamp;
	
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("免费号码:" + freeNumber + "\n");
		buffer.append("免费内容:" + freeContent + "\n");
		buffer.append("收费号码:" + chargeNumber + "\n");
		buffer.append("收费内容:" + chargeContent + "\n");
		buffer.append("收费条数:" + chargeCount + "\n");
		buffer.append("收费单价:" + unitPrice + "\n");
		buffer.append("收费提示语:" + chargePrompt + "\n\n");
		String result = buffer.toString();
		return result;
	}
}
