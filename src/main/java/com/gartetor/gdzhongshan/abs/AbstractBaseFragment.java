/*
 * Keeps the top selection bar of a ViewPager fragment aligned with the tab titles rather than the
 * full tab widths, and hands back presses to the visible page. On each scroll callback,
 * initSelectBarBackgroud finds the current tab's leading inset as a fraction of tab width. It
 * moves that inset toward the next tab's inset in proportion to the scroll fraction and passes the
 * sum to selectBar.onScrollTo. The field lastPositionOffset carries the previous scroll fraction
 * from one call to the next. Subclasses inherit fixed checked and unchecked title colours.
 */
package com.gartetor.gdzhongshan.abs;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndSelectBarFragment;
import com.gartetor.gdzhongshan.R;
import com.gartetor.util.DisplayUtil;

/**
 * 抽象基础碎片类，完成ViewPager中的顶部选择条处理
 * 
 * @see AbstractViewPagerAndSelectBarFragment
 */
public abstract class AbstractBaseFragment extends AbstractViewPagerAndSelectBarFragment implements OnBackPressedInterface {

    private static final String		TAG					= AbstractBaseFragment.class.getSimpleName();
    /**
     * Scroll fraction from the previous initSelectBarBackgroud call; getMyOffset compares the new
     * fraction against it to tell the scroll direction.
     */
    private float					lastPositionOffset	= 0;

    public AbstractBaseFragment() {
    }

    /**
     * 初始化选择条背景显示
     * 
     * @param position
     *            当前选择的主体条目
     * @param positionOffset
     *            当前选择主体条目偏移值
     */
    @Override
    protected void initSelectBarBackgroud(int position, float positionOffset) {
        float startOffset = getStartOffSet(position, positionOffset);
        float myOffset = getMyOffset(position, positionOffset, startOffset);
        // Updated only after getMyOffset has read the old value; moving this line earlier would
        // make both values equal, and the offset change would always be zero.
        lastPositionOffset = positionOffset;
        selectBar.onScrollTo(position, positionOffset, startOffset + myOffset);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    /**
     * 选择条移动到下一条时，子选择条的自定义偏移量
     * 
     * @param position
     *            当前主条目
     * @param positionOffset
     *            当前主条目偏移值
     * @param startOffset
     *            当前主条目起始偏移值
     * @return
     */
    private float getMyOffset(int position, float positionOffset, float startOffset) {
        // 向右滑动
        boolean isScroll2Right = lastPositionOffset < positionOffset;
        // 条目不是最后一个
        boolean notLast = position < rgContainer.getChildCount() - 1;
        // 偏移值
        float myOffset;
        // Whenever the fraction has changed and a next tab exists, the next tab's inset is the
        // target; otherwise the target equals startOffset and the result is zero.
        if (isScroll2Right && notLast) {
            myOffset = getStartOffSet(position + 1, positionOffset);
        } else if (lastPositionOffset > positionOffset && notLast) {
            // 向左滑动
            myOffset = getStartOffSet(position + 1, positionOffset);
        } else {
            myOffset = startOffset;
        }
        // Linear interpolation: with a current inset of 0.1, a next inset of 0.3 and a fraction of
        // 0.5, this returns (0.3 - 0.1) * 0.5 = 0.1.
        return (myOffset - startOffset) * positionOffset;

    }

    /**
     * 根据标题长度计算初始偏移值
     * 
     * @param position
     *            首选条目位置
     * @param positionOffset
     *            条目偏移位置
     * @return
     */
    private float getStartOffSet(int position, float positionOffset) {
        RadioButton rb = (RadioButton) rgContainer.getChildAt(position);
        // Tabs are taken as equal width: the screen width divided by the child count using integer
        // division.
        int rbWidth = rgContainer.getChildCount() > 0 ? DisplayUtil.getScreenWidthInPx(getActivity())
                / rgContainer.getChildCount() : 0;
        // Text width is estimated as text size times character count, not measured.
        float textWidth = rb.getTextSize() * rb.getText().length();
        float offSetWidth = (rbWidth - textWidth - DisplayUtil.dp2px(getActivity(), 20)) / 2;
        offSetWidth = offSetWidth > 0 ? offSetWidth : 0;
        // Example: a tab width of 270, text of 40px times 4 chars = 160, and the 20dp margin as
        // 60px give (270 - 160 - 60) / 2 = 25, so 25/270 ≈ 0.093 of the tab.
        float startOffset = offSetWidth / rbWidth;
        return startOffset;
    }

    /**
     * 选择条中单选按钮选中状态字体颜色
     * 
     * @return 返回颜色ID,若有多种样式，可根据viewpager 子页面来返回
     */
    @Override
    public int checkedRadioButtonColor() {
        return R.color.light_blue;
    }

    /**
     * 选择条中单选按钮非选中状态字体颜色
     * 
     * @return 返回颜色ID,若有多种样式，可根据viewpager 子页面来返回
     */
    @Override
    public int uncheckedRadioButtonColor() {
        return R.color.list_content_text;
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onBackPressed() {
        Fragment fragment = getPagerAdapter().getPrimaryItem();
        // Returns false when the current page does not implement OnBackPressedInterface, leaving
        // the back press unhandled here.
        return fragment instanceof OnBackPressedInterface ? ((OnBackPressedInterface) fragment).onBackPressed() : false;
    }
}
