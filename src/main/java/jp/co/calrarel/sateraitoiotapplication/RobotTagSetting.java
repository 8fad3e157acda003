/*
 * Expands [$$ key $$] placeholders and runs robot tags for a WebView page. A key counts as a
 * variable only when its part before the first underscore is arr, str, img, wav or file. arr keys
 * whose second part doesn't end in ")" are read as lists from BrowserData, and all other keys as
 * single strings. textCheck rewrites a string, VariableChange builds javascript: URLs that patch
 * the loaded page, and ResultString returns a value only when SubstitutionCheck allows the
 * command. RobotHtmlAnalysis parses robot tags from the HTML, stores them as commands and runs the
 * open events.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.calrarel.sateraitoiotapplication.data.BrowserData;
import jp.co.calrarel.sateraitoiotapplication.data.RobotTagClass;
import jp.co.calrarel.sateraitoiotapplication.robottag.RobotTagAnalysis;

public class RobotTagSetting {
    /**
     * 文字列を変換するメソッド
     * @param strHtml 変換する文字列
     * @param strNavigation 実行中のコマンド名
     * @param data Webviewに設定された変数
     * @return 変換された文字列
     */
    public String textCheck(String strHtml,String strNavigation,BrowserData data){
        StringReplace replace = new StringReplace();
        replace.StartTag("[$$");
        replace.EndTag("$$]");
        replace.IsSpaceRemove(true);
        replace.initReplaceStep(strHtml);
        // Each pass takes the trimmed text of the current match as the key; unrecognized keys are
        // passed to replaceStep as their own text.
        while (replace.isStepExistMatch()) {
            String dicKey = replace.getStepResult().trim();
            if(dictionaryCheck(dicKey)){
                if(arrayCheck(dicKey)){
                    ArrayList<String> arrDicString = data.getDicArray(dicKey);
                    // List values are joined with single spaces, e.g. [a, b] gives "a b"; an empty
                    // list leaves the key name as the replacement.
                    if(arrDicString.size() != 0){
                        dicKey = "";
                        for (String string:arrDicString ) {
                            if("".equals(dicKey)){
                                dicKey = string;
                            }else{
                                dicKey += " " + string;
                            }
                        }
                    }
                }else{
                    dicKey = data.getDicString(dicKey);
                }
            }
            replace.replaceStep(dicKey, false);
        }
        String parseStr = replace.getStepResult();
        if(strNavigation.startsWith("if") || strNavigation.startsWith("elseif")){
        }else if(strNavigation.startsWith("jump")){
        }
        return parseStr;
    }

    /**
     * 変数を置換するJavaScriptを作成するメソッド
     * @param strHtml 変数を含む文字列
     * @param data Webviewに設定された変数
     * @return 実行するJavaScriptの一覧
     */
    public ArrayList<String> VariableChange(String strHtml,BrowserData data){
        ArrayList<String> arrJavaScript = new ArrayList<String>();
        // For "x [$$ str_name $$] y" the pieces are "x " and " str_name $$] y", giving keys "x"
        // and "str_name"; only the second passes dictionaryCheck. A key that appears twice yields
        // two identical scripts.
        String[] strings = strHtml.split("\\[\\$\\$");
        for (String string:strings ) {
            Log.d("","RobotTagSetting:" + string);
            String dicKey = string.split("\\$\\$\\]")[0].trim();
            if(dictionaryCheck(dicKey)){
                // Key and value are escaped so they can sit inside the regex and the quoted
                // string. The regex allows whitespace around the key, /g replaces every
                // occurrence, and the script needs a $ function in the page, as jQuery provides.
                // The empty method always passes SubstitutionCheck.
                arrJavaScript.add("javascript:$(document).find('body').each(function(){$(this).html($(this).html().replace(/\\[\\$\\$\\s*" + escapeJavaScript(dicKey) + "\\s*\\$\\$\\]/g,'" + escapeJavaScript(ResultString(dicKey, "", "", data)) + "'));}); ");
            }
        }

        return arrJavaScript;
    }

    /**
     * JavaScriptの文字列・正規表現リテラル用に文字をエスケープするメソッド
     * @param value 対象の文字列
     * @return エスケープされた文字列
     */
    private String escapeJavaScript(String value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 指示するキーの値を取得されるメソッド
     * @param dicKey 指示するキーの値
     * @param strMethod 指示するの属性値名
     * @param strRequestUrl 指示するのフレーム or Ajax属性値
     * @param data Webviewに設定された変数
     * @return 取得した値
     */
    public String ResultString(String dicKey,String strMethod,String strRequestUrl,BrowserData data){

        String retString = "";
        // When SubstitutionCheck refuses, or the key is unrecognized, the result is the empty
        // string.
        if(SubstitutionCheck(strMethod,strRequestUrl)){
            if(dictionaryCheck(dicKey)){
                // Unlike textCheck, list entries are joined with commas, e.g. [a, b] gives "a,b";
                // an empty list returns the key name.
                if(arrayCheck(dicKey)){
                    ArrayList<String> arrDicString = data.getDicArray(dicKey);
                    if(arrDicString.size() == 0){
                        retString = dicKey;
                    }else{
                        for (String string:arrDicString ) {
                            if("".equals(retString)){
                                retString = string;
                            }else{
                                retString = retString + "," + string;
                            }
                        }
                    }
                }else{
                    retString = data.getDicString(dicKey);
                }
            }
        }
        return retString;
    }

    /**
     * 変換を行うかのチェック
     * @param strMethod 指示するの属性値名
     * @param strRequestUrl 指示するのフレーム or Ajax属性値
     * @return booleanを返す
     */
    public boolean SubstitutionCheck(String strMethod,String strRequestUrl){
        // Only prefixes are compared, so "settings" falls under "set" and anything starting with
        // "res" is refused. office365 is refused only when strRequestUrl equals "GET", and every
        // other method gets true.
        if(strMethod.startsWith("hear")){
            return false;
        }else if(strMethod.startsWith("picture")){
            return false;
        }else if(strMethod.startsWith("recording")){
            return false;
        }else if(strMethod.startsWith("set")){
            return false;
        }else if(strMethod.startsWith("office365")){
            if("GET".equals(strRequestUrl)){
                return false;
            }
        }else if(strMethod.startsWith("res")){
            return false;
        }else if(strMethod.startsWith("textcut")){
            return false;
        }
        return true;
    }

    /**
     * 辞書取得種類を判断されるメソッド
     * @param dicKey 確認する辞書キー
     * @return booleanを返す
     */
    private boolean dictionaryCheck(String dicKey) {
        // "str_city_name" is accepted via "str", while "string" is rejected because its whole text
        // is the first part.
        switch (dicKey.split("_")[0]) {
            case "arr":
            case "str":
            case "img":
            case "wav":
            case "file":
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 辞書の配列判断されるメソッド
     * @param dicKey 確認する辞書キー
     * @return booleanを返す
     */
    private boolean arrayCheck(String dicKey) {
        String[] dicKeyArray = dicKey.split("_");
        // An arr key whose second part ends in ")", such as "arr_list(0)", is read through
        // getDicString as a single value.
        if ("arr".equals(dicKeyArray[0])) {
            if (!dicKeyArray[1].endsWith(")")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Htmlをロボットタグを実行するメソッド
     * @param browser 対象のWebView
     * @param strhtml 実行するhtml
     * @param act 親Fragment
     * @param isLoad falseの場合はページからrobotタグを削除
     */
    public void RobotHtmlAnalysis(final WebView browser,String strhtml,WebViewFragment act,boolean isLoad) {
        // The removal is posted to the WebView and runs later, separately from the parsing below,
        // which works on strhtml.
        if (!isLoad) {
            final WebView finalBrowser = browser;
            browser.post(new Runnable() {
                             @Override
                             public void run() {
                                 String javascript = "";
                                 javascript += "var divNode = document.getElementsByTagName('robot');";
                                 // getElementsByTagName returns a live collection that shrinks as
                                 // nodes are removed, so counting up would skip elements.
                                 javascript += "for (i = divNode.length - 1; i >= 0; i--){";
                                 javascript += "   node = divNode[i];";
                                 javascript += "node.parentNode.removeChild(node);";
                                 javascript += "}";
                                 finalBrowser.loadUrl("javascript:" + javascript);
                             }
                         }
            );
        }

        ArrayList<RobotTagClass> openEvents = new ArrayList<RobotTagClass>();
        // Only these two spellings are split on; the text before the first tag is also passed to
        // createCheckKey.
        String[] robotTagNames = {"robot","Robot"};
        for (String robotTagName:robotTagNames ) {
            String[] strings = strhtml.split("<" + robotTagName);
            for (String string : strings) {
                Log.d("", "getHtmlCode:" + string);
                RobotTagClass robotTag = RobotTagAnalysis.createCheckKey(string, true,robotTagName);
                Log.d("", "getHtmlCode:" + robotTag);
                if (robotTag != null) {
                    act.getBrowserData().saveCommand(robotTag);
                    //イベント
                    if (robotTag.getType() == 0) {
                        openEvents.add(robotTag);
                    }
                }
            }
        }
        Log.d("","openEvents:" + openEvents.size());
        if(openEvents.size() != 0){
            for (RobotTagClass robotTag:openEvents) {
                // Open events run in document order, and the loop stops at the first one whose
                // result is not 1.
                int check = act.ExecuteCommand(robotTag, "");
                if(check != 1){
                    break;
                }
            }
        }
    }
}
