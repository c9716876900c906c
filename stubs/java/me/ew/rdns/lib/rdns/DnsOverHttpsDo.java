/*
 * Stand-in for the outside resolver library's DnsOverHttpsDo, which no registry serves: the JSON of
 * a DNS-over-HTTPS answer, such as {"Answer":[{"type":1,"data":"1.2.3.4"}]}.
 */
package me.ew.rdns.lib.rdns;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DnsOverHttpsDo {

    @SerializedName("Answer")
    private List<Answer> answers;

    public List<Answer> getAnswers() {
        return answers;
    }

    public static class Answer {
        private int type;
        private String data;

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
