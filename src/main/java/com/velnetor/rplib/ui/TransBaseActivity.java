package com.velnetor.rplib.ui;

/**
 * 转账界面的基类
 */
public abstract class TransBaseActivity extends BaseActivity {
}
