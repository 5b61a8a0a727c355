/*
 * Abstract fluent builder for a share component of type T. Each setter and use* method returns a
 * builder so calls can be chained, and build() returns the finished component.
 */
package share.action;

import android.widget.AdapterView;

import share.callback.ShareCallback;

/**
 * @说明: 分享组件构建器
 * @param <T> 想要构建的分享组件
 */

public abstract class ShareBuilder<T> {
    /**
     * The component under construction, left to subclasses to create and configure.
     */
    protected T target;

    public abstract ShareBuilder<T> setIconRes(int iconRes);

    public abstract ShareBuilder<T> setItemClickListener(AdapterView.OnItemClickListener listener);

    public abstract ShareBuilder<T> setCallback(ShareCallback callback);

    public abstract ShareBuilder<T> useAllPlatforms();

    public abstract ShareBuilder<T> useQq();

    public abstract ShareBuilder<T> useQzone();

    public abstract ShareBuilder<T> useWeibo();

    public abstract ShareBuilder<T> useWechat();

    public abstract ShareBuilder<T> useWechatCircle();

    public abstract ShareBuilder<T> useYixin();

    public abstract ShareBuilder<T> useYixinCircle();

    public abstract ShareBuilder<T> useSms();

    public abstract ShareBuilder<T> useEmail();

    public abstract ShareBuilder<T> useCopyLink();

    public abstract ShareBuilder<T> useSaveImage();

    public abstract ShareBuilder<T> useNga();

    public abstract ShareBuilder<T> useTieba();

    public abstract ShareBuilder<T> usePreview();

    public abstract ShareBuilder<T> useDefault();

    public abstract ShareBuilder<T> setItemWidth(int itemWidth);

    /**
     * Ends the chain and returns the component as the subclass has configured it.
     */
    public abstract T build();
}
