/*
 * Shows the message home screen: a header view with badges above a list that always holds two
 * entries, both of type SYSTEM_MAIN and told apart only by the ids -1 and -2. init binds the
 * views, sets up the adapter and the two fixed items, and registers one listener whose four event
 * codes all lead to refresh. refresh redraws the header badges and rebuilds the list from those
 * two items. Clicking an entry clears its message group in MsgMgr and opens the matching list
 * screen.
 */
package com.melmerel.android.view.main;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.adapter.MsgMainAdapter;
import com.melmerel.android.logic.MsgMgr;
import com.melmerel.android.view.header.MsgMainHeader;
import com.melmerel.android.view.msg.MsgAssistantListView;
import com.melmerel.android.view.msg.MsgSystemListView;

import org.lorralix.adapter.ListStateItem;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class MsgView extends BaseListView implements AdapterView.OnItemClickListener
{

    /**
     * The four codes are handled the same way: each one runs a full refresh.
     */
    EventListener eventListener = new EventListener()
    {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj)
        {
            switch (what)
            {
                case 4097:
                case 4098:
                case 12289:
                case 12290:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    MsgMainHeader header;
    MsgMainAdapter adapter;
    /**
     * Built once in init and re-added by each refresh rather than being recreated.
     */
    ListStateItem systemItem;
    ListStateItem assistantItem;
    private View emptyView;
    private TextView titleText;
    private LinearLayout headerContainer;
    private ListView listView;
    private PtrListLayout pullLayout;
    private RelativeLayout topLayout;

    /**
     * Called right after setContentView, before init uses any of these fields.
     */
    private void findViews()
    {
        emptyView = findViewById(R.id.vTitleLayoutWrap);
        titleText = (TextView) findViewById(R.id.tvTitle);
        headerContainer = (LinearLayout) findViewById(R.id.vPagerContainer);
        listView = (ListView) findViewById(R.id.lvPage);
        pullLayout = (PtrListLayout) findViewById(R.id.rdvPtrNoDivider);
        topLayout = (RelativeLayout) findViewById(R.id.rlTitleBar);
    }

    public MsgView(Context context, ViewParam params)
    {
        super(context, params);
    }

    /**
     * Nothing to load: the list is fixed at two entries, and init already calls loadMoreFinish.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer)
    {

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout)
    {

    }

    /**
     * Answers false for every pull, whatever views are passed in.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1)
    {
        return false;
    }

    /**
     * Needs init done first, since it uses header, adapter and both items.
     */
    @Override
    public void refresh()
    {
        super.refresh();

        header.refreshBadges();

        // Clearing before adding keeps the list at exactly two entries, assistant first and system
        // second.
        adapter.clearItems();
        adapter.addItem(assistantItem);
        adapter.addItem(systemItem);
        // Invalidation makes the list redraw every row from the rebuilt item set.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public String getViewName()
    {
        return MsgView.class.getSimpleName();
    }

    @Override
    public Object getTag()
    {
        return getViewName();
    }

    /**
     * Refreshes only when ClickUtil reports a fast double click.
     */
    public void onRefresh()
    {
        if (ClickUtil.isFastDoubleClick())
            refresh();

    }

    @Override
    public void init()
    {
        setContentView(R.layout.view_message);
        findViews();

        // The cast requires this view to implement CodePullHandler, which its BaseListView parent
        // must provide.
        pullLayout.setPullHandler((CodePullHandler) this);

        // Clicks go through a UiUtil proxy before they reach onItemClick in this class.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

        header = new MsgMainHeader(getContext());

        // The header is added before setAdapter, so it occupies list position 0 and the items
        // follow it.
        listView.addHeaderView(header);

        adapter = new MsgMainAdapter(getContext());

        listView.setAdapter(adapter);

        // Marks loading finished at once, because this list has no further pages.
        pullLayout.loadMoreFinish(false, false);

        // Both items use the same view type. Only the negative ids -1 and -2 tell them apart in
        // onItemClick.
        assistantItem = new ListStateItem("", MsgMainAdapter.MMItemType.SYSTEM_MAIN.ordinal());
        assistantItem.id = -1;

        systemItem = new ListStateItem("", MsgMainAdapter.MMItemType.SYSTEM_MAIN.ordinal());
        systemItem.id = -2;

        // The list stays empty until one of these events or onRefresh calls refresh.
        EventManager.getInstance().addEventListener(4097, eventListener);
        EventManager.getInstance().addEventListener(4098, eventListener);
        EventManager.getInstance().addEventListener(12289, eventListener);
        EventManager.getInstance().addEventListener(12290, eventListener);
    }

    /**
     * Unregisters the same four codes that init added.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeEventListener(4097, eventListener);
        EventManager.getInstance().removeEventListener(4098, eventListener);
        EventManager.getInstance().removeEventListener(12289, eventListener);
        EventManager.getInstance().removeEventListener(12290, eventListener);
    }

    /**
     * Clears one message group and opens its screen. Example: the item with id -1 clears the
     * "assistant" group and shows MsgAssistantListView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // The item comes from the parent's adapter, whose positions include the header view. A
            // header click gives no ListStateItem, and the resulting exception is caught below.
            ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
            // The ordinal stored in viewType is mapped back to the enum.
            MsgMainAdapter.MMItemType type = MsgMainAdapter.MMItemType.values()[item.viewType];
            switch (type)
            {
                case SYSTEM_MAIN:
                    // Any id other than -1 or -2 does nothing.
                    switch (item.id)
                    {
                        case -1:
                            // The group is cleared before the screen opens, in the same way for
                            // both ids.
                            MsgMgr.getInstance().clearMsgs("assistant");

                            ViewParam paramas1 = new ViewParam("游戏帝小助手");
                            getController().showView(MsgAssistantListView.class, paramas1);
                            break;
                        case -2:
                            MsgMgr.getInstance().clearMsgs("system");
                            ViewParam params2 = new ViewParam("系统通知");
                            getController().showView(MsgSystemListView.class, params2);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Failures are only printed, so a bad click leaves the screen unchanged.
            e.printStackTrace();
        }
    }
}
