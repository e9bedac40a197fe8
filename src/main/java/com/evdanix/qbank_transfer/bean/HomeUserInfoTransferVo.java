/*
 * Getter-only holder of the three int counts from the home-count request; a field that is never
 * assigned reads 0.
 */
package com.evdanix.qbank_transfer.bean;

/** The three counts of `qbank/home-counts`. */
public class HomeUserInfoTransferVo {
    private int errorTotalNum;
    private int collectTotalNum;
    private int recordCount;

    public int getErrorTotalNum() {
        return errorTotalNum;
    }

    public int getCollectTotalNum() {
        return collectTotalNum;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
