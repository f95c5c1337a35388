/*
 * Returns 0 from getStateLoadingDrawable, which, per the inherited contract, shows no state icon
 * in any subclass list.
 */
package com.gartetor.gdzhongshan.abs;

import android.os.Parcelable;

import com.gartetor.fragment.abstractFragment.AbstractRefreshListFragment;

/**
 * 抽象基础列表碎片，完成无数据时不加载占位图
 */
public abstract class AbstractBaseListFagment<T extends Parcelable> extends AbstractRefreshListFragment<T> {

    /**
     * 状态加载图标
     * 
     * @return 图标资源ID，0表示不显示图标
     */
    @Override
    protected int getStateLoadingDrawable() {
        return 0;
    }

}
