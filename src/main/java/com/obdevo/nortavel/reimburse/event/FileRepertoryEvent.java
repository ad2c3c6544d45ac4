/*
 * An event object that pairs an int file type with a reimbursement. The no-argument constructor
 * leaves the type at 0 and the reimbursement null, so callers of the getters must handle that
 * case.
 */
package com.obdevo.nortavel.reimburse.event;

import com.obdevo.nortavel.reimburse.model.Reimburse;

public class FileRepertoryEvent {

    private int fileType;

    private Reimburse reimburse;

    public FileRepertoryEvent() {
    }

    public FileRepertoryEvent(int fileType, Reimburse reimburse) {
        this.fileType = fileType;
        this.reimburse = reimburse;
    }

    public int getFileType() {
        return fileType;
    }

    public Reimburse getReimburse() {
        return reimburse;
    }
}
