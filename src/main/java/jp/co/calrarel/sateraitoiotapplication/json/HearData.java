/*
 * Holds a question string, a list of choice strings and a number kept as a string, each with a
 * getter and setter, and all three start empty rather than null.
 */
package jp.co.calrarel.sateraitoiotapplication.json;

import java.util.ArrayList;

//案内中にヒアリングを行う場合（ロボットのオウム返し含む）機能うえで必要なデータ
public class HearData {
    private String question = ""; //やり取りを暫くまつ時の質問
    private ArrayList<String> choice = new ArrayList<>(); //数字で選択付ける場合
    private String number = ""; //何番を選んだら次社移るとか

    public String getQuestion() {
        return question;
    }
    public ArrayList<String> getChoice() {
        return choice;
    }
    public String getNumber() {
        return number;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setChoice(ArrayList<String> choice) {
        this.choice = choice;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
