package com.gartetor.gdzhongshan.widget.gestureimageview;

/**
 * 动画接口定义
 * 
 */
public interface Animation {
    
    /**
     * 该方法在获取新的帧的时候被调用
     * 
     * @param view 更新请求的容器
     * @param timeElapsed 从上一次帧更新到目前所经过的时间
     * @return 如果当前动画还有效返回true,如果动画已经完成或者被丢弃返回false 
     */
    public boolean update(GestureImageView view, long timeElapsed);

}
