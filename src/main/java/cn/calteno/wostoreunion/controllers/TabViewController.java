/*
 * Runs a bottom tab bar built from the children of the given ViewGroup. Each child is tagged with
 * its position and gets a click listener. If the child is a ViewGroup, its icon and
 * CheckedTextView are also collected into lists that run alongside each other. A tap first redraws
 * every tab through setTabsDisplay, then passes the position to the registered listener. Colours
 * are read after init, but they are only used once a tab is drawn or tapped.
 */
package cn.calteno.wostoreunion.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.calteno.wostoreunion.R;

import java.util.ArrayList;
import java.util.List;

public class TabViewController {

    /**
     * Tab positions in the same order as mTitles and the two icon arrays.
     */
    final int BUSINESS_INDEX = 0;
    final int PUSH_INDEX = 1;
    final int ORDER_INDEX = 2;
    final int MINE_INDEX = 3;
    private Context mContext;

    /**
     * 底部导航文字颜色
     */
    private int textNormalColor;
    private int textSelectedColor;

    /**
     * 底部导航文字
     */
    private int[] mTitles = new int[]{
            R.string.tab_book, R.string.tab_discover,
            R.string.tab_order, R.string.tab_mine
    };
    /**
     * 底部导航图标
     */
    private int[] mNormalMipmap = new int[]{
            R.mipmap.business, R.mipmap.push,
            R.mipmap.order, R.mipmap.mine
    };
    /**
     * 底部导航图标
     */
    private int[] mSelectedMipmap = new int[]{
            R.mipmap.business, R.mipmap.push,
            R.mipmap.order, R.mipmap.mine
    };

    /**
     * The three lists run in parallel, so entry i of each belongs to child i of the tab bar.
     */
    private List<CheckedTextView> mCheckedTextList = new ArrayList<>();
    private List<ImageView> mImgViewList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private OnTabViewClickedListener mTabListener;

    /**
     * The application context is used only to resolve the string, colour and icon resources.
     */
    public TabViewController(Context context, ViewGroup tabView) {
        mContext = context.getApplicationContext();
        init(tabView);
        textNormalColor = mContext.getResources().getColor(R.color.color4444);
        textSelectedColor = mContext.getResources().getColor(R.color.colorMain);
    }

    public void setTabListener(OnTabViewClickedListener listener) {
        mTabListener = listener;
    }

    private void init(ViewGroup tabView) {
        int childCount = tabView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View mTab = tabView.getChildAt(i);
            // The tag holds the position, which onClick and setTabsDisplay read back with an int
            // cast.
            mTab.setTag(i);
            mViewList.add(mTab);
            mTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    setTabsDisplay(index);
                    if (mTabListener != null) {
                        // isReselected is always false from this path, even when the tab tapped is
                        // already selected.
                        mTabListener.onTabSelected(index, false);
                    }
                }
            });
            // Only ViewGroup children add entries to the icon and text lists, so every child must
            // be a ViewGroup or the lists stop lining up with mViewList.
            if (mTab instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) tabView.getChildAt(i);
                ImageView imgIcon = viewGroup.findViewById(R.id.icon_tab);
                CheckedTextView checkedTv = viewGroup.findViewById(R.id.tv_tab);
                mImgViewList.add(imgIcon);
                // mTitles has four entries, so a fifth child would throw
                // ArrayIndexOutOfBoundsException.
                checkedTv.setText(mTitles[i]);
                mCheckedTextList.add(checkedTv);
            }
        }
    }

    /**
     * Matches tabs by their stored tag rather than list position. For example, index 2 checks the
     * third tab, gives it colorMain and its selected icon, and resets the others to color4444. An
     * index outside 0..3 leaves every tab unchecked.
     */
    public void setTabsDisplay(int index) {
        int size = mCheckedTextList.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView checkedTv = mCheckedTextList.get(i);
            ImageView imageView = mImgViewList.get(i);
            View viewTab = mViewList.get(i);
            if ((int) viewTab.getTag() == index) {
                checkedTv.setChecked(true);
                checkedTv.setTextColor(textSelectedColor);
                imageView.setImageResource(mSelectedMipmap[i]);
            } else {
                checkedTv.setChecked(false);
                checkedTv.setTextColor(textNormalColor);
                imageView.setImageResource(mNormalMipmap[i]);
            }
        }
    }

    /**
     * Of these callbacks, only onTabSelected is called from this class.
     */
    public interface OnTabViewClickedListener {
        void onTabSelected(int position, boolean isReselected);

        void onShowTabView();

        void onHideTabView();
    }

}
