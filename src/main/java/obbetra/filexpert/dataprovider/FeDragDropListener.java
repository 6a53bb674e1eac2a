package obbetra.filexpert.dataprovider;

import android.view.View;

/**
 * 拖拽监听者接口
 */
public interface FeDragDropListener {
    /**
     * 获取自定义的监听器
     */
    public View.OnDragListener getListener();
}
