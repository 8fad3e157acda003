/*
 * Runs the built-in robot commands redirect, clear, set and textcut against the WebViewFragment's
 * BrowserData, and reports 0, 1 or 2 through the True, False and Continue fields. CommandCheck
 * picks the handler by command name. textcut reads a value from the dictionary, transforms it, and
 * writes it back under an output key taken from the request list.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.WebViewFragment;

public class RobotCommandCheck {

	/**
	 * Continue tells the caller that the command is not one handled here.
	 */
	int True = 0;
	int False = 1;
	int Continue = 2;

	private WebViewFragment webViewFragment = null;


	public RobotCommandCheck(WebViewFragment webViewFragment){
		this.webViewFragment = webViewFragment;
	}

	/**
	 * "redirect" is a prefix match, so any command beginning with it is handled as a screen
	 * change; the other names must match exactly.
	 */
	public int CommandCheck(CommandClass item){
		// 画面遷移（redirect）
		if (item.getCommand().startsWith("redirect")){
			ScreenTransition(item);
			return this.True;
		}
		// 辞書の初期化（clear）
		else if (item.getCommand().equals("clear")){
			if (item.getRequest().size() == 0){
				webViewFragment.getBrowserData().initResultDic();
			}else{
				webViewFragment.getBrowserData().initResultDic(item.getRequest().get(0));
			}
			return this.True;
		}
		// 代入（set）
		else if (item.getCommand().equals("set")){
			// The request order is value first, then target key. A key starting with "img" stores
			// the value as FileData data in the file dictionary instead of the string dictionary.
			if (item.getRequest().size() > 1){
				// ファイル系の代入処理
				if (item.getRequest().get(1).startsWith("img")){
					FileData fileData = new FileData();
					fileData.setData(item.getRequest().get(0));
					webViewFragment.getBrowserData().setFileData(item.getRequest().get(1), fileData);
				}
				else{
					webViewFragment.getBrowserData().setDictionary(item.getRequest().get(1),item.getRequest().get(0));
				}
				return this.True;
			}
			else {
				return this.False;
			}
		}
		// テキスト分析（textcut）
		else if (item.getCommand().equals("textcut")){
			if (item.getRequest().size() <= 1){
				return this.False;
			}else{
				TextCut(item);
				return this.True;
			}
		}
		// 他コマンドは処理を継続
		else{
			return this.Continue;
		}
	}


	// 画面遷移（redirect）
	private void ScreenTransition(CommandClass item) {

		ArrayList<String> Request = item.getRequest();
		String currentUrl = webViewFragment.getAddress();

		// 遷移先URLの作成
		String url = CommonFunction.ScreenTransition(Request.get(0) , currentUrl);
		// 実際の画面遷移
		webViewFragment.loadUrl(url,false);

	}

	// テキスト分析（textcut）
	private void TextCut(CommandClass item) {

		// リクエストの内容を取得
		ArrayList<String> Request = item.getRequest();

		// 対象の値を辞書から取得
		String value = webViewFragment.getBrowserData().getDicString(Request.get(0));

		// タグ除去
		if ("HtmlTag".equals(Request.get(1))){

			// The non-greedy match removes each tag separately, so "<b>Hi</b>" becomes "Hi". The
			// result goes to Request[2] when one is given and otherwise overwrites Request[0].
			Pattern pattern = Pattern.compile("<.*?>");
			Matcher matcher = pattern.matcher(value);
			value = matcher.replaceAll("");

			if (Request.size() == 3){
				webViewFragment.getBrowserData().setDictionary(Request.get(2),value);
			}else{
				webViewFragment.getBrowserData().setDictionary(Request.get(0),value);
			}
		}

		// Between：OOからXXまでの値を取得する
		else if ("Between".equals(Request.get(1))){

			// Both markers are resolved through the dictionary and used as regular expressions.
			// The text between the first start marker and the next end marker is kept: "id:7;x"
			// with markers "id:" and ";" gives "7". If the start marker is absent, nothing is
			// stored.
			String[] TextRequest = value.split(webViewFragment.getBrowserData().getDicString(Request.get(2)));

			if (TextRequest.length > 1){
				String SplitRequest[] = TextRequest[1].split(webViewFragment.getBrowserData().getDicString(Request.get(3)), -1);
				if (Request.size() == 5){
					webViewFragment.getBrowserData().setDictionary(Request.get(4),SplitRequest[0]);
				}else{
					webViewFragment.getBrowserData().setDictionary(Request.get(0),SplitRequest[0]);
				}
			}
		}
		// 区切り文字で分割して配列に格納
		else if ("Split".equals(Request.get(1))){

			String Splitter = Request.get(2);
			if ("".equals(Splitter)){
				Splitter = ",";
			}
			else if ("\\n".equals(Splitter)){
				Splitter = "\n";
			}
			// An empty separator means a comma, and the two characters backslash-n mean a newline.
			// The separator is then looked up as a dictionary key and quoted so that it matches
			// literally; split drops trailing empty pieces.
			String[] SplitRes = value.split(Pattern.quote(webViewFragment.getBrowserData().getDicString(Splitter)));

	        ArrayList<String> array = new ArrayList<String>(Arrays.asList(SplitRes));

			webViewFragment.getBrowserData().setArray(Request.get(3),array);
		}
		// すべて除去
		else {
			// Any other mode is literal text, and every occurrence of it is removed from the
			// value.
			String text = value.replace(Request.get(1),"");
			if (Request.size() == 2){
				webViewFragment.getBrowserData().setDictionary(Request.get(0),text);
			}else{
				webViewFragment.getBrowserData().setDictionary(Request.get(2),text);
			}
		}

	}

}
