/*
 * Holds one issue's detail in four public fields, each with a setter that only assigns. Setting a
 * value through the setter or through the field gives the same result, and no value is checked.
 */
package com.galnera.zeroshop.model;

public class DQCYDetailEntity {
    // 单期id
    public long ghid;
    // 期号
    public int issue;
    // 揭晓描述
    public String zerogo_at;
    // 参与人数
    public int attendCount;

    public void setGhid(long ghid) {
        this.ghid = ghid;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public void setZerogo_at(String zerogo_at) {
        this.zerogo_at = zerogo_at;
    }

    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }
}
