/*
 * Holds one request as a sequence number string, a list of Commands, a version string and a robot
 * type string, each with a getter and setter. Every field starts non-null (empty strings, empty
 * list), and getCommands returns the stored list itself, so callers can append to it in place.
 */
package jp.co.calrarel.sateraitoiotapplication.json;

import java.util.ArrayList;

/**
 *
 * ブラウザからサーバに送る JSONデータを管理するクラス.
 *
 */
public class Browser2ServerRequest {

    private String senqno = "";  		// 送信先の シーケンスNo
    private ArrayList<Commands> commands = new ArrayList<>(); 	// コマンド
    private String version = ""; 		// バージョン
    private String robot_type = "";		// ロボットの種別

    public String getSenqno() {
        return senqno;
    }

    public ArrayList<Commands> getCommands() {
        return commands;
    }

    public String getVersion() {
        return version;
    }

    public String getRobot_type() {
        return robot_type;
    }

    public void setSenqno(String senqno) {
        this.senqno = senqno;
    }

    public void setCommands(ArrayList<Commands> commands) {
        this.commands = commands;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRobot_type(String robot_type) {
        this.robot_type = robot_type;
    }




}
