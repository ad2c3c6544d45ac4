/*
 * Interface that turns a Bundle and Context into an int result code, with CODES exposing a shared
 * ResultCodes singleton that reports the OK code 0 and the failed code 2.
 */
package com.obdevo.nortavel.base;

import support.ClassMarker;

import android.content.Context;
import android.os.Bundle;

@ClassMarker
public interface ResultCodeResolver {

    ResultCodes CODES = ResultCodes.INSTANCE;

    int resolveCode(Bundle bundle, Context context);

    @ClassMarker
    final class ResultCodes {

        /**
         * Private constructor keeps this the only instance.
         */
        static final ResultCodes INSTANCE = new ResultCodes();
        private static final int CODE_OK = 0;
        private static final int CODE_WAITING = 1;
        private static final int CODE_FAILED = 2;

        private ResultCodes() {
        }

        public final int getOkCode() {
            return CODE_OK;
        }

        public final int getFailedCode() {
            return CODE_FAILED;
        }
    }
}
