package jp.co.calrarel.sateraitoiotapplication.API;

/**
 * バイナリ-Hex文字列相互変換クラス
 */
public class BinaryHexConverter {

    /**
     * バイナリデータを 16 進数の文字列へ変換する
     *
     * @param ary 入力バイナリデータ
     * @return 出力文字列
     */
    public static String bytesToHexString(byte[] ary) {
        // Create a string builder to build the output
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < ary.length; i++) {
            // Treat each byte as an unsigned value (0-255)
            int current = ary[i] & 0xFF;

            // Values below 0x10 produce only one hex digit, so pad with a leading 0
            if (current < (0xF + 1)) {
                hexString.append("0");
            }

            hexString.append(Integer.toHexString(current));
        }

        // Now return the hex string
        return hexString.toString();
    }

    /**
     * 16 進数の文字列から byte 配列 に変換する
     *
     * @param bytesHexString 入力文字列
     * @return byte 配列
     */
    public static byte[] HexStringToBytes(String bytesHexString) {
        byte[] ret = new byte[bytesHexString.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer
                    .parseInt(bytesHexString.substring(i * 2, (i + 1) * 2),
                            16);
        }
        return ret;
    }
}
