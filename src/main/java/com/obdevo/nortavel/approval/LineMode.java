package com.obdevo.nortavel.approval;

/**
 * 审批流类型
 */
public enum LineMode {
    /**
     * 自由审批：提交人选择审批人
     */
    FREE,
    /**
     * 自由审批后进入固定审批流
     */
    FREE_LINE,
    /**
     * 固定审批流
     */
    LINE
}
