/*
 * Callbacks through which RecognizerTest reports recognised text, or a failing step and its code,
 * each with the audio file.
 */
package com.iflytek.msctest;

import java.io.File;

public interface RecognizerListener {
    void onError(String step, int errorCode, File file);

    void onResults(String result, boolean isLast, File file);
}
