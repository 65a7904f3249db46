package org.lorralix.view.manager;

import java.util.List;

/**
 * 页面控制器：管理一个 Activity 里的页面栈。BaseActivity 实现它，页面里用 getController() 取得。
 */
public interface ViewController {

    /** 新建页面并压到栈顶，param 可为 null */
    void showView(Class<? extends BaseView> viewClass, ViewParam param);

    /** 关闭最上面的页面（浮层优先）；只剩根页面时结束 Activity */
    void close();

    /** 返回键：浮层或栈顶页面先处理 onBackPressed()，没有消费就关闭它 */
    void goBack();

    BaseView getTopView();

    /** 栈里、浮层里和已登记的页面中属于该类的，按从下到上的顺序 */
    List<BaseView> findViewsByClass(Class<?> viewClass);

    /** 关闭 view 之上的所有页面 */
    void backToView(BaseView view);

    /** 让栈顶页面显示出来并恢复 */
    void showTopView();

    /** 登记一个页面（例如嵌在别的页面里的），它挂在窗口上时 findViewsByClass 也能找到它 */
    void register(BaseView view);

    /** 页面在栈顶时的显示模式：1 隐藏状态栏，0 正常 */
    void setMode(BaseView view, int mode);

    /** false 时 Activity 不接收触摸 */
    void setTouchable(boolean touchable);

    void setStatusBarVisible(boolean visible);

    ViewManager getViewManager();

    /** 页面之上的浮层 */
    ViewManager getMaskManager();
}
