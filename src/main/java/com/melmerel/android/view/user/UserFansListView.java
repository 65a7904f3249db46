/*
 * Shows the fans of one user as a paged list with pull-to-refresh and load-more. refresh sets
 * pageIndex to 0 and requests the first page, and onLoadMore requests the page pageIndex currently
 * holds. Both send the reply to the single responseHandler. For page 0 it replaces the adapter's
 * rows, and for later pages it appends them. It then decides whether more pages exist and advances
 * pageIndex. Tapping a row opens that user's detail view.
 */
package com.melmerel.android.view.user;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.melmerel.android.R;
import com.melmerel.android.adapter.BaseBeanAdapter;
import com.melmerel.android.adapter.BaseBeanAdapter.BBItemType;
import com.melmerel.android.logic.api.API_User;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 用户粉丝列表页面
 */
public class UserFansListView extends BaseListView implements OnItemClickListener {
    /**
     * Read from viewParam.data in init; must be non-null before refresh or load more, since both
     * read user.userId.
     */
    UserBean user;
    BaseBeanAdapter adapter=new BaseBeanAdapter(getContext());
    
    //分页请求参数
    int pageIndex=0;
    /**
     * pageIndex is the zero-based page the next request asks for. It moves forward only in the
     * handler, after a page reports more data, and refresh sets it back to 0.
     */
    int pageSize=20;
    
    JSONResponse responseHandler=new JSONResponse(){
        @Override
        public void onResponse(JSONObject object,
        int msgCode,
        String msg,
        boolean isLocalCache) {
            // Every reply first stops both spinners, whether it succeeded or failed. On success,
            // the second loadMoreFinish call below reports the real hasMore.
            hideContentState();
            ptrLayout.refreshComplete();
            ptrLayout.loadMoreFinish(false, false);
            
            if(object!=null&&msgCode==0){
                //总数
                int total=object.optInt("total");
                
                ArrayList<UserBean> list=UserBean.parseList(object.optJSONArray("users"));
                
                //列表项目添加item类型
                ArrayList<ListStateItem> items=new ArrayList<>();
                // A missing users array leaves items empty, so on page 0 the list is cleared and
                // the Empty state is shown.
                if(list!=null){
                    for(UserBean p:list){
                        items.add(new ListStateItem(p,BBItemType.USER.ordinal()));
                    }
                }
                if(pageIndex==0){
                    adapter.clearItems();
                    adapter.addItems(items);
                    adapter.notifyDataSetInvalidated();
                    
                    if(items==null||items.size()==0){
                        showContentState(ContentStateType.Empty,0,null);
                    }
                }else{
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                }
                // Needs a total larger than one page, a current page offset below total, and a
                // network reply rather than a cached one. With pageSize 20 and total 15 the first
                // test fails, so there is no load-more. With total 45, page 0 gives 0<45 and
                // pageIndex becomes 1.
                boolean hasMore=(pageSize<total&&pageIndex*pageSize<total&&!isLocalCache);
                ptrLayout.loadMoreFinish(false, hasMore);
                if(hasMore)
                    pageIndex++;
            }else{
                // A failure shows an overlay only while no rows are displayed, and existing rows
                // stay as they are. msgCode -2 maps to NetErr and any other code maps to LoadErr.
                if(pageIndex==0&&adapter.getCount()==0){
                    ContentStateType type=msgCode==-2?ContentStateType.NetErr:ContentStateType.LoadErr;
                    showContentState(type, 0, null);
                }
            }
        }
    };

    public UserFansListView(Context context, ViewParam param) {
        super(context, param);
    }
    @Override
    protected void showContentState(ContentStateType stateType, int icon, String message) {
        // With no state layout, nothing is shown. An Empty state with no message gets the no_fans
        // text.
        if (contentStateLayout != null) {
            //为空时
            if (StringUtil.isEmpty(message)&&stateType==ContentStateType.Empty)
            	message = RT.getString(R.string.no_fans);
            
            contentStateLayout.showState(stateType, icon, message);
        }
    }

    @Override
    public void onContentStateClick(ContentStateType stateType, View contanierView) {
        // Tapping an error overlay reruns refresh from page 0.
        super.onContentStateClick(stateType, contanierView);
        //非加载中、非空状态时重新加载
        if (stateType!=ContentStateType.Loading&&stateType!=ContentStateType.Empty) {
            refresh();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        API_User.fetchFans(user.userId, pageIndex,pageSize, responseHandler,false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void refresh() {
        // Show loading only before the first load, or when a state overlay is up.
        if (!isDataLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        // Reset before the request so the reply is applied as page 0 and replaces the list. The
        // last argument is true only before any data has loaded, so only the first load may read
        // the disk cache.
        pageIndex=0;
        // 是否需要取硬盘缓存
        API_User.fetchFans(user.userId, pageIndex,pageSize, responseHandler, !isDataLoaded());
        
        super.refresh();
    }

    @Override
    public String getViewName() {
        return "UserFansListView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void init() {
        super.init();
        // The cast throws if data holds another type. A null passes here but fails at the first
        // fetch.
        user=(UserBean) viewParam.data;
        adapter.ownerView=this;
        
        listView.setAdapter(adapter);
        ptrLayout.setLoadMoreEnabled(false);
        listView.setOnItemClickListener(new OnItemClickProxy(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        ListStateItem si=(ListStateItem)parent.getAdapter().getItem(position);
        // Rows whose data is not a UserBean, including null, are ignored. The local user shadows
        // the field and is the tapped fan.
        if(si!=null&&si.data!=null&&si.data instanceof UserBean){
            UserBean user=(UserBean)si.data;
            //打开用户详情
            ViewGT.openDetailForItem(getController(), (Object) user);
        }
    }
}
