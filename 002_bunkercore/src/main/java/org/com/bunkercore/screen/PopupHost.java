package org.com.bunkercore.screen;

import org.com.bunkercore.screen.entry.PopupEntry;

/**
 * 弹出层宿主接口<br>
 * 用于让不同ConfigEntry的弹出层统一由宿主管理.
 */
public interface PopupHost {

    /**
     * 请求显示弹出层
     *
     * @param popup 要显示的弹出层
     */
    void onPopupRequested(PopupEntry popup);

    /**
     * 通知弹出层已关闭,以便宿主清理引用.
     *
     * @param popup 要关闭的弹出层
     */
    void onPopupClosed(PopupEntry popup);

    /**
     * 获取当前活跃的弹出层
     *
     * @return 当前活跃的弹出层,null表示无弹出层
     */
    PopupEntry getActivePopup();
}
