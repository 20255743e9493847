/*
 * Holds one question-and-answer entry, filled by a chain of add methods that each set fields and
 * return this. The long constructor and addQuestTimeOld format time fields from raw second counts,
 * while addQuestTime and addAnswerTime store them unchanged. Up to three photo paths per side are
 * copied from the photo lists into the qt and ans slots.
 */
package com.sj33333.enterprises.nanzhuang.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentBean {

    public String qtContent = "";
    public String ansContent = "";
    public String qtTime = "";
    public String ansTime = "";

    public String qt1 = "";
    public String qt2 = "";
    public String qt3 = "";

    public String ans1 = "";
    public String ans2 = "";
    public String ans3 = "";

    public ArrayList<String> arrayQuestPhoto;
    public ArrayList<String> arrayAnswerPhoto;

    public int tvGood;
    public String id = "";
    public String role = "";

    public String isFinish = "";

    public boolean isLike;

    public CommentBean() {
    }

    public CommentBean(String qt, String ans, String qtTime, String ansTime
            , String praise, String qt1, String qt2, String qt3
            , String ans1, String ans2, String ans3) {
        qtContent = qt;
        ansContent = ans;
        this.qtTime = time(qtTime);
        this.ansTime = time(ansTime);
        this.qt1 = qt1;
        this.qt2 = qt2;
        this.qt3 = qt3;

        this.ans1 = ans1;
        this.ans2 = ans2;
        this.ans3 = ans3;

    }

    /**
     * Keeps the list reference and fills slots from its front: a two-entry list sets qt1 and qt2
     * and leaves qt3 as it was.
     */
    public CommentBean addQuestPhoto(ArrayList<String> questPhoto) {
        arrayQuestPhoto = questPhoto;
        if (questPhoto.size() > 0)
            qt1 = questPhoto.get(0);
        if (questPhoto.size() > 1)
            qt2 = questPhoto.get(1);
        if (questPhoto.size() > 2)
            qt3 = questPhoto.get(2);
        return this;
    }

    /**
     * Same rule for answers: with one entry only ans1 changes, and entries past the third are kept
     * only in arrayAnswerPhoto.
     */
    public CommentBean addAnswerPhoto(ArrayList<String> answerPhoto) {
        arrayAnswerPhoto = answerPhoto;
        if (answerPhoto.size() > 0)
            ans1 = answerPhoto.get(0);
        if (answerPhoto.size() > 1)
            ans2 = answerPhoto.get(1);
        if (answerPhoto.size() > 2)
            ans3 = answerPhoto.get(2);

        return this;
    }

    public CommentBean addGoodCount(int count) {
        tvGood = count;
        return this;
    }

    /**
     * Stored as given, unlike addQuestTimeOld, so pass an already formatted string.
     */
    public CommentBean addAnswerTime(String aTime) {
        ansTime = aTime;
        return this;
    }

    public CommentBean addQuestTime(String qTime) {
        qtTime = qTime;
        return this;
    }

    public CommentBean addQuestTimeOld(String qTime) {
        qtTime = time(qTime);
        return this;
    }

    public CommentBean addQuestionContent(String questionContent) {
        qtContent = questionContent;
        return this;
    }

    public CommentBean addAnswerContent(String answerContent) {
        ansContent = answerContent;
        return this;
    }

    // Formats a Unix timestamp in seconds
    @SuppressLint("SimpleDateFormat")
    private String time(String time) {
        // Null or empty input gives an empty string instead of a parse error.
        if (TextUtils.isEmpty(time))
            return "";
        String reTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM - dd   HH : mm");
        // Appending "000" turns seconds into milliseconds, so "5" becomes 5000, and non-numeric
        // input throws NumberFormatException. The result is formatted in the device's default time
        // zone.
        long l = Long.parseLong(time + "000");
        reTime = sdf.format(l);
        return reTime;
    }

    public CommentBean addId(String id) {
        this.id = id;
        return this;
    }
    public CommentBean addRole(String role) {
        this.role = role;
        return this;
    }

    public CommentBean addIsFinish(String isFinish) {
        this.isFinish = isFinish;
        return this;
    }

    public CommentBean addIsLike(boolean like){
        this.isLike = like;
        return this ;
    }

    public String memberId = "";

    public CommentBean addMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

}
