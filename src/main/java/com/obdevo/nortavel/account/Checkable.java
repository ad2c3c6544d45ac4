package com.obdevo.nortavel.account;

/**
 * A page that may take the back press for itself (closing an open popup, say): dismissOpenPopup returns
 * true when it did.
 */
public interface Checkable {

    boolean dismissOpenPopup();
}
