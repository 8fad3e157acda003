/*
 * Finds text enclosed between a start tag and an end tag in a target string and replaces each
 * enclosed span, tags included, with a template, one match per step. A caller sets StartTag and
 * EndTag (and optionally IsSpaceRemove), calls initReplaceStep with the target, then calls
 * replaceStep while isStepExistMatch is true, and reads getStepResult at the end. The step state
 * (target, current indexes and matched text) lives in fields, so one instance handles one target
 * at a time. The auto-command node is only stored and returned.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.util.Xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringReplace {

    private String _strStartTag = "";
    private String _strEndTag = "";

    /**
     * Regex forms of the tags, built by the StartTag and EndTag setters, that allow whitespace
     * after the start tag and before the end tag; only the replace-all path uses them.
     */
    private String _strRegexStartTag = "";
    private String _strRegexEndTag = "";

    private boolean _isSpaceRemove = true;
    private String _strStepTarget = "";
    private String _strStepCurrentMatch = "";
    private int _intStepStartIdx = 0;
    private int _intStepEndIdx = 0;
    private boolean _isStepContinue = true;
    private boolean _isHitStart = false;
    private boolean _isHitEnd = false;
    private Xml _nodAutoCmd = null;
    private StringBuilder _strResult = new StringBuilder();

    /**
     * コンストラクタ
     */
    public StringReplace() {
        init();
    }

    /**
     * 開始位置は見つかったか
     */
    public boolean isHitStart() {
        return _isHitStart;
    }

    /**
     * 終了位置を見つかったか
     */
    public boolean isHitEnd() {
        return _isHitEnd;
    }
    /**
     * 自動実行コマンド
     */
    public Xml AutoCmdNode() {
        return _nodAutoCmd;
    }

    public void AutoCmdNode(Xml nodAutoCmd) {
        _nodAutoCmd = nodAutoCmd;
    }

    /**
     * 自動処理コマンド指定されているか？
     */
    public boolean IsAutoCmd() {
        return _nodAutoCmd != null;
    }
    /**
     * 取り出し対象の開始タグ
     */
    public String StartTag() {
        return _strStartTag;
    }

    public void StartTag(String strStartTag) {
        _strStartTag = strStartTag;

        // For example, a start tag "[a]" becomes the pattern \[a\]\s*.
        _strRegexStartTag = exchangeRegExString(strStartTag) + "\\s*";
    }

    /**
     * 取り出し対象の終了タグ
     */
    public String EndTag() {
        return _strEndTag;
    }

    public void EndTag(String strEndTag) {
        _strEndTag = strEndTag;

        _strRegexEndTag = "\\s*" + exchangeRegExString(strEndTag);
    }

    /**
     * 取り出し内容の調整(トリム)実行
     */
    public boolean IsSpaceRemove() {
        return _isSpaceRemove;
    }

    public void IsSpaceRemove(boolean isSpaceRemove) {
        _isSpaceRemove = isSpaceRemove;
    }

    /**
     * 初期化
     */
    public void init() {
        _strResult = new StringBuilder();
        _strStartTag = "";
        _strEndTag = "";
        _isSpaceRemove = true;

        _strStepTarget = "";
        _strStepCurrentMatch = "";
        _intStepStartIdx = 0;
        _intStepEndIdx = 0;
        _isStepContinue = false;
    }

    /* ステップ処理部分 */

    /**
     * 指定した文字列から条件更新
     */
    public void initReplaceStep(String strTarget) {
        // The search sets both indexes at once.
        _intStepStartIdx = -1;
        _intStepEndIdx = 0;
        _strStepTarget = strTarget;

        searchNextTarget(0);
    }

    /**
     * 指定文字列の終了タグが見つかったか判定
     */
    private void searchNextTarget(int intFromIndex) {
        _isStepContinue = false;
        _strStepCurrentMatch = "";

        // An empty start tag is found at intFromIndex itself, because indexOf returns the search
        // position for an empty string.
        _intStepStartIdx = _strStepTarget.indexOf(_strStartTag, intFromIndex);
        if	(_intStepStartIdx >= 0)	{
        	_isHitStart = true;
        	// The end tag is searched for only after the whole start tag, so the two never
        	// overlap.
        	_intStepEndIdx = _strStepTarget.indexOf(_strEndTag, _intStepStartIdx + _strStartTag.length());
        }	else	{
        	_isHitStart = false;
        }

        // isHitEnd is true when the end tag closes exactly at the end of the target.
        if	(_intStepEndIdx + _strEndTag.length() == _strStepTarget.length())	{
        	_isHitEnd = true;
        }	else	{
        	_isHitEnd = false;
        }

        if	((_intStepStartIdx >= 0)
        		&& (_intStepEndIdx >= 0))	{
        	_isStepContinue = true;

        	// For example, with target "a<x> v </x>b" and tags "<x>" and "</x>", start is 1 and
        	// end is 7. The text between is " v ", which is trimmed to "v" when space removal is
        	// on.
        	String tmp = _strStepTarget.substring(_intStepStartIdx + _strStartTag.length(), _intStepEndIdx);

        			_strStepCurrentMatch = (IsSpaceRemove()) ? tmp.trim() : tmp;
        }
    }

    /**
     *一致した文字列がまだ残っているかを判定 
     */
    public boolean isStepExistMatch() {
        return _isStepContinue;
    }

    /**
     * 指定文字列の次の終了タグまでの文字列を変換して更新
     * @param strTemplate  置き換える文字列
     * @param isAll: true:　一致した部分を置き換え、一致するすべての個所について置き換える
     * false：一致した部分を置き換え
     */
    public String replaceStep(String strTemplate, boolean isAll) {
        if (isStepExistMatch()) {
            // Replaces everything from the start tag through the end of the end tag; in the
            // example above, template "Q" gives "aQb".
            _strStepTarget = replaceStep(
                _strStepTarget,
                strTemplate,
                _intStepStartIdx,
                _intStepEndIdx + _strEndTag.length());

            // With space removal off the matched text is exact, so every other occurrence of the
            // same tagged text, with or without whitespace inside the tags, is replaced too.
            // quoteReplacement keeps "$" and "\" in the template literal.
            if (isAll && !IsSpaceRemove())
            	_strStepTarget = _strStepTarget.replaceAll(_strRegexStartTag + Pattern.quote(_strStepCurrentMatch) + _strRegexEndTag, Matcher.quoteReplacement(strTemplate));

            // Resumes searching after the inserted template so tags inside the template are not
            // matched again; in the example, the search continues from index 2.
            searchNextTarget(_intStepStartIdx + strTemplate.length());
        }
        return _strStepTarget;
    }

    /**
     * 処理後の値
     */
    public String getStepResult() {
        return _strStepTarget;
    }

    /**
     * 指定範囲を指定文字列に置き換える
     */
    public String replaceStep(String strTarget, String strTemplate, int intFromIndex, int intToIndex) {
        // intToIndex is exclusive, following the substring rule.
        return strTarget.substring(0, intFromIndex) + strTemplate + strTarget.substring(intToIndex);
    }
    
    /**
     * 正規表現の文字を変換する
     */
    private String exchangeRegExString(String str) {
        // Each of the thirteen listed characters gets a backslash put in front of it; the backslash
        // itself is never escaped, so the order of the replaces does not matter.
        String tmp = str;
        tmp = tmp.replace(".", "\\.");
        tmp = tmp.replace("^", "\\^");
        tmp = tmp.replace("{", "\\{");
        tmp = tmp.replace("}", "\\}");
        tmp = tmp.replace("[", "\\[");
        tmp = tmp.replace("]", "\\]");
        tmp = tmp.replace("(", "\\(");
        tmp = tmp.replace(")", "\\)");
        tmp = tmp.replace("|", "\\|");
        tmp = tmp.replace("*", "\\*");
        tmp = tmp.replace("+", "\\+");
        tmp = tmp.replace("?", "\\?");
        tmp = tmp.replace("$", "\\$");

        return tmp;
    }

}
