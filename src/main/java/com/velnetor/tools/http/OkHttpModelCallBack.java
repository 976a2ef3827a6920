package com.velnetor.tools.http;

/**
 * 请求回调：应答按子类的类型参数 T 解析，回调在主线程执行
 */
public abstract class OkHttpModelCallBack<T> {

    public OkHttpModelCallBack() {
    }

    /**
     * T must be a concrete type bound on the subclass, since OkHttpWork reads it by reflection to
     * parse the reply.
     */
    public abstract void onSuccess(T model);

    /**
     * @param msg 超时为 "timeout"，其他失败为可直接展示给用户的提示
     */
    public abstract void onFail(String msg);
}
