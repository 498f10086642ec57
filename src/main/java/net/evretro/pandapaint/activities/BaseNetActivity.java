/*
 * Network activities get a presenter from createPresenter during init. A non-null one is added as
 * a lifecycle observer so it follows this activity's lifecycle; null is allowed and skips this.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.net.NetContract;

public abstract class BaseNetActivity extends BaseActivity {
    protected NetContract.Presenter presenter;


    @Override
    protected void init() {
        super.init();
         presenter = createPresenter();
         if(presenter!=null)
         {
             getLifecycle().addObserver(presenter);
         }
    }

    /**
     * 创建Presenter对象
     */
    abstract NetContract.Presenter createPresenter();


}
