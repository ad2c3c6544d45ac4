package com.obdevo.nortavel.approval;

/**
 * 审批授权状态
 */
public enum ApprovalState {
    /**
     * 授权生效
     */
    VALID,
    /**
     * 等待确认（授权关闭）
     */
    WAITING_FOR_COMFRIMATION
}
