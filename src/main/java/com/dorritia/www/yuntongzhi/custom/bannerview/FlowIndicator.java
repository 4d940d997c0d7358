/*
 * Interface for a ViewFlow switch listener that can be bound to a ViewFlow and receives scroll
 * callbacks.
 */
package com.dorritia.www.yuntongzhi.custom.bannerview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);

}
