/*
 * Static fields shared across the whole process carry values between the activity and the
 * fragment; they stay null until initBundle sets each one to an empty string.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

	// MainActivity～Fragment間のbundle情報を格納するクラス
public class BundleContents {

	// WebView戻り値
	public static String ResultCode;

	// WebViewモード
	public static String Mode;

	// WebViewパス
	public static String Code;

	// WebViewファイルパス
	public static String FilePath;

	// Agentに渡すリクエスト
	public static String Command;

	// エラーコード
	public static String Error;

	// 初期化
	public static void initBundle(){
		ResultCode = "";
		Mode = "";
		Code = "";
		FilePath = "";
		Command = "";
		Error = "";
	}
}
