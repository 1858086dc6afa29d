/*
 * XORs each character of src with the key's characters in turn, restarting the key when it runs
 * out, and joins the results as four-digit decimal groups. Example: 'A' (65) with key 'B' (66)
 * gives 3, written "0003".
 */
package unnamed;

public final class XorEncoder {

	public static String xorEncode(String src, String cryptKey) {
		int[] unicodes = new int[src.length()];
		String padded = "";
		String encoded = "";
		int i = 0;
		int k = 0;
		while (i < src.length()) {
			if (k == cryptKey.length()) {
				k = 0;
			}
			unicodes[i] = src.charAt(i) ^ cryptKey.charAt(k);
			k++;
			i++;
		}
		for (int i2 = 0; i2 < src.length(); i2++) {
			// 补足为4位数字存入字符串中
			if (unicodes[i2] < 10) {
				padded = String.valueOf(new StringBuffer("000").append(
						unicodes[i2]));
			} else if (unicodes[i2] < 100) {
				padded = String.valueOf(new StringBuffer("00").append(
						unicodes[i2]));

			} else if (unicodes[i2] < 1000) {
				padded = String.valueOf(new StringBuffer("0").append(
						unicodes[i2]));
			}
			encoded = String.valueOf(new StringBuffer(String.valueOf(encoded))
					.append(padded));
		}
		return encoded;
	}

}
