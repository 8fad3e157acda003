/*
 * Replaces text enclosed between a start tag and an end tag, either in one pass or one match at a
 * time. replaceAll walks the input once, passes each key to the overridable getValue and splices
 * the result into a shared StringBuilder. The step API keeps its own state: initReplaceStep sets
 * the target and finds the first match, then each replaceStep or skipOneStep moves past the
 * current match and calls searchNextTarget, which updates the current key, the hit flags and
 * whether a match remains. setStartTag and setEndTag also build the regex forms used by
 * replaceStep's removal option, and replacement values can be HTML-encoded first.
 */
package jp.co.calrarel.sateraitoiotapplication.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceUtil {
    /**
     * Literal delimiters searched with indexOf; the regex fields below hold escaped forms with
     * optional whitespace and are rebuilt only by the setters.
     */
    private String _strStartTag = "";
    private String _strEndTag = "";

    private String _strRegexStartTag = "";
    private String _strRegexEndTag = "";

    /**
     * When true, keys are trimmed before use, and replaceStep's isRemove regex pass is skipped.
     */
    private boolean _isSpaceRemove = true;

    /**
     * Step API state: the text being edited, the key of the current match, the start-tag and
     * end-tag indexes of that match, and whether a match is pending.
     */
    private String _strStepTarget = "";
    private String _strStepCurrentMatch = "";
    private int _intStepStartIdx = 0;
    private int _intStepEndIdx = 0;
    private boolean _isStepContinue = false;

    private boolean _isHtmlEncode = false;

    /**
     * Set by searchNextTarget only when a start tag is found; when no further tag is found they
     * keep the values from the previous match.
     */
    private boolean _isHitStart = false;
    private boolean _isHitEnd = false;

    /**
     * Reused across replaceAll calls and cleared at the start of each one.
     */
    private StringBuilder _strResult = new StringBuilder();

    /** ---------------------------------------------------------------
     * HTMLエンコード用変換文字列定義
     ------------------------------------------------------------------ */
    // HTMLエンコード用
    char [] htmlEncChar=new char[]{'&','"','<','>'};
    /**
     * Parallel to htmlEncChar: index i gives the entity for the character at index i.
     */
    String [] htmlEncStr=new String[]{"&amp;","&quot;","&lt;","&gt;"};

    /**
     * Starts with empty tags, space removal on and no pending step match.
     */
    public ReplaceUtil(){
        init(null);
    }

    /** ---------------------------------------------------------------
     * 置換文字列をHTMLエンコードするかを取得・設定する。
     ------------------------------------------------------------------ */
    public boolean getIsHtmlEncode(){
        return _isHtmlEncode;
    }
    public void setIsHtmlEncode(boolean isEncode){
        _isHtmlEncode = isEncode;
    }

    /** ---------------------------------------------------------------
     * 指定された文字列が先頭または末尾であるかを判別
     ------------------------------------------------------------------ */
    public boolean getIsHitStart(){
        return _isHitStart;
    }
    public boolean getIsHitEnd(){
        return _isHitEnd;
    }

    /** ---------------------------------------------------------------
     * 開始タグを取得する。
     ------------------------------------------------------------------ */
    public String getStartTag(){
        return _strStartTag;
    }
    /** ---------------------------------------------------------------
     * 開始タグを設定する。
     ------------------------------------------------------------------ */
    public void setStartTag(String startTag){
        _strStartTag = startTag;
        // The trailing \s* lets the regex accept whitespace between the start tag and the key; for
        // "{{" the regex becomes \{\{\s*.
        _strRegexStartTag = exchangeRegExString(startTag)+"\\s*";
    }

    /** ---------------------------------------------------------------
     * 終了タグを取得する。
     ------------------------------------------------------------------ */
    public String getEndTag(){
        return _strEndTag;
    }

    /** ---------------------------------------------------------------
     * 終了タグを設定する。
     ------------------------------------------------------------------ */
    public void setEndTag(String endTag){
        _strEndTag = endTag;
        // Mirrors setStartTag, allowing whitespace before the end tag instead of after it.
        _strRegexEndTag = "\\s*"+exchangeRegExString(endTag);
    }

    /** ---------------------------------------------------------------
     * 置換時の空白文字削除の有無を取得する。
     ------------------------------------------------------------------ */
    public boolean getIsSpaceRemove(){
        return _isSpaceRemove;
    }

    /** ---------------------------------------------------------------
     * 置換時の空白文字削除のON/OFFをセットする。
     ------------------------------------------------------------------ */
    public void setIsSpaceRemove(boolean remove){
        _isSpaceRemove = remove;
    }

    /** ---------------------------------------------------------------
     * 初期化
     ------------------------------------------------------------------ */
    void init(Object obj){
        // Clears the result buffer, the tags and the step state; the HTML-encode flag, the regex
        // tag forms and the hit flags keep their values.
        _strResult.replace(0, _strResult.length(),"");
        _strStartTag = "";
        _strEndTag = "";
        _isSpaceRemove = true;

        _strStepTarget = "";
        _strStepCurrentMatch = "";
        _intStepStartIdx = 0;
        _intStepEndIdx = 0;
        _isStepContinue = false;
    }

    /** ---------------------------------------------------------------
     * テキストを置換する。
     * @param original : 置換するソーステキスト
     * @return         : 置換後のテキスト
     ------------------------------------------------------------------ */
    public String replaceAll(String original){
        int pos = 0;
        int endIdx = -1;

        _strResult.replace(0,_strResult.length(),"");
        //探索
        int startIdx = original.indexOf(_strStartTag, 0);
        // Each pass copies the text before the tag, appends the looked-up value and moves pos past
        // the end tag. For start "{{", end "}}" and "a{{ x }}b", startIdx is 1, endIdx is 6, the
        // key " x " trims to "x", and pos becomes 8.
        while(startIdx >= 0){
            _strResult.append(original.substring(pos, startIdx));

            endIdx = original.indexOf(_strEndTag, startIdx+_strStartTag.length());
            // A start tag with no end tag after it makes the whole call return an empty string.
            if(endIdx < (startIdx + _strStartTag.length())) return "";

            String key = original.substring(startIdx + _strStartTag.length(), endIdx);
            if(getIsSpaceRemove()) key = key.trim();

            // Keys go to getValue, so without an override every tagged span is replaced by an
            // empty string.
            String tmpVal = getValue(key);
            _strResult.append(tmpVal);

            pos = endIdx + _strEndTag.length();

            startIdx = original.indexOf(_strStartTag, pos);
        }
        if( endIdx >=0 )
        {
            // Copies the text after the last end tag only when at least one character remains; in
            // the example 8 <= 8 holds, so "b" is appended.
            if( endIdx + _strEndTag.length() <= original.length()-1 ) {
                _strResult.append(original.substring(endIdx + _strEndTag.length()));
            }
        }

        // When no tag was found the buffer is still empty, so the input is returned unchanged.
        if( "".equals(""+ _strResult))
        {
            _strResult.append( original );
        }
        return ""+_strResult;
    }

    /** ---------------------------------------------------------------
     * テキストの指定文字置換を開始する。
     * @param target : 置換させるテキスト。
     ------------------------------------------------------------------ */
    public void initReplaceStep(String target){
        // There is no match until the search below finds one; searchNextTarget clears the pending
        // flag first.
        _intStepStartIdx = -1;
        _intStepEndIdx = 0;
        _strStepTarget = target;
        searchNextTarget(0);
    }

    /** ---------------------------------------------------------------
     * 次の置換対象を探す。
     * @param findPos : 探索開始位置
     ------------------------------------------------------------------ */
    private void searchNextTarget(int findPos){
        _isStepContinue = false;
        _strStepCurrentMatch = "";
        //探索
        _intStepStartIdx = _strStepTarget.indexOf(_strStartTag, findPos);
        if( _intStepStartIdx < 0 )
        {
            // 何もしない。
        }
        else
        {
            // The end tag is searched only after the start tag, so both tags may be the same text.
            _intStepEndIdx = _strStepTarget.indexOf(_strEndTag, _intStepStartIdx+_strStartTag.length());

            // [b]先頭ヒット
            if( _intStepStartIdx == 0 )
            {
                _isHitStart = true;
            }
            else
            {
                _isHitStart = false;
            }

            // [e]末尾ヒット
            if( _intStepEndIdx + _strEndTag.length() == _strStepTarget.length() )
            {
                // True when the end tag closes the string; for "{{a}}" the end index 3 plus tag
                // length 2 equals the length 5.
                _isHitEnd = true;
            }
            else
            {
                _isHitEnd = false;
            }

        }

        // Without a full start and end pair the pending flag stays false, so replaceStep and
        // skipOneStep do nothing.
        if( _intStepStartIdx < 0 || _intStepEndIdx < 0 ) return;

        _isStepContinue = true;
        // The key is the text between the tags, trimmed when space removal is on.
        String key = _strStepTarget.substring(_intStepStartIdx+_strStartTag.length(), _intStepEndIdx);
        if(getIsSpaceRemove()) key = key.trim();
        _strStepCurrentMatch = key;
    }

    /** ---------------------------------------------------------------
     * 今回の探索にヒットした現在探索している文字列を取得する。
     ------------------------------------------------------------------ */
    public String getStepMatchString(){
        return _strStepCurrentMatch;
    }

    /** ---------------------------------------------------------------
     * 置換対象が存在するかを取得する。
     ------------------------------------------------------------------ */
    public boolean isStepExistMatch(){
        return _isStepContinue;
    }

    /** ---------------------------------------------------------------
     * 文字列置換を一度行う。
     * @param replaceString : 置換文字列
     * @return              : 置換されたテキスト
     ------------------------------------------------------------------ */
    public String replaceStep(String replaceString){
        return replaceStep(replaceString, false);
    }
    public String replaceStep(String replaceString, boolean isRemove)
    {
        if(isStepExistMatch() == true){
            if(getIsHtmlEncode()) replaceString = htmlEncode(replaceString);
            // Replaces from the start tag through the end of the end tag. For "{{a}}-{{b}}" and
            // "XY", the range 0 to 5 gives "XY-{{b}}"; the next search starts at 2 and finds the
            // tag at 3.
            _strStepTarget = replaceString(_strStepTarget, replaceString, _intStepStartIdx, _intStepEndIdx + _strEndTag.length());

            if(isRemove && !getIsSpaceRemove())
            {
                // With isRemove and space removal off, every other occurrence of the same key,
                // with any whitespace inside its tags, also receives the replacement;
                // Pattern.quote and quoteReplacement keep the key and the value literal.
                _strStepTarget = _strStepTarget.replaceAll(_strRegexStartTag + Pattern.quote(_strStepCurrentMatch) + _strRegexEndTag, Matcher.quoteReplacement(replaceString));
            }

            // 次の探索開始位置へ（置換した文字分を含めてカウント）
            searchNextTarget(_intStepStartIdx+replaceString.length());

        }
        return _strStepTarget;
    }

    /** ---------------------------------------------------------------
     * 探索を1つ進める。
     ------------------------------------------------------------------ */
    public void skipOneStep(){
        if(isStepExistMatch() == true){
            // Continues the search after the current end tag, leaving the match unchanged in the
            // text.
            searchNextTarget(_intStepEndIdx + _strEndTag.length());
        }
    }


    /** ---------------------------------------------------------------
     * 文字列置換の置換結果を取得する。
     ------------------------------------------------------------------ */
    public String getStepResult(){
        return _strStepTarget;
    }

    //置換対象のキーを渡すと置換後の文字列を取れるメソッド
    //＊継承して使います
    protected String getValue(String key){
        return "";
    }

    //文字列をRegex用の文字列に変換
    private String exchangeRegExString(String str){
        // Escapes these metacharacters so the tags match literally inside the regexes built by the
        // setters.
        return str.replace(".", "\\.")
                .replace("^", "\\^")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("[", "\\[")
                .replace("]", "\\]")
                .replace("(", "\\(")
                .replace(")", "\\)")
                .replace("|", "\\|")
                .replace("*", "\\*")
                .replace("+", "\\+")
                .replace("?", "\\?")
                .replace("$", "\\$");
    }

    public String htmlEncode(String strText){
        // Null is returned as is.
        if(strText == null) return null;
        //String→StringBufferに変換
        StringBuffer tmpStr=new StringBuffer(strText);
        // '&' comes first in the table, so the '&' inside entities inserted for later characters
        // is not encoded again.
        for(int i=0; i<htmlEncChar.length; i++){
            int bakPos=-1;

            // Each found character is overwritten with the entity's first character, and the rest
            // of the entity is inserted after it.
            for(int p= tmpStr.toString().indexOf(htmlEncChar[i]); p != -1; p= tmpStr.toString().indexOf(htmlEncChar[i], bakPos)) {
                tmpStr.setCharAt(p, htmlEncStr[i].charAt(0));
                tmpStr.insert(p + 1, htmlEncStr[i].substring(1));
                // The search skips past the inserted entity. For "&&", the first '&' becomes
                // "&amp;" and the next search starts at 5.
                bakPos = p + htmlEncStr[i].length();
            }
        }
        return tmpStr.toString();
    }

    private String replaceString(String target, String replaceString, int startPos, int endPos){
        // Only the current match is replaced, not other places with the same text.
        String ret= target.substring(0, startPos) + replaceString + target.substring(endPos);
        return ret;
    }
}
