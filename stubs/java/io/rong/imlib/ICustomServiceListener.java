// Stand-in for RongCloud IMLib's io.rong.imlib.ICustomServiceListener: events of a customer-service session.
package io.rong.imlib;

import java.util.List;

import io.rong.imlib.model.CSGroupItem;
import io.rong.imlib.model.CustomServiceMode;

public interface ICustomServiceListener {
    void onSuccess(CustomServiceConfig config);

    void onError(int errorCode, String msg);

    void onModeChanged(CustomServiceMode mode);

    void onPullEvaluation(String dialogId);

    void onQuit(String msg);

    void onSelectGroup(List<CSGroupItem> groups);
}
