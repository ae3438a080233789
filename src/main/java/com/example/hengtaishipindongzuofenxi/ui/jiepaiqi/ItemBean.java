/*
 * A read-only row of six strings for the training plan list, all set once in the constructor and
 * only read through the getters.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

/**
 * 训练计划列表的一行
 */
public class ItemBean {
    private String number;//序号
    private String type;//类别
    private String tid;//计划编号 x_id
    private String content;//训练内容
    private String content2;//训练结果
    private String mytime;//训练日期

    /**
     * Arguments come in the same order as the fields, and each value is stored exactly as passed,
     * null included.
     */
    public ItemBean(String number, String type, String tid, String content, String content2, String mytime) {
        this.number = number;
        this.type = type;
        this.tid = tid;
        this.content = content;
        this.content2 = content2;
        this.mytime = mytime;
    }

    public String getnumber() {
        return number;
    }

    public String gettype() {
        return type;
    }

    public String gettid() {
        return tid;
    }

    public String getcontent() {
        return content;
    }

    public String getcontent2() {
        return content2;
    }

    public String getmytime() {
        return mytime;
    }
}
