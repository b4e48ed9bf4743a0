// Stand-in for the UpYun block-upload SDK's CompleteListener: the one answer to an upload.
package com.upyun.block.api.listener;

public interface CompleteListener {
    void result(boolean isComplete, String result, String error);
}
