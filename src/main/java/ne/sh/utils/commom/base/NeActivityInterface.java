package ne.sh.utils.commom.base;

/**
 * NeActivity 的接口相当于事件的委托
 * 通过这个接口调用activity的方法
 *
 */
public interface NeActivityInterface {
	/*
	 * @brief activity从后台回到前台
	 */
	void neActivityDoSomethingFromBackgroundToFront();
}
