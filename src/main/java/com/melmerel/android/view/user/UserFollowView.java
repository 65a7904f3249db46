/*
 * Hosts two follow subpages, followed users and followed topics, for one user. They sit in a pager
 * kept in step with a horizontal tab bar. init inflates the layout and looks up its views. It then
 * builds one PagerParam per subpage, each carrying the same user, and wires the listeners and the
 * adapter. Choosing a tab moves the pager. A swipe selects the matching tab, lets the adapter load
 * that page and stores its index in currentIndex.
 */
package com.melmerel.android.view.user;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.user.subpage.FollowTopicInnerView;
import com.melmerel.android.view.user.subpage.FollowUserInnerView;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost;
import org.lorralix.widget.tabhost.horbtn.HorBtnTabHost.OnCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

/**
 * 关注页容器页面
 */
public class UserFollowView extends BaseView {
    RDViewPager viewPager;
    HorBtnTabHost tabHost;
    
    RDPagerAdapter pagerAdapter;
    /**
     * Taken from viewParam.data in init and passed unchanged to both subpages.
     */
    UserBean user;
    
    //初始页
    int currentIndex=0;
    
    //页签选择事件
    OnCheckedChangeListener tabCheckListener=new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int index, boolean fromUser) {
            // Tab index and page index are the same numbers, so the tab index goes straight to the
            // pager. The false argument skips the scroll animation.
            viewPager.setCurrentItem(index, false);
        }
    };
    
    //翻页页面事件
    OnPageChangeListener pageChangeListener=new OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            //页签选择
            tabHost.select(index);
            //懒加载指定页
            if(pagerAdapter!=null)
                pagerAdapter.onPageSelected(index);
            
            // Stored after the tab and adapter are updated. init uses it for the starting tab and
            // page.
            currentIndex=index;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
    };
    
    private View headerView;
    private ImageView iconView;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView arrowView;
    private LinearLayout footerLayout;

    public UserFollowView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * Needs the layout from setContentView to be set first. Every lookup is a cast, so an id bound
     * to another widget type throws here.
     */
    private void initViews() {
        headerView = findViewById(R.id.header);
        iconView = (ImageView) findViewById(R.id.icon);
        titleText = (TextView) findViewById(R.id.title);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        arrowView = (ImageView) findViewById(R.id.arrow);
        footerLayout = (LinearLayout) findViewById(R.id.footer);
        tabHost = (HorBtnTabHost) findViewById(R.id.followtab);
        viewPager = (RDViewPager) findViewById(R.id.pager);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public String getViewName() {
        return "UserFollowView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        setContentView(R.layout.v_user_follow);
        initViews();
        user=(UserBean) viewParam.data;
        
        // Called before the tab listener is attached, so selecting the initial tab cannot reach
        // the pager before it has an adapter.
        tabHost.select(currentIndex);
        
        //初始化动态分页页面参数
        ArrayList<PagerParam> list=new ArrayList<PagerParam>();
        
        ViewParam userParam=new ViewParam(RT.getString(R.string.follow_user));
        // Each page's position is its place in list, and index mirrors that place. 0 here is the
        // first tab.
        userParam.index=0;
        userParam.data=user;
        list.add(new PagerParam(FollowUserInnerView.class,userParam));
        
        ViewParam cateParam=new ViewParam(RT.getString(R.string.follow_cate));
        cateParam.index=1;
        cateParam.data=user;
        list.add(new PagerParam(FollowTopicInnerView.class,cateParam));
        
        pagerAdapter=new RDPagerAdapter(list,true);
        
        tabHost.setOnCheckedChangeListener(tabCheckListener);
        // Listeners are attached before setAdapter, and setCurrentItem runs last so it acts on a
        // pager that already has its pages.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.setCurrentItem(currentIndex ,false);
        getController().register(this);
    }
}
